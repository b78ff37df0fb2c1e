// Stand-in for Minecraft 1.21.11 class_2709 (PositionFlag): only the members the mod calls.
package net.minecraft;

/** Which parts of a teleport are relative to where the player already is. */
public enum class_2709 {
	/**
	 * Minecraft's velocity flags are absent here.
	 */
	field_12400, // X
	field_12398, // Y
	field_12403, // Z
	field_12401, // Y_ROT
	field_12397  // X_ROT
}
