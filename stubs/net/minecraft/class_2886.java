// Stand-in for Minecraft 1.21.11 class_2886 (PlayerInteractItemC2SPacket): using the item in a hand,
// as the launcher's stand-in client sends it. Not on an owners line.
package net.minecraft;

/**
 * Has no sequence number, unlike Minecraft's packet.
 */
public record class_2886(class_1268 hand, float yaw, float pitch) implements class_2596<class_3244> {
	@Override public void method_11054(class_3244 listener) { listener.method_12065(this); }
}
