// Stand-in for Minecraft 1.21.11 class_3898 (ServerChunkLoadingManager) with its nested class_3208
// (EntityTracker): chunk holders for the world's chunks, and per entity the players who see it.
// Only the members the mod calls and the targets of its mixins.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.HashSet;
import java.util.Set;

public class class_3898 {
    private final class_3218 world;
    /** entityTrackers, by entity id */
    private final Int2ObjectMap<class_3208> field_18242 = new Int2ObjectOpenHashMap<>();

    public class_3898(class_3218 world) { this.world = world; }

    /** getChunkHolder: the holder of a loaded chunk, by packed chunk position, or null. */
    protected class_3193 method_17216(long pos) {
        class_2818 chunk = world.chunks.get(pos);
        return chunk == null ? null : new class_3193(chunk);
    }

    void method_18701(class_1297 entity) {
        if (field_18242.containsKey(entity.method_5628())) return;
        class_3208 tracker = new class_3208(entity);
        field_18242.put(entity.method_5628(), tracker);
        for (class_3222 p : world.method_18456()) tracker.method_18736(p);
        if (entity instanceof class_3222 player) method_18713(player);
    }

    void method_18716(class_1297 entity) {
        if (entity instanceof class_3222 player)
            for (class_3208 t : field_18242.values()) t.method_18733(player);
        class_3208 tracker = field_18242.remove(entity.method_5628());
        if (tracker != null) tracker.listeners.clear();
    }

    /** updatePosition: the moved player starts or stops seeing each tracked entity. */
    public void method_18713(class_3222 player) {
        for (class_3208 tracker : field_18242.values()) {
            if (tracker.entity == player) continue;
            tracker.method_18736(player);
        }
    }

    /** canTickChunk: a player who is no spectator and within 128 blocks of the chunk's centre. */
    boolean method_38782(class_3222 player, class_1923 pos) {
        if (player.method_7325()) return false;
        double dx = pos.field_9181 * 16 + 8 - player.method_23317(), dz = pos.field_9180 * 16 + 8 - player.method_23321();
        return dx * dx + dz * dz < 128 * 128;
    }

    public static class class_3208 {
        /** Every entity type is seen from 80 blocks in the stand-in. */
        private static final int RANGE = 80;
        final class_1297 entity;
        final Set<class_3222> listeners = new HashSet<>();

        class_3208(class_1297 entity) { this.entity = entity; }

        /** stopTracking: the player no longer sees the entity. */
        public void method_18733(class_3222 player) { listeners.remove(player); }

        /** updateTrackedStatus: the player sees the entity while within its tracking distance. */
        public void method_18736(class_3222 player) {
            if (player == entity) return;
            double dx = player.method_23317() - entity.method_23317(), dz = player.method_23321() - entity.method_23321();
            int range = method_22844();
            // Distance alone decides here; the game also needs the entity's chunk within the
            // player's view.
            if (dx * dx + dz * dz <= (double) range * range) listeners.add(player);
            else listeners.remove(player);
        }

        /** getMaxTrackDistance: the largest of the entity's and its passengers' ranges. */
        private int method_22844() {
            int range = RANGE;
            // Each passenger counts as 80 too, so this is always 80; the game takes each passenger
            // type's own range.
            for (class_1297 passenger : entity.method_5736()) range = Math.max(range, RANGE);
            return range;
        }
    }
}
