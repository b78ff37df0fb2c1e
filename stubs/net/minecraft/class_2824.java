// Stand-in for Minecraft 1.21.11 class_2824 (PlayerInteractEntityC2SPacket): only its attack form,
// as the launcher's stand-in client sends it. Not on an owners line.
package net.minecraft;

public record class_2824(int entityId, boolean sneaking) implements class_2596<class_3244> {
	@Override public void method_11054(class_3244 listener) { listener.method_12062(this); }
}
