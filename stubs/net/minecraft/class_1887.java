// Stand-in for Minecraft 1.21.11 class_1887 (Enchantment): only the members the mod calls.
// Enchantments are data-driven; the mod only reads them through registry entries and their keys.
package net.minecraft;

/**
 * Empty here, unlike the game's record of definition and effects.
 */
public final class class_1887 {
}
