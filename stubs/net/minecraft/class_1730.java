// Stand-in for Minecraft 1.21.11 class_1730 (EnderChestInventory): only what the stand-ins need.
// Not on an owners line; the return type of class_1657.method_7274. 27 slots.
package net.minecraft;

public class class_1730 extends class_1277 {
	public class_1730() { super(27); }
}
