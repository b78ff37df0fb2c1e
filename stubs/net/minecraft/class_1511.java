// Stand-in for Minecraft 1.21.11 class_1511 (EndCrystalEntity): only the members the mod calls.
package net.minecraft;

public class class_1511 extends class_1297 {
	public class_1511(class_1299<? extends class_1511> type, class_1937 world) { super(type, world); }
}
