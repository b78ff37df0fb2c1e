// Stand-in for Minecraft 1.21.11 class_9812 (DisconnectionInfo): only the members the mod calls.
package net.minecraft;

/**
 * Holds only the reason; the game's record also carries optional report details.
 */
public record class_9812(class_2561 reason) {
}
