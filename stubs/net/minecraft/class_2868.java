// Stand-in for Minecraft 1.21.11 class_2868 (UpdateSelectedSlotC2SPacket): only the members the mod calls.
package net.minecraft;

public class class_2868 implements class_2596<class_3244> {
	private final int slot;

	public class_2868(int slot) {
		this.slot = slot;
	}

	/** getSelectedSlot */
	public int method_12442() { return slot; }

	@Override public void method_11054(class_3244 listener) { listener.method_12056(this); }
}
