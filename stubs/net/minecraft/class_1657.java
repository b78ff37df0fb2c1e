// Stand-in for Minecraft 1.21.11 class_1657 (PlayerEntity): only the members the mod calls, plus
// the mixin target method_6074 (applyDamage).
// Inventory, ender chest, abilities, hunger, cooldowns, stats and open menu really store.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1657 extends class_1309 {
	/** Shown skin parts (bit set) and main arm, in the data tracker. */
	public static final class_2940<Byte> field_62514 = new class_2940<>(17, (byte) 0);
	public static final class_2940<class_1306> field_62513 = new class_2940<>(18, class_1306.field_6183);

	private GameProfile field_7507;
	private final class_1661 inventory;
	private final class_1730 enderChest = new class_1730();
	private final class_1656 abilities = new class_1656();
	private final class_1796 cooldowns = new class_1796();
	private final Map<class_2960, Integer> stats = new HashMap<>();
	private int lastAttackedTicks;
	/** Hunger. */
	protected class_1702 field_7493 = new class_1702();
	/** The player's own inventory menu and the menu open now. */
	public final class_1703 field_7498;
	public class_1703 field_7512;

	public class_1657(class_1937 world, GameProfile profile) {
		super(class_1299.field_6097, world);
		this.field_7507 = profile;
		this.field_6021 = profile.id();
		this.inventory = new class_1661(this);
		this.field_7498 = new class_1723(inventory, true, this);
		this.field_7512 = field_7498;
		field_6011.method_12778(field_62514, (byte) 0);
		field_6011.method_12778(field_62513, class_1306.field_6183);
	}

	public GameProfile method_7334() { return field_7507; }
	@Override public class_2561 method_5477() { return class_2561.method_43470(field_7507.name()); }
	public class_1661 method_31548() { return inventory; }
	public class_1730 method_7274() { return enderChest; }
	public class_1656 method_31549() { return abilities; }
	public class_1796 method_7357() { return cooldowns; }
	public class_1702 method_7344() { return field_7493; }
	public abstract boolean method_68878();
	@Override public class_1306 method_6068() { return field_6011.method_12789(field_62513); }
	@Override public class_1799 method_6118(class_1304 slot) {
		return switch (slot) {
			case field_6173 -> inventory.method_7391();
			case field_6171 -> inventory.method_5438(40);
			case field_6166, field_6172, field_6174, field_6169 -> inventory.method_5438(36 + slot.method_5927());
			default -> super.method_6118(slot);
		};
	}
	@Override public void method_5673(class_1304 slot, class_1799 stack) {
		class_1799 previous = method_6118(slot);
		switch (slot) {
			case field_6173 -> inventory.method_5447(inventory.method_67532(), stack);
			case field_6171 -> inventory.method_5447(40, stack);
			case field_6166, field_6172, field_6174, field_6169 -> inventory.method_5447(36 + slot.method_5927(), stack);
			default -> { super.method_5673(slot, stack); return; }
		}
		method_6116(slot, previous, stack);
	}

	// ---- stats ----
	public void method_7339(class_2960 stat, int amount) { stats.merge(stat, amount, Integer::sum); }

	// ---- messages and menus ----
	public void method_7353(class_2561 message, boolean overlay) { }
	public void method_7346() { this.field_7512 = this.field_7498; }

	// ---- combat ----
	/** Attack cooldown progress, 0 just after an attack and 1 when charged. */
	public float method_7261(float baseTime) {
		return class_3532.method_15363((lastAttackedTicks + baseTime) / method_7279(), 0.0F, 1.0F);
	}
	public void method_7350() { this.lastAttackedTicks = 0; }
	/** Ticks for a full attack charge. */
	public float method_7279() { return (float) (1.0 / method_45325(class_5134.field_23723) * 20.0); }
	/** Critical-hit particles on the target (no renderer here). */
	public void method_7277(class_1297 target) { }

	/** Whether this player may hurt the other (no scoreboard friendly-fire rule is modelled). */
	public boolean method_7256(class_1657 other) { return true; }

	/** Attacks the target with the main-hand stack and the attack-damage attribute. */
	public void method_7324(class_1297 target) {
		float charge = method_7261(0.5F);
		method_7350();
		field_7493.method_7583(0.1F);
		if (!(method_73183() instanceof class_3218 world)) return;
		float damage = (float) method_45325(class_5134.field_23721) * (0.2F + charge * charge * 0.8F);
		// Unlike Minecraft, a crit here ignores climbing and blindness, and also applies to
		// non-living targets.
		boolean crit = charge > 0.9F && field_6017 > 0 && !method_24828() && !method_5799() && !method_5624() && !method_5765();
		if (crit) damage *= 1.5F;
		class_1282 source = world.method_48963().method_48802(this);
		if (target instanceof class_1309 living) {
			if (living.method_64397(world, source, damage)) {
				// Only sprinting knocks back here, where Minecraft also adds the knockback
				// attribute and enchantments and slows the attacker.
				if (method_5624() && charge > 0.9F) {
					float yaw = method_36454() * ((float) Math.PI / 180F);
					living.method_6005(0.5, Math.sin(yaw), -Math.cos(yaw));
					method_5728(false);
				}
				method_6114(target);
			}
		} else {
			target.method_64397(world, source, damage);
		}
	}

	public class_1269 method_7287(class_1297 entity, class_1268 hand) {
		return entity.method_5688(this, hand);
	}

	@Override
	protected void method_6074(class_3218 world, class_1282 source, float amount) {
		// Adds no exhaustion or damage statistics, unlike Minecraft's player override.
		super.method_6074(world, source, amount);
	}

	// ---- drops ----
	public class_1542 method_7328(class_1799 stack, boolean retainOwnership) { return method_7329(stack, false, retainOwnership); }

	public class_1542 method_7329(class_1799 stack, boolean throwRandomly, boolean retainOwnership) {
		if (stack.method_7960() || !(method_73183() instanceof class_3218 world)) return null;
		class_1542 item = new class_1542(world, method_23317(), method_23320() - 0.3, method_23321(), stack);
		item.method_6982(40);
		// A random throw gets no velocity here and retainOwnership is ignored, where Minecraft
		// throws in a random direction and records the thrower.
		if (!throwRandomly) item.method_18799(method_5720().method_1021(0.3));
		world.method_8649(item);
		return item;
	}

	// ---- pose ----
	public void method_7318() {
		class_4050 pose = method_6128() ? class_4050.field_18077 : method_6113() ? class_4050.field_18078
			: method_5681() ? class_4050.field_18079 : method_5715() ? class_4050.field_18081 : class_4050.field_18076;
		// Sets the pose even when it does not fit, unlike Minecraft, which falls back to crouching
		// or swimming.
		method_18380(pose);
	}

	/** The pose fits when its box at the current position is free of blocking blocks. */
	protected boolean method_52558(class_4050 pose) {
		class_238 box = method_18377(pose).method_30757(method_73189()).method_1011(1.0E-7);
		class_2338.class_2339 pos = new class_2338.class_2339();
		for (int x = class_3532.method_15357(box.field_1323); x <= class_3532.method_15357(box.field_1320); x++)
			for (int y = class_3532.method_15357(box.field_1322); y <= class_3532.method_15357(box.field_1325); y++)
				for (int z = class_3532.method_15357(box.field_1321); z <= class_3532.method_15357(box.field_1324); z++) {
					class_2680 state = method_73183().method_8320(pos.method_10103(x, y, z));
					if (!state.method_26215() && state.method_51366()) return false;
				}
		return true;
	}

	/** Standing 0.6 x 1.8, crouching 1.5 tall, swimming, gliding and spin attack 0.6 tall, sleeping 0.2. */
	@Override
	public class_4048 method_18377(class_4050 pose) {
		return switch (pose) {
			case field_18081 -> class_4048.method_18384(0.6F, 1.5F);
			case field_18079, field_18077, field_18080 -> class_4048.method_18384(0.6F, 0.6F);
			case field_18078 -> class_4048.method_18384(0.2F, 0.2F);
			default -> class_4048.method_18384(0.6F, 1.8F);
		};
	}

	@Override
	protected float method_18381(class_4050 pose) {
		return switch (pose) {
			case field_18081 -> 1.27F;
			case field_18079, field_18077, field_18080 -> 0.4F;
			case field_18078 -> 0.2F;
			default -> 1.62F;
		};
	}

	@Override
	public void method_5773() {
		lastAttackedTicks++;
		super.method_5773();
		method_7318();
	}
}
