// Stand-in for Minecraft 1.21.11 class_8609 (ServerCommonNetworkHandler): only the members the mod
// calls. Not on an owners line; the superclass of class_3244, the target of the mod's latency accessor.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** What every server-side connection handler shares: the connection, its latency, sending. */
public abstract class class_8609 implements class_2547 {
	protected final MinecraftServer server;
	/** connection */
	public final class_2535 field_14127;
	/** latency (ms) */
	private int field_45019;

	protected class_8609(MinecraftServer server, class_2535 connection, class_8792 clientData) {
		this.server = server;
		this.field_14127 = connection;
		this.field_45019 = clientData.latency();
	}

	/** sendPacket */
	public void method_14364(class_2596<?> packet) {
		field_14127.method_10743(packet);
	}

	/** getLatency */
	public int method_52405() { return field_45019; }

	/** disconnect(Text): the connection closes, which the handler hears as a disconnection. */
	public void method_52396(class_2561 reason) {
		// Only runs the disconnection callback here, while the game also sends the reason to the
		// client and closes the connection.
		method_10839(new class_9812(reason));
	}
}
