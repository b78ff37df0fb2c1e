// Stand-in for Minecraft 1.21.11 class_4076 (ChunkSectionPos): only the members the mod calls.
package net.minecraft;

public class class_4076 {
    private class_4076() {}

    /** getSectionCoord: the chunk or section coordinate of a block coordinate. */
    public static int method_18675(int coord) { return coord >> 4; }
}
