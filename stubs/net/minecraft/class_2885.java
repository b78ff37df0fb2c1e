// Stand-in for Minecraft 1.21.11 class_2885 (PlayerInteractBlockC2SPacket): using the item in a hand
// on the aimed block, as the launcher's stand-in client sends it. Not on an owners line.
package net.minecraft;

/**
 * Has no sequence number, unlike Minecraft's packet.
 */
public record class_2885(class_1268 hand, class_3965 hit) implements class_2596<class_3244> {
	@Override public void method_11054(class_3244 listener) { listener.method_12046(this); }
}
