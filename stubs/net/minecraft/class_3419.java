// Stand-in for Minecraft 1.21.11 class_3419 (SoundCategory): only the members the mod calls.
package net.minecraft;

/** BLOCKS, PLAYERS */
public enum class_3419 { field_15245, field_15248 }
