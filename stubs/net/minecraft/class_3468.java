// Stand-in for Minecraft 1.21.11 class_3468 (Stats): only the members the mod calls.
package net.minecraft;

public class class_3468 {
	/** Custom stat: damage blocked by a shield (tenths). */
	public static final class_2960 field_15380 = class_2960.method_60656("damage_blocked_by_shield");
}
