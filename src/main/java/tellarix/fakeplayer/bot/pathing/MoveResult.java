/*
 * Mutable out value that Moves.apply fills; PathFinder reuses one instance for every move it tries
 * and resets it before each.
 */
package tellarix.fakeplayer.bot.pathing;

/** Where one move ends and what it costs; an infinite cost means the move cannot be made. */
public final class MoveResult {
    public int x;
    public int y;
    public int z;
    public double cost = Double.POSITIVE_INFINITY;

    /**
     * Needed because apply writes nothing when a move is impossible.
     */
    public void reset() {
        x = 0;
        y = 0;
        z = 0;
        cost = Double.POSITIVE_INFINITY;
    }
}
