// Stand-in for Minecraft 1.21.11 class_2598 (NetworkSide): only the members the mod calls.
package net.minecraft;

public enum class_2598 {
	field_11941, // SERVERBOUND
	field_11942  // CLIENTBOUND
}
