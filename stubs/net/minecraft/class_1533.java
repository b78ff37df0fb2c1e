// Stand-in for Minecraft 1.21.11 class_1533 (ItemFrameEntity): only the members the mod calls.
package net.minecraft;

public class class_1533 extends class_1297 {
	private class_1799 held = class_1799.field_8037;
	private class_2350 facing = class_2350.field_11035;
	private class_2338 attachedPos = new class_2338(0, 0, 0);
	private int rotation;

	public class_1533(class_1299<? extends class_1533> type, class_1937 world) { super(type, world); }

	public class_1799 method_6940() { return held; }
	/**
	 * Keeps the whole stack, ignoring update, where Minecraft keeps one item and updates
	 * comparators.
	 */
	public void method_6933(class_1799 stack, boolean update) { this.held = stack.method_7972(); }
	public int method_6934() { return rotation; }
	public void method_6939(int rotation) { this.rotation = rotation % 8; }
	public class_2350 method_5735() { return facing; }
	/** setFacing */
	public void method_6892(class_2350 facing) { this.facing = facing; }
}
