// Stand-in for Minecraft 1.21.11 class_259 (VoxelShapes): only the members the mod calls.
package net.minecraft;

import java.util.List;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private class_259() {}

    public static class_265 method_1073() { return EMPTY; }

    public static class_265 method_1077() { return FULL_CUBE; }

    public static class_265 method_1078(class_238 box) { return new class_265(List.of(box)); }

    /** cuboid from block-local coordinates */
    public static class_265 method_1081(double x1, double y1, double z1, double x2, double y2, double z2) {
        return method_1078(new class_238(x1, y1, z1, x2, y2, z2));
    }

    /**
     * matchesAnywhere: whether the function holds at some point inside both shapes, checked box
     * against box (the mod only passes AND).
     */
    public static boolean method_1074(class_265 a, class_265 b, class_247 function) {
        // The function is only asked about (true, true), so OR or ONLY_FIRST misses points inside
        // just one shape, unlike Minecraft.
        for (class_238 x : a.boxes)
            for (class_238 y : b.boxes)
                if (x.method_994(y) && function.apply(true, true)) return true;
        return false;
    }
}
