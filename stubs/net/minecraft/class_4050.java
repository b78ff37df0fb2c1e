// Stand-in for Minecraft 1.21.11 class_4050 (EntityPose): only the members the mod calls.
package net.minecraft;

public enum class_4050 {
	field_18076, field_18077, field_18078, field_18079, field_18080, field_18081
}
