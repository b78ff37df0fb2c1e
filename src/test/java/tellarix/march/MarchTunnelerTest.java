/*
 * Pins down which block MarchTunneler.inTheWay returns next when stepping from FEET one block
 * along method_10093(field_11035). It covers a level path, a climb and a descent, and it also
 * checks breakable. The last argument of inTheWay is a height change: 0.0 for level, 5.0 up and
 * -5.0 down. null means nothing needs digging. breakable turns false once class_2246.field_10164
 * sits above the block.
 */
package tellarix.march;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MarchTunnelerTest {
    /**
     * The walker's feet position; every case places blocks relative to it and steps toward
     * field_11035.
     */
    private static final class_2338 FEET = new class_2338(0, 64, 0);

    private static class_3218 level(Path dir) {
        return new class_3218(new MinecraftServer(dir), class_1937.field_25179);
    }

    private static void solid(class_1937 level, class_2338 pos) {
        level.method_8501(pos, class_2246.field_10092.method_9564());
    }

    @Test
    void aLevelTunnelIsTwoHighAndClearedFromTheTop(@TempDir Path dir) {
        class_3218 level = level(dir);
        class_2338 ahead = FEET.method_10093(class_2350.field_11035);
        // With open air ahead, nothing is in the way.
        assertNull(MarchTunneler.inTheWay(level, FEET, class_2350.field_11035, 0.0));
        solid(level, ahead);
        solid(level, ahead.method_10084());
        // With both blocks of the two-high gap ahead solid, the upper one (ahead.method_10084())
        // is returned first, so the tunnel is cleared from the top down.
        assertEquals(ahead.method_10084(), MarchTunneler.inTheWay(level, FEET, class_2350.field_11035, 0.0));
    }

    @Test
    void aStaircaseUpNeedsHeadRoomAndLeavesTheStep(@TempDir Path dir) {
        class_3218 level = level(dir);
        class_2338 ahead = FEET.method_10093(class_2350.field_11035);
        solid(level, ahead);
        solid(level, FEET.method_10086(2));
        // Going up, the solid block ahead is left as the step, and the block two above the feet is
        // asked for first, as head room for rising one level.
        assertEquals(FEET.method_10086(2), MarchTunneler.inTheWay(level, FEET, class_2350.field_11035, 5.0));
        level.method_8501(FEET.method_10086(2), class_2246.field_10124.method_9564());
        // Once that block is set to class_2246.field_10124, nothing else is reported, which
        // confirms the step ahead is never dug on a climb.
        assertNull(MarchTunneler.inTheWay(level, FEET, class_2350.field_11035, 5.0));
    }

    @Test
    void aStaircaseDownDigsTheBlockUnderTheWay(@TempDir Path dir) {
        class_3218 level = level(dir);
        class_2338 below = FEET.method_10093(class_2350.field_11035).method_10074();
        solid(level, below);
        // At 0.0 the block under the next position is floor and stays.
        assertNull(MarchTunneler.inTheWay(level, FEET, class_2350.field_11035, 0.0));
        // At -5.0 that same block is returned for digging, lowering the path one level.
        assertEquals(below, MarchTunneler.inTheWay(level, FEET, class_2350.field_11035, -5.0));
    }

    @Test
    void aBlockNextToLavaIsLeftAlone(@TempDir Path dir) {
        class_3218 level = level(dir);
        solid(level, FEET);
        // A solid block with nothing placed around it counts as breakable.
        assertTrue(MarchTunneler.breakable(level, FEET));
        level.method_8501(FEET.method_10084(), class_2246.field_10164.method_9564());
        // Setting class_2246.field_10164 directly above makes the same block unbreakable.
        assertFalse(MarchTunneler.breakable(level, FEET));
    }
}
