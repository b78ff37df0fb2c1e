// Stand-in for Minecraft 1.21.11 class_1764 (CrossbowItem): only the members the mod calls.
package net.minecraft;

public class class_1764 extends class_1792 {
	public class_1764(String id) { super(id); }

	/** isCharged: projectiles are loaded. */
	public static boolean method_7781(class_1799 stack) {
		class_9278 loaded = stack.method_58694(class_9334.field_49649);
		return loaded != null && !loaded.empty();
	}
}
