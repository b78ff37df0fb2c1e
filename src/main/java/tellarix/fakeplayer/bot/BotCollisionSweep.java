/*
 * Checks the block range around an entity's box, widened by one block on each side, against that
 * box, reading states from at most four chunks fetched up front. It reports whether any block's
 * shape touches the box, or in floor mode the nearest such block. Each call builds a fresh
 * instance. open() sets the bounds, the chunk fields and the ring mask that walk() reads, so
 * walk() runs only after open() succeeds. walk() visits each position, skips outer-shell cells the
 * mask or state tests rule out, and passes the rest to yields() for the shape test.
 */
package tellarix.fakeplayer.bot;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_247;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_3218;
import net.minecraft.class_3532;
import net.minecraft.class_3726;

import tellarix.platform.Internals;
import tellarix.platform.Platform;

/**
 * Finds the blocks touching the bot envelope through cached chunk sections
 * instead of walking the bounding box through BlockGetter.
 */
final class BotCollisionSweep {
    /**
     * sweep returns CLEAR when no position yields, HIT at the first that does, and UNKNOWN when
     * open() refuses: a debug world, a range over two chunks wide or eight sections tall, or a
     * chunk that fullChunkNow returns as null.
     */
    static final int CLEAR = 0;
    static final int HIT = 1;
    static final int UNKNOWN = 2;

    /**
     * Direct section reads are only used on Fabric, and not with Moonrise installed.
     */
    static final boolean ENABLED = Platform.isInstalled()
            && "Fabric".equals(Platform.get().loaderName())
            && !Platform.get().isModLoaded("moonrise");

    /**
     * Applied per section in ringSections; a section with no matching state gets no ring bit, so
     * walk skips its outer-shell cells.
     */
    private static final Predicate<class_2680> RING_STATE = state ->
            state.method_26209() || state.method_27852(class_2246.field_10008);

    private final class_3218 level;
    private final class_1297 entity;
    private final class_238 box;
    private final boolean prune;
    private final boolean wantFloor;

    /**
     * Bounds are inclusive. c0..c3 hold the chunks at (cx0,cz0), (cx1,cz0), (cx0,cz1) and
     * (cx1,cz1); a slot aliases c0 when the range does not cross into that neighbour.
     */
    private int minX, maxX, minY, maxY, minZ, maxZ;
    private int cx0, cz0, sy0;
    private class_2818 c0, c1, c2, c3;
    /**
     * One byte per chunk slot, at bit offset slot*8; within it, bit n marks section sy0+n. The
     * limit of eight sections in open() keeps each slot's bits inside its byte.
     */
    private int ring;

    private class_3726 context;
    private class_265 entityShape;
    private final class_2338.class_2339 cursor = new class_2338.class_2339();

    private class_2338 bestFloor;
    /**
     * Starts at MAX_VALUE so the first yielding position with a smaller distance always replaces
     * the empty bestFloor.
     */
    private double bestFloorDistance = Double.MAX_VALUE;

    private BotCollisionSweep(class_3218 level, class_1297 entity, class_238 box, boolean prune, boolean wantFloor) {
        this.level = level;
        this.entity = entity;
        this.box = box;
        this.prune = prune;
        this.wantFloor = wantFloor;
    }

    /**
     * With prune set, states failing method_26228 are skipped before any shape test; the walk
     * stops at the first hit.
     */
    static int sweep(class_3218 level, class_1297 entity, class_238 box, boolean prune) {
        BotCollisionSweep s = new BotCollisionSweep(level, entity, box, prune, false);
        if (!s.open()) {
            return UNKNOWN;
        }
        return s.walk() ? HIT : CLEAR;
    }

    /**
     * @return null on UNKNOWN; an empty optional if no supporting block was found.
     */
    static Optional<class_2338> supportingBlock(class_3218 level, class_1297 entity, class_238 box) {
        // Floor mode turns pruning off and makes walk scan the whole range instead of stopping at
        // the first hit.
        BotCollisionSweep s = new BotCollisionSweep(level, entity, box, false, true);
        if (!s.open()) {
            return null;
        }
        s.walk();
        return Optional.ofNullable(s.bestFloor);
    }

    private boolean open() {
        if (level.method_27982()) {
            // Debug worlds are not swept.
            return false;
        }

        // Block range of the box, widened by one block on every side.
        minX = class_3532.method_15357(box.field_1323 - 1.0e-7) - 1;
        maxX = class_3532.method_15357(box.field_1320 + 1.0e-7) + 1;
        minY = class_3532.method_15357(box.field_1322 - 1.0e-7) - 1;
        maxY = class_3532.method_15357(box.field_1325 + 1.0e-7) + 1;
        minZ = class_3532.method_15357(box.field_1321 - 1.0e-7) - 1;
        maxZ = class_3532.method_15357(box.field_1324 + 1.0e-7) + 1;

        // An arithmetic shift floors toward negative infinity, so block -1 falls in chunk -1, not
        // 0.
        cx0 = minX >> 4;
        cz0 = minZ >> 4;
        sy0 = minY >> 4;
        int cx1 = maxX >> 4;
        int cz1 = maxZ >> 4;
        int sy1 = maxY >> 4;
        if (cx1 - cx0 > 1 || cz1 - cz0 > 1 || sy1 - sy0 > 7) {
            return false;
        }

        Internals internals = Internals.get();
        this.c0 = internals.fullChunkNow(level, this.cx0, this.cz0);
        if (this.c0 == null) {
            return false;
        }
        this.c1 = cx1 == cx0 ? c0 : internals.fullChunkNow(level, cx1, cz0);
        if (this.c1 == null) {
            return false;
        }
        this.c2 = cz1 == cz0 ? c0 : internals.fullChunkNow(level, cx0, cz1);
        if (this.c2 == null) {
            return false;
        }
        // A distinct diagonal chunk is fetched only when the range crosses both axes.
        this.c3 = cx1 == cx0 || cz1 == cz0 ? c0 : internals.fullChunkNow(level, cx1, cz1);
        if (this.c3 == null) {
            return false;
        }

        // Slots 1 to 3 keep zero bits when their axis is not crossed; walk never reaches those
        // slot indices in that case.
        this.ring = ringSections(this.c0, sy1);
        if (cx1 != cx0) {
            this.ring |= ringSections(this.c1, sy1) << 8;
        }
        if (cz1 != cz0) {
            this.ring |= ringSections(this.c2, sy1) << 16;
        }
        if (cx1 != cx0 && cz1 != cz0) {
            this.ring |= ringSections(this.c3, sy1) << 24;
        }
        return true;
    }

    private int ringSections(class_2818 chunk, int sy1) {
        class_2826[] sections = chunk.method_12006();
        int bits = 0;
        for (int sy = this.sy0; sy <= sy1; sy++) {
            // Section indices outside the array are skipped, leaving their bits clear.
            int idx = chunk.method_31602(sy << 4);
            if (idx < 0 || idx >= sections.length) {
                continue;
            }
            class_2826 section = sections[idx];
            // Marks sections holding a state that can matter on the outer shell
            // of the widened range: shapes reaching past their cube, or moving pistons.
            if (!section.method_38292() && section.method_19523(RING_STATE)) {
                bits |= 1 << (sy - this.sy0);
            }
        }
        return bits;
    }

    private boolean walk() {
        class_1922 current = null;
        int currentIndex = -1;
        for (int z = this.minZ; z <= this.maxZ; z++) {
            // edges counts how many axes sit on the widened bound. Corners (3) are skipped, faces
            // (1) keep only states passing method_26209, and edges (2) keep only
            // class_2246.field_10008, matching the two halves of RING_STATE.
            int edge = (z == this.minZ || z == this.maxZ) ? 1 : 0;
            int czIndex = (z >> 4) != this.cz0 ? 2 : 0;
            for (int y = this.minY; y <= this.maxY; y++) {
                int localEdge = edge + ((y == this.minY || y == this.maxY) ? 1 : 0);
                int sy = (y >> 4) - this.sy0;
                for (int x = this.minX; x <= this.maxX; x++) {
                    int edges = localEdge + ((x == this.minX || x == this.maxX) ? 1 : 0);
                    if (edges == 3) {
                        continue;
                    }
                    int index = czIndex + ((x >> 4) != this.cx0 ? 1 : 0);
                    // The chunk is looked up again whenever the slot changes. A null result skips
                    // the position and leaves current null, so the next position looks it up
                    // again.
                    if (current == null || index != currentIndex) {
                        current = this.level.method_22338(x >> 4, z >> 4);
                        currentIndex = index;
                        if (current == null) {
                            continue;
                        }
                    }
                    class_2818 chunk = index == 0 ? this.c0 : index == 1 ? this.c1 : index == 2 ? this.c2 : this.c3;
                    // The ring bits describe the chunks fetched in open(), so they are trusted
                    // only when the chunk fetched here is that same object.
                    if (edges != 0 && current == chunk && (this.ring & (1 << (index * 8 + sy))) == 0) {
                        continue;
                    }
                    this.cursor.method_10103(x, y, z);
                    class_2680 state = current.method_8320(this.cursor);
                    if (this.prune && !state.method_26228(current, this.cursor)) {
                        continue;
                    }
                    if (edges == 1 && !state.method_26209()) {
                        continue;
                    }
                    if (edges == 2 && !state.method_27852(class_2246.field_10008)) {
                        continue;
                    }
                    if (this.yields(state, x, y, z)) {
                        if (!this.wantFloor) {
                            return true;
                        }
                        // Nearest position wins; on a tie the greater position wins.
                        double distance = this.cursor.method_19770(this.entity.method_73189());
                        if (distance < this.bestFloorDistance
                                || (distance == this.bestFloorDistance
                                && (this.bestFloor == null || this.bestFloor.method_10265(this.cursor) < 0))) {
                            // The stored position comes from method_10062 rather than the cursor
                            // itself, which moves on the next position.
                            this.bestFloor = this.cursor.method_10062();
                            this.bestFloorDistance = distance;
                        }
                    }
                }
            }
        }
        // In floor mode this is always reached; in sweep mode only when no position yielded.
        return false;
    }

    // Full cubes are tested against the box directly; other shapes are moved
    // to the block position and tested against the box shape.
    private boolean yields(class_2680 state, int x, int y, int z) {
        // The context and the box shape are built at most once per sweep and reused for every
        // position tested.
        if (this.context == null) {
            this.context = class_3726.method_16195(this.entity);
        }
        class_265 shape = this.context.method_62878(state, this.level, this.cursor);
        if (shape == class_259.method_1077()) {
            // For example, a full cube at (3,64,7) is tested as the cube from (3,64,7) to (4,65,8)
            // against the box.
            return this.box.method_1003(x, y, z, x + 1.0, y + 1.0, z + 1.0);
        }
        shape = shape.method_66507(this.cursor);
        // A shape that is empty after moving cannot intersect, so the position does not yield.
        if (shape.method_1110()) {
            return false;
        }
        if (this.entityShape == null) {
            this.entityShape = class_259.method_1078(this.box);
        }
        return class_259.method_1074(shape, this.entityShape, class_247.field_16896);
    }
}
