package tellarix.util;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3486;

/**
 * Cheap "don't walk off the edge" predicate. {@link #wouldFallDangerously}
 * probes the column one block ahead along the move direction; if none of the
 * cells from feet level down to {@code maxSafeDrop + 1} below is solid or
 * water, the next step would drop us past the safe zone.
 *
 * <p>Deliberately conservative: it will also block legitimate one-block
 * descents unless the caller passes {@code maxSafeDrop >= 1}. Callers that
 * want to allow known jumps/drops can pass a larger value.</p>
 */
public final class LedgeGuard {
    private LedgeGuard() {}

    /**
     * @param bot         bot doing the move
     * @param dirX        horizontal X component of the move direction (ignored if zero)
     * @param dirZ        horizontal Z component of the move direction
     * @param maxSafeDrop number of blocks below the immediate step we consider safe
     * @return true if walking in that direction one block would lead into a
     *              drop taller than {@code maxSafeDrop}
     */
    public static boolean wouldFallDangerously(final class_3222 bot,
                                               double dirX, double dirZ,
                                               final int maxSafeDrop) {
        // Bots not on the ground are never guarded; the method returns false.
        if (!bot.method_24828()) return false; // only guard horizontal motion on solid ground
        double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
        // A zero or near-zero direction has no step to probe.
        if (len < 1.0e-4) return false;
        // Normalised so the probe lands one block away: (3, 4) becomes (0.6, 0.8).
        dirX /= len;
        dirZ /= len;

        class_1937 level = bot.method_51469();
        class_243 p = bot.method_73189();
        // Probe the cell one block beyond our footprint along the move vector.
        int bx = (int) Math.floor(p.field_1352 + dirX);
        int bz = (int) Math.floor(p.field_1350 + dirZ);
        // Math.floor rather than a plain cast, so negative coordinates round down: -0.5 gives -1,
        // not 0.
        int feetY = (int) Math.floor(p.field_1351);

        // Probes maxSafeDrop + 2 cells, from feet level down. With maxSafeDrop 0, a floor only two
        // blocks down is flagged. A maxSafeDrop of -2 or less skips the loop and always returns
        // true.
        for (int depth = 0; depth <= maxSafeDrop + 1; depth++) {
            class_2338 cand = new class_2338(bx, feetY - depth, bz);
            if (isSolid(level, cand)) return false;
            if (isWater(level, cand)) return false;  // water under us counts as safe
        }
        return true;
    }

    private static boolean isSolid(final class_1937 level,
                                   final class_2338 pos) {
        // "Solid" means a non-empty collision shape, so partial blocks count and blocks with no
        // collision do not.
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }

    private static boolean isWater(final class_1937 level,
                                   final class_2338 pos) {
        // Tests the fluid state, so waterlogged blocks count as water too.
        return level.method_8320(pos).method_26227().method_15767(class_3486.field_15517);
    }
}
