/*
 * Searches for a walking route with A*: nodes are ordered by cost so far plus heuristic, and each
 * expansion tries all eight Moves through one BlockProbe held open for the whole search. A map
 * from packed cell key to the cheapest node seen prunes worse routes. Superseded queue entries are
 * left in place and skipped when polled. Reaching the goal cell returns its trace at once;
 * otherwise the expanded node with the smallest heuristic is the fallback end.
 */
package tellarix.fakeplayer.bot.pathing;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

/**
 * Budgeted A* over {@link Moves}. The path runs from the start cell to the cell that holds the
 * goal; when the budget runs out first, it runs to the explored cell nearest the goal.
 */
public final class PathFinder {
    private PathFinder() {}

    /**
     * One search state: parent links lead back to the start, g is the summed move cost, and h is
     * the heuristic to the goal, both fixed when the node is built.
     */
    private static final class Node {
        final int x, y, z;
        final Node parent;
        final double g, h;

        Node(final int x, final int y, final int z, final Node parent, final double g, final double h) {
            this.x = x; this.y = y; this.z = z; this.parent = parent; this.g = g; this.h = h;
        }
    }

    /**
     * The cells to walk through, start first, or null when no cell closer to the goal than the
     * start can be reached. Budget is the most cells expanded; bot (may be null) sets how high
     * it can jump and how far it may fall.
     */
    public static List<class_2338> findPath(final class_1937 level, final class_2338 start, final class_243 goal,
                                            final PathSettings settings, final class_3222 bot, final int budget) {
        final int maxJump = 1;
        // A null bot may fall 3 blocks, game mode field_9220 allows 256, and otherwise the bot's
        // field_49079 attribute is truncated to an int, so 3.9 becomes 3.
        final int maxFall = bot == null ? 3
                : bot.field_13974.method_14257() == class_1934.field_9220 ? 256 : (int) bot.method_45325(class_5134.field_49079);
        final class_2338 goalCell = class_2338.method_49638(goal);
        final PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Double.compare(a.g + a.h, b.g + b.h));
        // Holds the cheapest node found for each packed cell; a node is current only while it is
        // the value stored here.
        final Long2ObjectOpenHashMap<Node> best = new Long2ObjectOpenHashMap<>();
        final Node first = new Node(start.method_10263(), start.method_10264(), start.method_10260(), null, 0.0,
                heuristic(start.method_10263(), start.method_10264(), start.method_10260(), goal));
        open.add(first);
        best.put(key(first.x, first.y, first.z), first);
        Node nearest = first;
        final MoveResult out = new MoveResult();
        final Moves[] moves = Moves.values();
        // try-with-resources closes the probe on every exit, including the early return at the
        // goal.
        try (BlockProbe probe = BlockProbe.open(level, settings)) {
            // The budget counts polls, stale ones included, so a budget of 0 expands nothing and
            // ends in the null result.
            for (int expanded = 0; !open.isEmpty() && expanded < budget; expanded++) {
                final Node n = open.poll();
                // A stale queue entry: a cheaper way to this cell was found after it was queued.
                if (best.get(key(n.x, n.y, n.z)) != n) continue;
                if (n.x == goalCell.method_10263() && n.y == goalCell.method_10264() && n.z == goalCell.method_10260()) {
                    // The goal is tested when polled rather than when generated, so cheaper
                    // entries still in the queue are tried before it.
                    return trace(n);
                }
                // Only expanded nodes can become the fallback, and only a strictly smaller h
                // replaces it, so the first one expanded wins a tie.
                if (n.h < nearest.h) nearest = n;
                for (final Moves m : moves) {
                    out.reset();
                    m.apply(probe, n.x, n.y, n.z, maxJump, maxFall, out);
                    if (out.cost >= Double.POSITIVE_INFINITY) continue;
                    final long key = key(out.x, out.y, out.z);
                    final double g = n.g + out.cost;
                    final Node old = best.get(key);
                    // An equal cost keeps the existing node, so a route no cheaper than a known
                    // one is never queued.
                    if (old != null && old.g <= g) continue;
                    final Node next = new Node(out.x, out.y, out.z, n, g, heuristic(out.x, out.y, out.z, goal));
                    best.put(key, next);
                    open.add(next);
                }
            }
        }
        // Returns null when no expanded node came closer than the start, even if other cells were
        // reachable.
        return nearest == first ? null : trace(nearest);
    }

    private static long key(final int x, final int y, final int z) {
        // Packs x and z into 26 bits each and y into 12, masking two's-complement values so
        // negatives fit; x = -1 puts 0x3FFFFFF in the top bits. Keys stay distinct for x and z in
        // -2^25 to 2^25 - 1 and y within any 4096-value span.
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | (y & 0xFFFL);
    }

    /** Horizontal distance plus the height difference: never more than the cheapest real cost. */
    private static double heuristic(final int x, final int y, final int z, final class_243 goal) {
        // Height is weighted by FALL_COST, the cheapest per-block rate in Moves: a cell 4 above
        // the goal's floor and 3 away horizontally scores 3 + 4 × 0.25 = 4.0.
        return closestHDistToBlock(x, z, goal) + Math.abs(y - Math.floor(goal.field_1351)) * Moves.FALL_COST;
    }

    private static List<class_2338> trace(Node n) {
        final List<class_2338> path = new ArrayList<>();
        // Walks parent links from the end back to the start, then reverses so the start comes
        // first.
        for (; n != null; n = n.parent) path.add(new class_2338(n.x, n.y, n.z));
        Collections.reverse(path);
        return path;
    }

    /** Horizontal distance from p to the nearest point of the block's column (0 inside it). */
    public static double closestHDistToBlock(final class_2338 block, final class_243 p) {
        return closestHDistToBlock(block.method_10263(), block.method_10260(), p);
    }

    private static double closestHDistToBlock(final int x, final int z, final class_243 p) {
        // Gap along x from p to the span [x, x + 1], zero when p lies within it; x = 5 with p.x =
        // 7.25 gives 1.25.
        final double dx = Math.max(0.0, Math.max(x - p.field_1352, p.field_1352 - (x + 1)));
        final double dz = Math.max(0.0, Math.max(z - p.field_1350, p.field_1350 - (z + 1)));
        return Math.sqrt(dx * dx + dz * dz);
    }
}
