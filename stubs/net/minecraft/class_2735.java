// Stand-in for Minecraft 1.21.11 class_2735 (UpdateSelectedSlotS2CPacket): only the members the mod calls.
package net.minecraft;

/** Tells the client which hotbar slot is selected. */
public record class_2735(int slot) implements class_2596<class_2547> {

	/** Client-bound: there is no client here to apply it. */
	@Override public void method_11054(class_2547 listener) { }
}
