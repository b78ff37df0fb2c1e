// Stand-in for Minecraft 1.21.11 class_1306 (Arm): only the members the mod calls.
package net.minecraft;

public enum class_1306 {
	field_6182, field_6183;

	/** The other arm. */
	public class_1306 method_5928() { return this == field_6182 ? field_6183 : field_6182; }
}
