/*
 * Each constant is a horizontal offset. apply probes the target column through BlockProbe and
 * tries, in order, a level step, a jump, a swim and a fall, writing the first that works into the
 * caller's MoveResult. Costs start from the step length, 1 or √2, plus per-block extras, and the
 * caller adds them to its running total.
 */
package tellarix.fakeplayer.bot.pathing;

/**
 * The eight horizontal steps out of a cell. Each one lands on the same level when it can,
 * otherwise jumps up onto a step (straight moves only), swims, or walks off an edge and falls.
 */
public enum Moves {
    NORTH(0, -1), SOUTH(0, 1), EAST(1, 0), WEST(-1, 0),
    NORTH_EAST(1, -1), NORTH_WEST(-1, -1), SOUTH_EAST(1, 1), SOUTH_WEST(-1, 1);

    /** Extra cost per block climbed, fallen, and the factor for swimming. */
    static final double JUMP_COST = 0.5;
    static final double FALL_COST = 0.25;
    static final double SWIM_COST = 2.0;

    final int dx;
    final int dz;

    Moves(final int dx, final int dz) {
        this.dx = dx;
        this.dz = dz;
    }

    /**
     * Fills out with where this move from (x, y, z) ends and its cost; leaves the cost infinite
     * when the move is impossible. The out value must be reset first.
     */
    public void apply(final BlockProbe p, final int x, final int y, final int z,
                      final int maxJump, final int maxFall, final MoveResult out) {
        final int nx = x + dx, nz = z + dz;
        final boolean diagonal = dx != 0 && dz != 0;
        // A diagonal costs √2 ≈ 1.414, so it beats two straight steps (2.0) whenever both corner
        // cells let the body through.
        final double dist = diagonal ? Math.sqrt(2.0) : 1.0;
        // A diagonal may not cut a corner: both side cells must be open at body height.
        if (diagonal && !(bodyFits(p, x + dx, y, z) && bodyFits(p, x, y, z + dz))) return;
        if (p.isWalkable(nx, y, nz)) {
            set(out, nx, y, nz, dist);
            return;
        }
        // Reached when the target is not walkable at this height; if the body still fits there the
        // code goes on to swim or fall, otherwise only a jump can help.
        if (!bodyFits(p, nx, y, nz)) {
            if (diagonal) return;
            // Blocked at body height: jump onto the step if there is headroom above us.
            for (int h = 1; h <= maxJump; h++) {
                // Headroom is tested on the start column above the head: for h = 1 the cell at y +
                // 2 must be passable, and landing at y + 1 costs 1 + 0.5 = 1.5.
                if (!p.isPassable(x, y + 1 + h, z)) return;
                if (p.isWalkable(nx, y + h, nz)) {
                    set(out, nx, y + h, nz, dist + JUMP_COST * h);
                    return;
                }
            }
            return;
        }
        // Swimming keeps the height and doubles the distance: a straight swim costs 2.0, a
        // diagonal one about 2.83.
        if (p.canSwimThrough(nx, y, nz)) {
            set(out, nx, y, nz, dist * SWIM_COST);
            return;
        }
        // Open air over no floor: fall until a floor or water, no farther than maxFall.
        for (int ny = y - 1; y - ny <= maxFall; ny--) {
            // Falling 3 blocks straight to a floor gives ny = y - 3 and cost 1 + 3 × 0.25 = 1.75;
            // a maxFall of 0 skips the loop and leaves the move impossible.
            if (p.isWalkable(nx, ny, nz) || p.canSwimThrough(nx, ny, nz)) {
                set(out, nx, ny, nz, dist + FALL_COST * (y - ny));
                return;
            }
            // A cell that blocks the body without offering a landing ends the fall, leaving the
            // cost infinite.
            if (!p.isPassable(nx, ny, nz)) return;
        }
    }

    private static boolean bodyFits(final BlockProbe p, final int x, final int y, final int z) {
        // The body is two cells tall: the feet cell and the one above it.
        return p.isPassable(x, y, z) && p.isPassable(x, y + 1, z);
    }

    private static void set(final MoveResult out, final int x, final int y, final int z, final double cost) {
        out.x = x;
        out.y = y;
        out.z = z;
        out.cost = cost;
    }
}
