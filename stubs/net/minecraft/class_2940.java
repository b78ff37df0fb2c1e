// Stand-in for Minecraft 1.21.11 class_2940 (TrackedData): only what the stand-ins need.
// Not on an owners line; the key type of the entity data tracker.
package net.minecraft;

/**
 * Carries its own default value, which Minecraft's TrackedData lacks.
 */
public record class_2940<T>(int comp_2327, T fallback) {
}
