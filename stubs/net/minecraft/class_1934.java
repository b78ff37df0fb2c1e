// Stand-in for Minecraft 1.21.11 class_1934 (GameMode): only the members the mod calls.
package net.minecraft;

public enum class_1934 {
	field_9215, field_9220, field_9219
}
