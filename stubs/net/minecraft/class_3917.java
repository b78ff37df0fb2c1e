// Stand-in for Minecraft 1.21.11 class_3917 (ScreenHandlerType): only the members the mod calls.
package net.minecraft;

public final class class_3917<T extends class_1703> {
	/** GENERIC_9X3 */ public static final class_3917<class_1707> field_17326 = new class_3917<>("generic_9x3");
	/** GENERIC_9X6 */ public static final class_3917<class_1707> field_17327 = new class_3917<>("generic_9x6");
	/** ANVIL */ static final class_3917<class_1706> ANVIL = new class_3917<>("anvil");

	private final String id;

	private class_3917(String id) { this.id = id; }

	@Override public String toString() { return "minecraft:" + id; }
}
