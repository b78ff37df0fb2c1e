// Stand-in for Minecraft 1.21.11 class_265 (VoxelShape): a shape kept as a list of boxes.
// Only the members the mod calls.
package net.minecraft;

import java.util.List;

public class class_265 {
    final List<class_238> boxes;

    /**
     * Boxes are kept as given and never merged, unlike Minecraft's voxel shapes, so one space can
     * be held by different box lists.
     */
    class_265(List<class_238> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean method_1110() { return boxes.isEmpty(); }

    /** getMax along an axis (negative infinity when empty). */
    public double method_1105(class_2350.class_2351 axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (class_238 b : boxes) max = Math.max(max, axis.method_10172(b.field_1320, b.field_1325, b.field_1324));
        return max;
    }

    /** Moved by a block position. */
    public class_265 method_66507(class_2338 pos) {
        return new class_265(boxes.stream().map(b -> b.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260())).toList());
    }

    /** raycast: the first point where the segment from start to end enters this shape placed at pos, or null. */
    public class_3965 method_1092(class_243 start, class_243 end, class_2338 pos) {
        class_3965 best = null;
        double bestT = Double.MAX_VALUE;
        for (class_238 local : boxes) {
            class_238 b = local.method_989(pos.method_10263(), pos.method_10264(), pos.method_10260());
            double[] lo = {b.field_1323, b.field_1322, b.field_1321}, hi = {b.field_1320, b.field_1325, b.field_1324};
            double[] s = {start.field_1352, start.field_1351, start.field_1350}, e = {end.field_1352, end.field_1351, end.field_1350};
            // A segment of zero length still hits when its start lies inside a box, whereas
            // Minecraft's raycast returns null for a nearly zero-length segment.
            double tMin = 0, tMax = 1;
            int axis = -1;
            boolean inside = true;
            for (int i = 0; i < 3 && tMin <= tMax; i++) {
                double d = e[i] - s[i];
                if (s[i] < lo[i] || s[i] > hi[i]) inside = false;
                if (Math.abs(d) < 1.0E-12) {
                    if (s[i] < lo[i] || s[i] > hi[i]) tMin = 2;
                    continue;
                }
                double t1 = (lo[i] - s[i]) / d, t2 = (hi[i] - s[i]) / d;
                if (t1 > t2) { double t = t1; t1 = t2; t2 = t; }
                if (t1 > tMin) { tMin = t1; axis = i; }
                tMax = Math.min(tMax, t2);
            }
            if (tMin > tMax || tMin >= bestT) continue;
            class_2350 side;
            if (axis < 0) side = class_2350.method_10142(s[0] - e[0], s[1] - e[1], s[2] - e[2]);
            else {
                double d = e[axis] - s[axis];
                side = switch (axis) {
                    case 0 -> d > 0 ? class_2350.field_11039 : class_2350.field_11034;
                    case 1 -> d > 0 ? class_2350.field_11033 : class_2350.field_11036;
                    default -> d > 0 ? class_2350.field_11043 : class_2350.field_11035;
                };
            }
            bestT = tMin;
            best = new class_3965(start.method_1019(end.method_1020(start).method_1021(tMin)), side, pos, inside);
        }
        return best;
    }
}
