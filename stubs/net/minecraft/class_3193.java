// Stand-in for Minecraft 1.21.11 class_3193 (ChunkHolder): only the members the mod calls. Every
// chunk of the stand-in world is complete, so its holder is at the full level.
package net.minecraft;

/**
 * Ignores the status argument: its one chunk is always returned, and the level is always full.
 */
public class class_3193 {
    private final class_2818 chunk;

    public class_3193(class_2818 chunk) { this.chunk = chunk; }

    /** getLevel */
    public int method_14005() { return class_8563.method_51829(class_2806.field_12803); }

    /** getUncheckedOrNull: the chunk if it has reached the status. */
    public class_2791 method_60463(class_2806 status) { return chunk; }
}
