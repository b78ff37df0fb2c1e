package tellarix.bot.ai;

import net.minecraft.class_243;

/**
 * Formation slots for followers of a leader.
 *
 * <p>Each slot index maps to a planar (back, right) offset from the leader, which is then
 * turned into a world position using the leader's position and facing.</p>
 */
public final class FollowFormation {

    public enum Type {
        /** No formation: every slot is the leader's own position. */
        NONE,
        /** Single file behind the leader. */
        COLUMN,
        /** Line abreast parallel to the leader. */
        LINE,
        /** Loose infantry rows: three across by default. */
        ROWS,
        /** V/triangle formation behind the leader. */
        TRIANGLE,
        /** Square grid behind the leader (same shape as {@link #ROWS}). */
        GRID,
        /** Centred square: leader stands in the middle. */
        SQUARE,
        /** Single ring around the leader. */
        CIRCLE,
        /** Hexagonal (honeycomb) packing around the leader's centre. */
        HEXAGON,
        /** Shield wall: ranks abreast, the first level with the leader. */
        WALL
    }

    /** True for formations placed around the leader's own position rather than trailing
     *  behind it. */
    public static boolean isCentred(Type t) {
        return t == Type.SQUARE || t == Type.CIRCLE
            || t == Type.HEXAGON || t == Type.WALL;
    }

    /** True for formations whose slots are fixed to the WORLD axes rather than the
     *  leader's facing. Ranks (line, wedge, wall) stay facing-relative. */
    public static boolean worldAligned(Type t) {
        return t == Type.SQUARE || t == Type.CIRCLE || t == Type.HEXAGON;
    }

    /**
     * Matching ignores case; null and any unrecognised name give NONE, so a misspelt name turns
     * the formation off rather than failing.
     */
    public static Type fromString(String s) {
        if (s == null) return Type.NONE;
        return switch (s.toLowerCase()) {
            case "line", "abreast", "horizontal" -> Type.LINE;
            case "rows", "row" -> Type.ROWS;
            case "column", "col", "file", "vertical", "line-vertical" -> Type.COLUMN;
            case "triangle", "wedge", "v", "arrow" -> Type.TRIANGLE;
            case "grid" -> Type.GRID;
            case "square", "box" -> Type.SQUARE;
            case "circle", "ring", "round", "surround" -> Type.CIRCLE;
            case "hexagon", "hex", "hexagonal" -> Type.HEXAGON;
            case "wall", "shieldwall", "shield_wall", "phalanx" -> Type.WALL;
            default -> Type.NONE;
        };
    }

    /**
     * Lists one canonical spelling per type and leaves out "none"; each entry maps back to its own
     * type through fromString.
     */
    public static String[] names() {
        return new String[] { "column", "line", "rows", "triangle", "grid",
                              "square", "circle", "hexagon", "wall" };
    }

    /** Default number of slots per row for rows and grid. */
    public static final int DEFAULT_ROW_WIDTH = 3;

    /** Default spacing between slots in blocks. */
    public static final double SPACING = 2.0;

    /** Default formation size for square, circle and wall. */
    public static final int DEFAULT_SIZE = 6;

    private FollowFormation() {}

    /** Local (back,right) offset for slot {@code i} among {@code n} squad members. */
    public static double[] localOffset(Type type, int i, int n, int rowWidth) {
        return localOffset(type, i, n, rowWidth, SPACING);
    }

    /** Local offset with an explicit slot {@code spacing}. */
    public static double[] localOffset(Type type, int i, int n, int rowWidth, double spacing) {
        // A non-positive spacing or row width falls back to the default, so a zero setting never
        // collapses every slot onto one spot.
        double s = spacing > 0 ? spacing : SPACING;
        int width = rowWidth > 0 ? rowWidth : DEFAULT_ROW_WIDTH;
        return switch (type) {
            case NONE -> new double[]{0.0, 0.0};
            // Slot 0 sits one spacing behind the leader, never on them: with s = 2, slots 0, 1 and
            // 2 are 2, 4 and 6 blocks back.
            case COLUMN -> new double[]{s * (i + 1), 0.0};
            // Line abreast, parallel to the leader: every bot shares the leader's distance
            // back and takes a lateral slot centred on the leader.
            case LINE -> new double[]{ s, (i - (n - 1) / 2.0) * s };
            // Rows and Grid are the same formation shape: loose rows, filled front to back.
            case ROWS, GRID -> {
                int rows = (n + width - 1) / width;
                int r = i / width;
                int c = i % width;
                // Only the last row can be short, and it is centred on its own count. With n = 7
                // and width 3, slot 6 is alone in row 2 at lateral 0, 6 blocks back at s = 2.
                int rowCount = Math.min(width, n - r * width);
                double back = s * (r + 1);
                double lateral = (c - (rowCount - 1) / 2.0) * s;
                yield new double[]{ back, lateral };
            }
            case TRIANGLE -> {
                // V behind the leader: fill triangular rows from apex outward.
                int r = 0;                         // row 0 = apex
                int start = 0;
                // Row r holds r + 1 slots and start is the index of its first slot, so rows begin
                // at 0, 1, 3, 6 and 10. For i = 4 this gives row 2, position 1: dead centre, 3
                // spacings back.
                while (start + (r + 1) <= i) { start += r + 1; r++; }
                int posInRow = i - start;
                int rowCount = r + 1;
                double back = s * (r + 1);
                double lateral = (posInRow - (rowCount - 1) / 2.0) * s;
                yield new double[]{ back, lateral };
            }
            // Square, circle and wall read the row width as their size, and default to 6 rather
            // than 3 when it is unset.
            case SQUARE -> squareOffset(i, size(rowWidth), s);
            case CIRCLE -> circleOffset(i, n, size(rowWidth), s);
            case HEXAGON -> hexOffset(i, s);
            case WALL -> {
                // Several ranks so it reads as a wall, each rank parallel to the leader's line.
                int wide = size(rowWidth);
                int r = i / wide;
                int c = i % wide;
                int rowCount = Math.min(wide, n - r * wide);
                // Rank 0 has back 0, so the first rank stands level with the leader; each later
                // rank steps back one spacing, and a short last rank is centred as in rows.
                yield new double[]{ s * r, (c - (rowCount - 1) / 2.0) * s };
            }
        };
    }

    /** Presets use the tactical row-width knob as “formation size”: radius, edge, or wall width. */
    private static int size(int rowWidth) {
        return rowWidth > 0 ? rowWidth : DEFAULT_SIZE;
    }

    /** Concentric square rings centred on the leader, filled from the outer ring inward. */
    private static double[] squareOffset(int i, int size, double s) {
        int sq = Math.max(1, size);
        int seen = 0;
        // Ring k has side size - 2k and holds its perimeter of 4·side - 4 cells; an odd size ends
        // in a one-cell centre ring. Size 3 gives 8 outer cells, then the centre, for 9 in all.
        for (int k = 0; k * 2 < sq; k++) {
            int side = sq - 2 * k;
            int cells = side <= 1 ? 1 : 4 * side - 4;
            if (i < seen + cells) {
                int j = i - seen;
                int row;
                int col;
                // Each ring is walked clockwise from its top-left corner. The right, bottom and
                // left runs skip corners already taken, so the four runs add up to 4·side - 4.
                if (side <= 1) { row = k; col = k; }
                else if (j < side) { row = k; col = k + j; }                                  // top edge, W to E
                else if (j < side + (side - 1)) { row = k + 1 + (j - side); col = k + side - 1; } // right edge
                else if (j < side + 2 * (side - 1)) {                                        // bottom edge, E to W
                    int t = j - (side + side - 1); row = k + side - 1; col = k + side - 2 - t;
                } else {                                                                     // left edge, S to N
                    int t = j - (side + 2 * (side - 1)); row = k + side - 2 - t; col = k;
                }
                // For an even size the centre falls between cells, so no slot lands exactly on the
                // leader.
                double centre = (sq - 1) / 2.0;
                // (0,0) is the leader's spot = the square's centre.
                return new double[]{ (row - centre) * s, (col - centre) * s };
            }
            seen += cells;
        }
        // Any index of size² or more falls back to the leader's own position.
        return new double[]{0, 0};
    }

    /** Single ring around the leader. */
    private static double[] circleOffset(int i, int n, int size, double s) {
        int count = Math.max(1, n);
        // The base radius is (size - 1)·s/2, widened so neighbouring slots stay at least s apart
        // along the chord 2r·sin(π/count). With s = 2 and size 6 the base is 5; at 20 members it
        // grows to about 6.4.
        double radius = Math.max(1, size - 1) * s / 2.0;
        if (count > 1) radius = Math.max(radius, s / (2.0 * Math.sin(Math.PI / count)));
        // Slot 0 lies along the back axis. i is expected to be below n, since i = n wraps back
        // onto slot 0.
        double angle = 2.0 * Math.PI * i / count;
        return new double[]{ Math.cos(angle) * radius, Math.sin(angle) * radius };
    }

    /** Hexagonal rings around the leader. Slot 0 is the centre cell. */
    private static double[] hexOffset(int i, double s) {
        if (i == 0) return new double[]{0, 0};
        int idx = i - 1;
        int seen = 0;
        // Ring r holds 6r cells. The cap of 63 rings covers 12097 slots counting the centre; any
        // index beyond that returns the centre.
        for (int r = 1; r < 64; r++) {
            int cells = 6 * r;
            if (idx < seen + cells) {
                int j = idx - seen;
                int edge = j / r;
                int step = j % r;
                double radius = r * s;
                double a0 = Math.toRadians(60.0 * edge);
                double a1 = Math.toRadians(60.0 * (edge + 1));
                double x0 = Math.cos(a0) * radius;
                double z0 = Math.sin(a0) * radius;
                double x1 = Math.cos(a1) * radius;
                double z1 = Math.sin(a1) * radius;
                double t = (double) step / r;
                // Ring r is drawn as six straight edges between corners 60° apart, each split into
                // r steps, so neighbours on a ring sit s apart. For i = 8 this gives ring 2, edge
                // 0, halfway from (2s, 0) to (s, 1.73s), which is (1.5s, 0.87s).
                return new double[]{ x0 + (x1 - x0) * t, z0 + (z1 - z0) * t };
            }
            seen += cells;
        }
        return new double[]{0, 0};
    }

    /** True for formations that hold a slot at their centre; when the leader occupies it,
     *  every bot moves to the next index. */
    public static boolean reservesCentre(Type t) { return t == Type.HEXAGON; }

    /**
     * World-space position for one slot.
     *
     * @param shiftPastPlayer leave the slot the player is standing in free
     *        (see {@link #reservesCentre})
     */
    public static class_243 slotWorld(Type type, int i, int n, int rowWidth,
                                      class_243 leaderPos, float leaderYawDeg,
                                      boolean shiftPastPlayer) {
        // Hexagon slot 0 is its centre, where the leader stands. Shifting every index up by one
        // leaves that slot free, and n grows to match.
        if (shiftPastPlayer && reservesCentre(type)) { i++; n++; }
        return slotWorld(type, i, n, rowWidth, leaderPos, leaderYawDeg);
    }

    public static class_243 slotWorldSpacedCentred(Type type, int i, int n, int rowWidth,
                                                   class_243 leaderPos, float leaderYawDeg, boolean shiftPastPlayer, double spacing) {
        if (shiftPastPlayer && reservesCentre(type)) { i++; n++; }
        return slotWorldSpaced(type, i, n, rowWidth, leaderPos, leaderYawDeg, spacing);
    }

    public static class_243 slotWorld(Type type, int i, int n, int rowWidth,
                                      class_243 leaderPos, float leaderYawDeg) {
        return slotWorldSpaced(type, i, n, rowWidth, leaderPos, leaderYawDeg, SPACING);
    }

    /** World-space slot position with an explicit slot {@code spacing}. */
    public static class_243 slotWorldSpaced(Type type, int i, int n, int rowWidth,
                                            class_243 leaderPos, float leaderYawDeg, double spacing) {
        // NONE returns the leader's position object itself.
        if (type == Type.NONE) return leaderPos;
        // n is clamped to at least 1 so the ring and centring maths always have a member count.
        double[] off = localOffset(type, i, Math.max(1, n), rowWidth, spacing);
        double back = off[0];
        double side = off[1];
        double yaw = Math.toRadians(leaderYawDeg);
        // Leader forward = (-sin yaw, cos yaw). Straight back = -forward. Right = (cos yaw, sin yaw).
        double fx = -Math.sin(yaw);
        // For example, at yaw 0 a slot with back 2 and side 1 lands at x + 1, z - 2. Height is
        // always the leader's own.
        double fz = Math.cos(yaw);
        double rx = Math.cos(yaw);
        double rz =  Math.sin(yaw);
        double x = leaderPos.field_1352 - fx * back + rx * side;
        double z = leaderPos.field_1350 - fz * back + rz * side;
        return new class_243(x, leaderPos.field_1351, z);
    }
}
