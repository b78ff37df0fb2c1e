package tellarix.panel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1533;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_9209;
import net.minecraft.class_9334;

/**
 * One rectangular <em>screen</em> built from a group of item frames that face
 * the same way, lie in the same plane and touch edge to edge. Each cell records
 * the map id of the item in its frame.
 *
 * <p>{@link #hit} turns an eye ray into a fractional position on the screen, in
 * tile units.
 */
final class PanelScreen {

    /** Largest screen side, in tiles; bigger groups are cropped. */
    static final int MAX_SIDE = 8;

    private static final double SURFACE = 0.0625;

    final class_3218 level;
    final class_2350 facing;
    final class_243 normal;
    /** Unit axis of increasing panel x. */
    final class_243 right;
    /** Unit axis of increasing panel y. */
    final class_243 down;
    /** World point of the top-left corner of cell (0,0), near the frame face. */
    final class_243 origin;
    final int cols;
    final int rows;
    /** Row-major map id of each cell's framed item, {@code null} if none. */
    final class_9209[] tiles;
    /** Entity ids of every item frame that contributed a tile. */
    final Set<Integer> frameIds = new HashSet<>();
    /** Identity of this layout: dimension, plane, corner cell and size. */
    final String key;

    private PanelScreen(class_3218 level, class_2350 facing, class_243 origin,
                        int cols, int rows, class_9209[] tiles, String key) {
        this.level = level;
        this.facing = facing;
        this.normal = vec(facing);
        this.right = rightOf(facing);
        this.down = downOf(facing);
        this.origin = origin;
        this.cols = cols;
        this.rows = rows;
        this.tiles = tiles;
        this.key = key;
    }

    class_243 center() {
        // Origin plus half the width along right and half the height along down.
        return origin.method_1019(right.method_1021(cols / 2.0)).method_1019(down.method_1021(rows / 2.0));
    }

    private static class_243 vec(class_2350 d) {
        return new class_243(d.method_10148(), d.method_10164(), d.method_10165());
    }

    /** Panel-right axis: the clockwise neighbour on walls, +X on floors and
     *  ceilings. */
    static class_243 rightOf(class_2350 d) {
        return d.method_10166().method_10179() ? vec(d.method_10160()) : new class_243(1, 0, 0);
    }

    /** Panel-down axis: world down on walls, a fixed horizontal axis on floors
     *  and ceilings. */
    static class_243 downOf(class_2350 d) {
        return switch (d) {
            case field_11036 -> new class_243(0, 0, 1);
            case field_11033 -> new class_243(0, 0, -1);
            default -> new class_243(0, -1, 0);
        };
    }

    private static int dot(class_2338 p, class_243 v) {
        // Every axis used here has one component of +-1 and the rest 0, so this is one block
        // coordinate, negated for a negative axis; columns and rows therefore grow along right and
        // down.
        return (int) Math.round(p.method_10263() * v.field_1352 + p.method_10264() * v.field_1351
                + p.method_10260() * v.field_1350);
    }

    /**
     * Buckets the frames by facing and plane, lays each plane out on a grid of
     * (column, row) cells, and splits it into edge-connected groups, one screen
     * per group.
     */
    static List<PanelScreen> group(class_3218 level, Iterable<class_1533> frames) {
        Map<String, Map<Long, class_1533>> planes = new HashMap<>();
        for (class_1533 f : frames) {
            class_2350 d = f.method_5735();
            class_2338 bp = class_2338.method_49638(f.method_73189());
            // Facing plus position along the normal: frames in one plane facing the same way share
            // a key, and opposite facings never mix.
            String plane = d.method_10151() + "@" + dot(bp, vec(d));
            int col = dot(bp, rightOf(d));
            int row = dot(bp, downOf(d));
            // A second frame at the same block and facing replaces the first.
            planes.computeIfAbsent(plane, k -> new HashMap<>()).put(cell(col, row), f);
        }
        List<PanelScreen> out = new ArrayList<>();
        for (Map.Entry<String, Map<Long, class_1533>> e : planes.entrySet()) {
            Map<Long, class_1533> cells = e.getValue();
            Set<Long> seen = new HashSet<>();
            for (Long start : cells.keySet()) {
                // Cells already reached from an earlier start are skipped, so each cell joins
                // exactly one group.
                if (!seen.add(start)) continue;
                List<Long> comp = new ArrayList<>();
                ArrayDeque<Long> q = new ArrayDeque<>();
                q.add(start);
                while (!q.isEmpty()) {
                    long c = q.poll();
                    comp.add(c);
                    int cc = col(c), rr = row(c);
                    // Only the four edge neighbours join a group; diagonal contact starts a
                    // separate screen.
                    for (long n : new long[]{cell(cc + 1, rr), cell(cc - 1, rr),
                            cell(cc, rr + 1), cell(cc, rr - 1)})
                        if (cells.containsKey(n) && seen.add(n)) q.add(n);
                }
                // Groups come out in HashMap iteration order, so the order of screens is not
                // fixed.
                out.add(build(level, e.getKey(), cells, comp));
            }
        }
        return out;
    }

    /** Builds a screen over the bounding box of one connected group, cropped to
     *  {@link #MAX_SIDE} tiles per side from its top-left corner; cells without a
     *  frame stay {@code null}. */
    private static PanelScreen build(class_3218 level, String plane,
                                     Map<Long, class_1533> cells, List<Long> comp) {
        int minC = Integer.MAX_VALUE, minR = Integer.MAX_VALUE;
        int maxC = Integer.MIN_VALUE, maxR = Integer.MIN_VALUE;
        for (long c : comp) {
            minC = Math.min(minC, col(c)); maxC = Math.max(maxC, col(c));
            minR = Math.min(minR, row(c)); maxR = Math.max(maxR, row(c));
        }
        // A group 10 cells wide gives cols = 8; cells beyond the crop are dropped below.
        int cols = Math.min(MAX_SIDE, maxC - minC + 1), rows = Math.min(MAX_SIDE, maxR - minR + 1);
        // The start cell is always in the group, and every frame in a plane shares the facing
        // encoded in its key.
        class_1533 any = cells.get(comp.get(0));
        class_2350 d = any.method_5735();
        class_243 n = vec(d);
        class_243 r = rightOf(d), dn = downOf(d);
        // Align on the first frame: its block centre, pulled back toward the
        // supporting block, anchors the grid.
        class_2338 bp0 = class_2338.method_49638(any.method_73189());
        int c0 = dot(bp0, r), r0 = dot(bp0, dn);
        // 0.4375 = 7/16: from the centre of the frame's block back toward the supporting block,
        // leaving the point 1/16 in front of that block's face.
        class_243 centre0 = class_243.method_24953(bp0).method_1020(n.method_1021(0.4375));
        // minC - c0 moves to the corner cell and -0.5 from that cell's centre to its edge: c0 = 5
        // and minC = 3 shift by -2.5 along right.
        class_243 origin = centre0
                .method_1019(r.method_1021(minC - c0 - 0.5))
                .method_1019(dn.method_1021(minR - r0 - 0.5));
        class_9209[] tiles = new class_9209[cols * rows];
        // Any change of dimension, plane, top-left cell or size gives a different key.
        PanelScreen s = new PanelScreen(level, d, origin, cols, rows, tiles, level.method_27983() + "|" + plane
                + "|" + minC + "," + minR + "|" + cols + "x" + rows);
        for (long c : comp) {
            int tc = col(c) - minC, tr = row(c) - minR;
            if (tc < cols && tr < rows) {
                class_1533 f = cells.get(c);
                // null when the framed item carries no map id.
                tiles[tr * cols + tc] = f.method_6940().method_58694(class_9334.field_49646);
                // Only frames inside the crop are recorded.
                s.frameIds.add(f.method_5628());
            }
        }
        return s;
    }

    /** Intersects an eye ray with the screen: {@code {sx, sy, t}} with sx/sy in
     *  tile units along right/down and t the ray distance, or {@code null} on a
     *  miss, beyond {@code maxDist}, or over an empty cell. */
    double[] hit(class_243 eye, class_243 look, double maxDist) {
        double denom = look.method_1026(normal);
        // Rejects rays parallel to the screen or travelling along the normal, so only rays meeting
        // the front face count.
        if (denom > -1.0e-4) return null;
        // Solves (eye + look * t - origin) . normal = 0; t counts lengths of look, so maxDist is
        // in blocks only if look is a unit vector.
        double t = origin.method_1020(eye).method_1026(normal) / denom;
        if (t <= 0 || t > maxDist) return null;
        class_243 h = eye.method_1019(look.method_1021(t)).method_1020(origin);
        double sx = h.method_1026(right), sy = h.method_1026(down);
        // Half-open: sx equal to cols is already off the screen.
        if (sx < 0 || sy < 0 || sx >= cols || sy >= rows) return null;
        // sx and sy are non-negative here, so the int cast floors them to the cell index.
        if (tiles[((int) sy) * cols + (int) sx] == null) return null;
        return new double[] {sx, sy, t};
    }

    private static long cell(int col, int row) {
        // Column in the high 32 bits, row in the low 32; the mask stops a negative row from
        // sign-extending over the column. cell(1, -1) is 0x00000001FFFFFFFF, and col and row give
        // back 1 and -1.
        return ((long) col << 32) | (row & 0xffffffffL);
    }
    private static int col(long c) {
        return (int) (c >> 32);
    }
    private static int row(long c) {
        return (int) c;
    }
}
