/*
 * Answers cell questions for path finding by building a fresh position and reading the block state
 * from the level on every call, so nothing is cached between calls. Passability and standability
 * are the two sides of one collision-shape test, with the avoided set from PathSettings vetoing
 * both. The water and bubble-column checks work on a block state alone, and their level overloads
 * only fetch that state first.
 */
package tellarix.fakeplayer.bot.pathing;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3486;

/**
 * Uncached block predicates for path finding, read straight from the level; {@link BlockProbe}
 * answers the same questions from its cache.
 */
public final class MovementHelper {
    private MovementHelper() {}

    /** A body can be in this cell: no collision shape, and not an avoided block. */
    public static boolean isPassable(final class_1937 level, final int x, final int y, final int z, final PathSettings settings) {
        final class_2338 pos = new class_2338(x, y, z);
        final class_2680 s = level.method_8320(pos);
        // An avoided block fails even with no collision shape, so fire or a cobweb is never a cell
        // to be in; water has no collision shape and passes here.
        return s.method_26220(level, pos).method_1110() && settings.isNotAvoided(s.method_26204());
    }

    /** A body can stand on top of this cell: it has a collision shape and is not avoided. */
    public static boolean canWalkOn(final class_1937 level, final int x, final int y, final int z, final PathSettings settings) {
        final class_2338 pos = new class_2338(x, y, z);
        final class_2680 s = level.method_8320(pos);
        // The same shape test negated, so a cell whose block is not avoided is exactly one of
        // passable or walkable-on, and a cell whose block is avoided is neither.
        return !s.method_26220(level, pos).method_1110() && settings.isNotAvoided(s.method_26204());
    }

    public static boolean isWater(final class_1937 level, final int x, final int y, final int z) {
        return isWater(level.method_8320(new class_2338(x, y, z)));
    }

    /** Any water: still, flowing, or held by a waterlogged block. */
    public static boolean isWater(final class_2680 state) {
        // Tests the fluid state's tag, not the block, so a waterlogged slab counts as water here
        // even though canSwimThrough rejects it for its collision shape.
        return state.method_26227().method_15767(class_3486.field_15517);
    }

    public static boolean isBubbleColumn(final class_1937 level, final int x, final int y, final int z) {
        return isBubbleColumn(level.method_8320(new class_2338(x, y, z)));
    }

    public static boolean isBubbleColumn(final class_2680 state) {
        return state.method_27852(class_2246.field_10422);
    }

    /** A column that lifts (over soul sand). */
    public static boolean isBubbleColumnUp(final class_1937 level, final int x, final int y, final int z) {
        final class_2680 s = level.method_8320(new class_2338(x, y, z));
        // True only for a bubble column whose drag flag is false; any other block gives false.
        return isBubbleColumn(s) && !isBubbleColumnDown(s);
    }

    public static boolean isBubbleColumnDown(final class_1937 level, final int x, final int y, final int z) {
        return isBubbleColumnDown(level.method_8320(new class_2338(x, y, z)));
    }

    /** A column that drags down (over magma): its drag property is set. */
    public static boolean isBubbleColumnDown(final class_2680 state) {
        // The block is checked first so the drag property is read only from a bubble-column state;
        // reading it from a state without that property would throw.
        return isBubbleColumn(state) && state.method_11654(class_2741.field_12538);
    }

    /** Water a body can swim in: water with no collision shape. */
    public static boolean canSwimThrough(final class_1937 level, final int x, final int y, final int z) {
        final class_2338 pos = new class_2338(x, y, z);
        final class_2680 s = level.method_8320(pos);
        // Skips the avoided-block check that isPassable makes; water is not in the default avoided
        // set, so with defaults both accept open water.
        return s.method_26220(level, pos).method_1110() && isWater(s);
    }
}
