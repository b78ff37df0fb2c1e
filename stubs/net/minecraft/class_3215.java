// Stand-in for Minecraft 1.21.11 class_3215 (ServerChunkManager): not on an owners line; the type
// class_3218.method_14178 returns. Only the members the mod calls.
package net.minecraft;

public class class_3215 {
    private final class_3218 world;
    public final class_3898 field_17254;

    public class_3215(class_3218 world) {
        this.world = world;
        this.field_17254 = new class_3898(world);
    }

    /** getWorldChunk: a loaded chunk, or null. */
    public class_2818 method_21730(int cx, int cz) { return world.chunks.get(class_1923.method_8331(cx, cz)); }

    /** loadEntity: starts tracking it. */
    public void method_18755(class_1297 entity) { field_17254.method_18701(entity); }

    /** unloadEntity: stops tracking it. */
    public void method_18753(class_1297 entity) { field_17254.method_18716(entity); }

    /** updatePosition: a player moved. */
    public void method_14096(class_3222 player) { field_17254.method_18713(player); }
}
