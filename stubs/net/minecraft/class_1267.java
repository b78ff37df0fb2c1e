// Stand-in for Minecraft 1.21.11 class_1267 (Difficulty): only the members the mod calls.
package net.minecraft;

/** PEACEFUL, EASY, NORMAL, HARD */
public enum class_1267 { field_5801, field_5805, field_5802, field_5807 }
