// Stand-in for Minecraft 1.21.11 class_11560 (PlayerConfigEntry): only the members the mod calls.
package net.minecraft;

import java.util.UUID;

/** A player as the server's lists (ops, saved data) know it: id and name. */
public record class_11560(UUID id, String name) {
}
