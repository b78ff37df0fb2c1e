// Stand-in for Minecraft 1.21.11 class_2813 (ClickSlotC2SPacket): a click in the open menu, as the
// launcher's stand-in client sends it. Not on an owners line.
package net.minecraft;

public record class_2813(int syncId, int slot, int button, class_1713 actionType) implements class_2596<class_3244> {
	@Override public void method_11054(class_3244 listener) { listener.method_12076(this); }
}
