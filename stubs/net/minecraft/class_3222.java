// Stand-in for Minecraft 1.21.11 class_3222 (ServerPlayerEntity) and class_3222$class_10766 (its
// Respawn record): only the members the mod calls. Messages sent to the player are printed as
// "[to <name>] <text>".
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
	private final MinecraftServer server;
	private class_8791 clientOptions;
	private class_10766 respawn;
	private int experienceLevel;
	private int experiencePoints;
	private boolean inTeleportationState;
	private class_243 movement = class_243.field_1353;
	private long lastActionTime = System.currentTimeMillis();
	private final class_2985 advancements = new class_2985();

	public final class_3225 field_13974;
	public class_3244 field_13987;
	/** The end credits were seen. */
	public boolean field_13989;
	/** Between worlds (detached for a dimension change). */
	public boolean field_13969;

	public class_3222(MinecraftServer server, class_3218 world, GameProfile profile, class_8791 clientOptions) {
		super(world, profile);
		this.server = server;
		this.clientOptions = clientOptions;
		this.field_13974 = new class_3225(this);
	}

	public class_3218 method_51469() { return (class_3218) super.method_73183(); }
	public class_8791 method_53823() { return clientOptions; }
	public class_2985 method_14236() { return advancements; }
	public class_11560 method_72498() { return new class_11560(method_5667(), method_7334().name()); }
	/**
	 * A fixed string, where Minecraft gives the connection's IP address.
	 */
	public String method_14209() { return "local"; }
	public boolean method_39426() { return false; }
	public boolean method_14239() { return field_13987 == null || field_13987.field_14127 == null; }

	@Override public boolean method_7325() { return field_13974.method_14257() == class_1934.field_9219; }
	@Override public boolean method_68878() { return field_13974.method_14257() == class_1934.field_9220; }

	/** The player's command source, with its operator level. */
	public class_2168 method_64396() {
		// Always permission level 4, where Minecraft uses the player's operator level.
		return new class_2168(server, this, method_5820(), method_51469(), method_73189(), 4, false);
	}

	public void method_64398(class_2561 message) { method_7353(message, false); }

	@Override
	public void method_7353(class_2561 message, boolean overlay) {
		// Prints instead of sending a chat packet, and ignores the overlay flag, which in
		// Minecraft puts the text on the action bar.
		System.out.println("[to " + method_5820() + "] " + message.printed());
	}

	/** Loads the saved vehicle and ender pearls (riding and pearls are not saved here). */
	public void method_64131(class_11368 view) { }
	public void method_64125(class_11368 view) { }

	/** Drops one item of the selected stack, or all of it. */
	public boolean method_7290(boolean entireStack) {
		class_1799 stack = method_31548().method_7391();
		if (stack.method_7960()) return false;
		method_7329(stack.method_7971(entireStack ? stack.method_7947() : 1), false, true);
		return true;
	}

	// ---- menus ----
	/** Opens the factory's menu; the menu is printed now and whenever its slots change. */
	public OptionalInt method_17355(class_747 factory) {
		if (factory == null) return OptionalInt.empty();
		if (field_7512 != field_7498) method_7346();
		int syncId = nextSyncId = nextSyncId % 100 + 1;
		class_1703 menu = factory.method_17357(syncId, method_31548(), this);
		if (menu == null) return OptionalInt.empty();
		this.field_7512 = menu;
		this.menuTitle = factory.method_5476();
		menu.method_7596((handler, slot, stack) -> menuChanged = true);
		printMenu();
		menuChanged = false;
		return OptionalInt.of(syncId);
	}

	@Override
	public void method_7346() {
		field_7512.method_7595(this);
		super.method_7346();
		menuTitle = null;
	}

	private int nextSyncId;
	private class_2561 menuTitle;
	private boolean menuChanged;

	private void printMenu() {
		StringBuilder out = new StringBuilder("[menu " + method_5820() + "] " + menuTitle.getString());
		for (int i = 0; i < field_7512.field_7761.size(); i++) {
			class_1799 stack = field_7512.field_7761.get(i).method_7677();
			if (stack.method_7960()) continue;
			out.append("\n  ").append(i).append(": ").append(stack.method_7909()).append(" x").append(stack.method_7947())
				.append(" \"").append(stack.method_7964().getString()).append('"');
			class_9290 lore = stack.method_58694(class_9334.field_49632);
			if (lore != null) for (class_2561 line : lore.comp_2400()) out.append(" | ").append(line.getString());
		}
		System.out.println(out);
	}

	/** The server-side tick: immunity and the open menu; the body moves in method_14226. */
	@Override
	public void method_5773() {
		if (field_6008 > 0) field_6008--;
		if (field_7512 != field_7498) {
			if (!field_7512.method_7597(this)) {
				method_7346();
			} else {
				field_7512.method_7623();
				if (menuChanged) {
					menuChanged = false;
					printMenu();
				}
			}
		}
	}

	// ---- respawn point, experience ----
	public void method_26284(class_10766 respawn, boolean sendMessage) { this.respawn = respawn; }
	/**
	 * Stores the raw number, where Minecraft turns it into progress through the current level.
	 */
	public void method_14252(int points) { this.experiencePoints = points; }
	public void method_14228(int level) { this.experienceLevel = level; }

	// ---- movement and teleports ----
	public boolean method_14208() { return inTeleportationState; }
	public void method_14240() { this.inTeleportationState = false; }
	public void method_60594() { this.field_13969 = true; }
	public void method_52208(class_243 movement) { this.movement = movement; }
	@Override public class_243 method_60478() { return movement; }
	public void method_14234() { this.lastActionTime = System.currentTimeMillis(); }

	/** Moves the player to the target world and place. */
	public class_3222 method_61275(class_5454 target) {
		this.field_13969 = false;
		method_48105(target.comp_2820(), target.comp_2821().field_1352, target.comp_2821().field_1351, target.comp_2821().field_1350,
			java.util.Set.of(), target.comp_2823(), target.comp_2824(), false);
		return this;
	}

	/** The player's body tick (movement, effects, item use), run by its connection or by a fake player. */
	public void method_14226() {
		super.method_5773();
		field_7493.method_7588(this);
	}

	/** Dies: the death message goes to everyone and the inventory drops. */
	@Override
	public void method_6078(class_1282 source) {
		if (field_6272) return;
		super.method_6078(source);
		// Always announced, where Minecraft checks the showDeathMessages game rule and team
		// visibility first.
		server.method_3760().method_43514(source.method_5506(this), false);
		class_1661 inventory = method_31548();
		// Drops everything with no keepInventory check, which Minecraft applies.
		for (int i = 0; i < inventory.method_5439(); i++) {
			class_1799 stack = inventory.method_5438(i);
			if (stack.method_7960()) continue;
			method_7329(stack, true, false);
			inventory.method_5447(i, class_1799.field_8037);
		}
	}

	public record class_10766(class_5217.class_12064 comp_3683, boolean comp_3684) {
	}
}
