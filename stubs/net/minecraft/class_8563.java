// Stand-in for Minecraft 1.21.11 class_8563 (ChunkLevels): only the members the mod calls.
package net.minecraft;

/**
 * Every status gives 33 here, while in the game only full chunks do and earlier statuses give
 * higher levels.
 */
public final class class_8563 {
    /** The level of a full chunk: lower levels are more loaded. */
    public static final int FULL = 33;

    private class_8563() {}

    /** getLevelFromStatus: full chunks are at FULL. */
    public static int method_51829(class_2806 status) { return FULL; }
}
