// Stand-in for Minecraft 1.21.11 class_2350 (Direction) with its nested class_2351 (Axis),
// class_2352 (AxisDirection) and class_2353 (Type): only the members the mod calls.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public enum class_2350 {
    field_11033("down", 1, -1, class_2351.field_11052, 0, -1, 0),
    field_11036("up", 0, -1, class_2351.field_11052, 0, 1, 0),
    field_11043("north", 3, 2, class_2351.field_11051, 0, 0, -1),
    field_11035("south", 2, 0, class_2351.field_11051, 0, 0, 1),
    field_11039("west", 5, 1, class_2351.field_11048, -1, 0, 0),
    field_11034("east", 4, 3, class_2351.field_11048, 1, 0, 0);

    private final String name;
    private final int opposite;
    private final int horizontal;
    private final class_2351 axis;
    private final int dx, dy, dz;

    class_2350(String name, int opposite, int horizontal, class_2351 axis, int dx, int dy, int dz) {
        this.name = name;
        this.opposite = opposite;
        this.horizontal = horizontal;
        this.axis = axis;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** fromHorizontalDegrees: south at 0, west at 90, north at 180, east at 270. */
    public static class_2350 method_10150(double yaw) {
        return method_10139(class_3532.method_15357(yaw / 90.0 + 0.5) & 3);
    }

    /** fromHorizontalQuarterTurns */
    public static class_2350 method_10139(int index) {
        return switch (Math.floorMod(index, 4)) {
            case 0 -> field_11035;
            case 1 -> field_11039;
            case 2 -> field_11043;
            default -> field_11034;
        };
    }

    /** getFacing: the direction closest to the vector. */
    public static class_2350 method_10142(double x, double y, double z) {
        class_2350 best = field_11043;
        // A zero vector gives down here, the first constant, while the game starts above zero and
        // returns north.
        double bestDot = Double.NEGATIVE_INFINITY;
        for (class_2350 d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) { bestDot = dot; best = d; }
        }
        return best;
    }

    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }

    public class_2350 method_10153() { return values()[opposite]; }

    public class_2351 method_10166() { return axis; }

    public class_2352 method_10171() { return dx + dy + dz > 0 ? class_2352.field_11056 : class_2352.field_11060; }

    /** rotateYClockwise */
    public class_2350 method_10170() {
        if (horizontal < 0) throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        return method_10139(horizontal + 1);
    }

    /** rotateYCounterclockwise */
    public class_2350 method_10160() {
        if (horizontal < 0) throw new IllegalStateException("Unable to get CCW facing of " + this);
        return method_10139(horizontal + 3);
    }

    /** getPositiveHorizontalDegrees */
    public float method_10144() { return (horizontal & 3) * 90.0F; }

    public String method_15434() { return name; }

    /** getId */
    public String method_10151() { return name; }

    @Override public String toString() { return name; }

    public enum class_2351 {
        field_11048("x"), field_11052("y"), field_11051("z");

        private final String name;

        class_2351(String name) { this.name = name; }

        public boolean method_10179() { return this != field_11052; }

        public String method_15434() { return name; }

        /** choose: the coordinate on this axis. */
        public double method_10172(double x, double y, double z) {
            return this == field_11048 ? x : this == field_11052 ? y : z;
        }
    }

    /** POSITIVE, NEGATIVE */
    public enum class_2352 { field_11056, field_11060 }

    /** HORIZONTAL: the four sides. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062;

        @Override public Iterator<class_2350> iterator() {
            return List.of(field_11043, field_11034, field_11035, field_11039).iterator();
        }
    }
}
