// Stand-in for Minecraft 1.21.11 class_2568 (HoverEvent): only the members the mod calls.
package net.minecraft;

/**
 * Gives only the show-text hover event; Minecraft's hover events can also show an item or an
 * entity.
 */
public interface class_2568 {

	/** ShowText */
	record class_10613(class_2561 value) implements class_2568 {
	}
}
