// Stand-in for Minecraft 1.21.11 class_1313 (MovementType): only the members the mod calls.
package net.minecraft;

public enum class_1313 {
	field_6308, field_6310
}
