// Stand-in for Minecraft 1.21.11 class_1749 (BoatItem): only the members the mod calls.
package net.minecraft;

public class class_1749 extends class_1792 {
	public class_1749(String id) { super(id); }
}
