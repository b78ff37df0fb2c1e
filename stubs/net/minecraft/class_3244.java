// Stand-in for Minecraft 1.21.11 class_3244 (ServerPlayNetworkHandler): only the members the mod calls.
package net.minecraft;

import java.util.Set;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.server.MinecraftServer;

/** The server end of a joined player's connection: handles the player's packets, sends to it. */
public class class_3244 extends class_8609 {
	/** Ticks a client gets to report it has loaded the world before it is treated as loaded. */
	private static final int LOAD_TIMEOUT = 60;

	/** player */
	public class_3222 field_14140;
	private boolean clientLoaded;
	private int loadTimeout = LOAD_TIMEOUT;
	private double updatedX, updatedY, updatedZ;

	public class_3244(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 clientData) {
		super(server, connection, clientData);
		this.field_14140 = player;
		player.field_13987 = this;
		connection.setListener(this);
		method_14372();
	}

	/** onDisconnected: the player leaves the game. */
	@Override
	public void method_10839(class_9812 info) {
		if (server.method_3760().method_14602(field_14140.method_5667()) != field_14140) return;
		System.out.println("[console] " + field_14140.method_5820() + " lost connection: " + info.reason().getString());
		server.method_3760().method_14611(field_14140);
		server.method_3760().method_43514(
				class_2561.method_43469("multiplayer.player.left", field_14140.method_5476()).method_27692(class_124.field_1054), false);
	}

	/** isClientLoaded */
	public boolean method_76685() { return clientLoaded; }

	/** tickLoadTimeout: a client that never reports is taken as loaded when the time runs out. */
	public void method_76687() {
		if (!clientLoaded && --loadTimeout <= 0) clientLoaded = true;
	}

	/** syncWithPlayerPosition */
	public void method_14372() {
		updatedX = field_14140.method_23317();
		updatedY = field_14140.method_23318();
		updatedZ = field_14140.method_23321();
	}

	/** requestTeleport: moves the player; flagged parts are relative to where it stands. */
	public void method_14360(class_10182 pos, Set<class_2709> relative) {
		class_243 p = pos.position();
		double x = p.field_1352 + (relative.contains(class_2709.field_12400) ? field_14140.method_23317() : 0);
		double y = p.field_1351 + (relative.contains(class_2709.field_12398) ? field_14140.method_23318() : 0);
		double z = p.field_1350 + (relative.contains(class_2709.field_12403) ? field_14140.method_23321() : 0);
		float yaw = pos.yaw() + (relative.contains(class_2709.field_12401) ? field_14140.method_36454() : 0);
		float pitch = pos.pitch() + (relative.contains(class_2709.field_12397) ? field_14140.method_36455() : 0);
		// Sends no position packet and awaits no client confirmation, both of which Minecraft's
		// handler does.
		field_14140.method_5808(x, y, z, yaw, pitch);
		method_14372();
	}

	/** onHandSwing */
	public void method_12052(class_2879 packet) {
		field_14140.method_14234();
		field_14140.method_6104(packet.method_12512());
	}

	/** onUpdateSelectedSlot: a hotbar slot 0-8 becomes the selected one. */
	public void method_12056(class_2868 packet) {
		int slot = packet.method_12442();
		if (slot < 0 || slot > 8) return;
		field_14140.method_14234();
		field_14140.method_31548().method_61496(slot);
	}

	/** onClickSlot: a click in the menu the player has open (a stale menu id is ignored). */
	public void method_12076(class_2813 packet) {
		field_14140.method_14234();
		// Skips the spectator, slot-range and revision checks that Minecraft runs before the
		// click.
		if (field_14140.field_7512.field_7763 != packet.syncId()) return;
		field_14140.field_7512.method_7593(packet.slot(), packet.button(), packet.actionType(), field_14140);
	}

	/** onRenameItem: the typed name goes to the open anvil (at most 50 characters). */
	public void method_12060(class_2855 packet) {
		if (field_14140.field_7512 instanceof class_1706 anvil && anvil.method_7597(field_14140) && packet.name().length() <= 50) {
			anvil.method_7625(packet.name());
		}
	}

	/** onPlayerInteractBlock: the item in the hand is used on the aimed block. */
	public void method_12046(class_2885 packet) {
		field_14140.method_14234();
		class_1268 hand = packet.hand();
		// No reach, build-height or spawn-protection checks and no server-side swing, which
		// Minecraft's handler applies.
		field_14140.field_13974.method_14262(field_14140, field_14140.method_51469(), field_14140.method_5998(hand), hand, packet.hit());
	}

	/** onPlayerInteractEntity (an attack): Fabric's AttackEntityCallback first; a PASS goes on to the attack. */
	public void method_12062(class_2824 packet) {
		field_14140.method_14234();
		field_14140.method_5660(packet.sneaking());
		// Every packet is taken as an attack, with no reach check and none of the interact types
		// Minecraft handles.
		class_1297 target = field_14140.method_51469().method_8469(packet.entityId());
		if (target == null || target == field_14140) return;
		if (AttackEntityCallback.EVENT.invoker().interact(field_14140, field_14140.method_51469(), class_1268.field_5808, target, null) != class_1269.field_5811) return;
		field_14140.method_7324(target);
	}

	/** onPlayerInteractItem: Fabric's UseItemCallback first; a PASS goes on to the item's use. */
	public void method_12065(class_2886 packet) {
		field_14140.method_14234();
		// Not wrapped to -180..180 degrees as in Minecraft.
		field_14140.method_36456(packet.yaw());
		field_14140.method_36457(packet.pitch());
		class_1268 hand = packet.hand();
		// Runs here rather than in method_14256 as with Fabric API, so direct calls to
		// method_14256 skip this callback.
		if (UseItemCallback.EVENT.invoker().interact(field_14140, field_14140.method_51469(), hand) != class_1269.field_5811) return;
		field_14140.field_13974.method_14256(field_14140, field_14140.method_51469(), field_14140.method_5998(hand), hand);
	}

	/** onPlayerMove: only looking is sent here. */
	public void method_12063(class_2828 packet) {
		field_14140.method_36456(packet.method_12271(field_14140.method_36454()));
		field_14140.method_36457(packet.method_12270(field_14140.method_36455()));
	}

	/** onClientStatus: PERFORM_RESPAWN brings a dead or departed player back. */
	public void method_12068(class_2799 packet) {
		// Minecraft returns early for a living player and keeps the player's data after the end
		// credits; here the player is always rebuilt as after a death.
		if (packet.method_12119() == class_2799.class_2800.field_12774) {
			field_14140 = server.method_3760().method_14556(field_14140, false, class_1297.class_5529.field_26998);
		}
	}
}
