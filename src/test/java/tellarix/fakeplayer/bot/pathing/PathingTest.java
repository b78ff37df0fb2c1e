/*
 * Builds a small level in memory and checks PathFinder.findPath along with the MovementHelper and
 * Moves checks it relies on. Every test starts on a 9 by 9 layer of class_2246.field_10295 at y =
 * 0; the same block stacked at y 1 and up forms walls and steps. path() searches from feet at y =
 * 1 to the centre of a goal block, using the shared PathSettings, null and 2000 as the remaining
 * arguments.
 */
package tellarix.fakeplayer.bot.pathing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** A plain (non-server) level: the probe reads it through MovementHelper. */
class PathingTest {
    private final class_1937 level = new class_1937(class_1937.field_25179);
    /**
     * A new instance for each test, so removeAvoidedBlock in one test does not carry into another.
     */
    private final PathSettings settings = new PathSettings();

    private void set(int x, int y, int z, class_2248 block) {
        level.method_8501(new class_2338(x, y, z), block.method_9564());
    }

    /** A 9 x 9 floor of ice at y = 0, so feet stand at y = 1. */
    @BeforeEach
    void floor() {
        for (int x = 0; x < 9; x++) for (int z = 0; z < 9; z++) set(x, 0, z, class_2246.field_10295);
    }

    private List<class_2338> path(int x, int z, int gx, int gy, int gz) {
        // Adding 0.5 on x and z puts the goal at the block's centre, while y is passed as given.
        return PathFinder.findPath(level, new class_2338(x, 1, z), new class_243(gx + 0.5, gy, gz + 0.5), settings, null, 2000);
    }

    @Test
    void goesAroundAWall() {
        // A two-high wall across x = 4 with one gap at z = 8.
        for (int z = 0; z < 8; z++) { set(4, 1, z, class_2246.field_10295); set(4, 2, z, class_2246.field_10295); }
        // The only way across x = 4 is the gap at z = 8, so the path must pass (4,1,8); it begins
        // at the start block and ends at the goal block.
        List<class_2338> p = path(1, 1, 7, 1, 1);
        assertEquals(new class_2338(1, 1, 1), p.get(0));
        assertEquals(new class_2338(7, 1, 1), p.get(p.size() - 1));
        assertTrue(p.contains(new class_2338(4, 1, 8)));
    }

    @Test
    void climbsAOneBlockStep() {
        set(5, 1, 4, class_2246.field_10295);
        // The block at (5,1,4) raises the goal to feet height 2, and the path ends standing on it.
        List<class_2338> p = path(2, 4, 5, 2, 4);
        assertEquals(new class_2338(5, 2, 4), p.get(p.size() - 1));
    }

    @Test
    void walledInHasNoPath() {
        // Three-high walls on the eight cells around (1,1,1) shut the start in, so findPath
        // returns null.
        for (int x = 0; x < 3; x++) for (int z = 0; z < 3; z++) {
            if (x == 1 && z == 1) continue;
            set(x, 1, z, class_2246.field_10295);
            set(x, 2, z, class_2246.field_10295);
            set(x, 3, z, class_2246.field_10295);
        }
        assertNull(path(1, 1, 7, 1, 7));
    }

    @Test
    void cobwebIsAvoidedUntilAllowed() {
        set(3, 1, 3, class_2246.field_10343);
        // The block placed at (3,1,3) counts as impassable until removeAvoidedBlock drops it from
        // the settings.
        assertFalse(MovementHelper.isPassable(level, 3, 1, 3, settings));
        settings.removeAvoidedBlock(class_2246.field_10343);
        assertTrue(MovementHelper.isPassable(level, 3, 1, 3, settings));
        // canWalkOn holds at y 0 of that column and fails at y 2.
        assertTrue(MovementHelper.canWalkOn(level, 3, 0, 3, settings));
        assertFalse(MovementHelper.canWalkOn(level, 3, 2, 3, settings));
    }

    @Test
    void walkingOffALedgeFallsOnlyAsFarAsAllowed() {
        // Feet at y = 5 on a pillar; the ground beside it is the floor at y = 0.
        for (int y = 1; y <= 4; y++) set(4, y, 4, class_2246.field_10295);
        // One MoveResult is reused, so reset() clears it before each apply.
        MoveResult out = new MoveResult();
        // try-with-resources closes the probe after use.
        try (BlockProbe probe = BlockProbe.open(level, settings)) {
            out.reset();
            // Stepping east off the pillar top at y 5 means falling to feet at y 1; with 3 as the
            // last number the move costs infinity, and with 4 it lands at (5,1,4).
            Moves.EAST.apply(probe, 4, 5, 4, 1, 3, out);
            assertEquals(Double.POSITIVE_INFINITY, out.cost);
            out.reset();
            Moves.EAST.apply(probe, 4, 5, 4, 1, 4, out);
            assertEquals(new class_2338(5, 1, 4), new class_2338(out.x, out.y, out.z));
        }
    }

    @Test
    void waterIsSeen() {
        set(6, 1, 6, class_2246.field_10382);
        // The block at (6,1,6) counts as water and as swimmable, while the empty cell above it is
        // not water.
        assertTrue(MovementHelper.isWater(level, 6, 1, 6));
        assertTrue(MovementHelper.canSwimThrough(level, 6, 1, 6));
        assertFalse(MovementHelper.isWater(level, 6, 2, 6));
    }
}
