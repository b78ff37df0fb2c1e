// Stand-in for Minecraft 1.21.11 class_174 (Criteria): only the members the mod calls.
package net.minecraft;

public class class_174 {
	public static final class_2044 field_1209 = new class_2044();
	public static final class_2115 field_1199 = new class_2115();
}
