/*
 * Caches block states read from a level, keyed by packed position. Nothing is ever evicted or
 * refreshed, so an instance should live only as long as a single decision. A block changed after
 * it was first read keeps its old cached state.
 */
package tellarix.util;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3610;

/**
 * Block lookups for one decision: each position is read from the level once and kept, so
 * repeated probes of the same cells during a tick cost a map lookup.
 */
public final class NearbyBlocks {
    private final class_1937 level;
    /**
     * Keyed by each position packed into a long.
     */
    private final Long2ObjectOpenHashMap<class_2680> states = new Long2ObjectOpenHashMap<>();

    public NearbyBlocks(final class_1937 level) {
        this.level = level;
    }

    public class_1937 level() {
        return level;
    }

    public class_2680 state(final class_2338 pos) {
        // Keys by value, so a fresh position equal to a cached one hits.
        return states.computeIfAbsent(pos.method_10063(), k -> level.method_8320(pos));
    }

    public class_3610 fluid(final class_2338 pos) {
        // Comes from the cached block state, so it costs no extra level read.
        return state(pos).method_26227();
    }

    /** True when the block has a collision shape (cobwebs, plants and fluids do not). */
    public boolean solid(final class_2338 pos) {
        // Tests the cached state's collision shape at pos against the level.
        return !state(pos).method_26220(level, pos).method_1110();
    }
}
