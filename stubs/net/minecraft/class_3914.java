// Stand-in for Minecraft 1.21.11 class_3914 (ScreenHandlerContext): only the members the mod calls.
package net.minecraft;

public interface class_3914 {
	/** EMPTY: a menu tied to no block in the world. */
	class_3914 field_17304 = new class_3914() {};
}
