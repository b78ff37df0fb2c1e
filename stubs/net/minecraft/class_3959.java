// Stand-in for Minecraft 1.21.11 class_3959 (RaycastContext) with its nested class_3960 (ShapeType)
// and class_242 (FluidHandling): only the members the mod calls.
package net.minecraft;

public class class_3959 {
    private final class_243 start;
    private final class_243 end;
    private final class_3726 context;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start;
        this.end = end;
        this.context = entity == null ? class_3726.method_16194() : class_3726.method_16195(entity);
    }

    public class_243 method_17750() { return start; }

    public class_243 method_17747() { return end; }

    /** The block's shape the ray can hit: its collision shape. */
    public class_265 method_17748(class_2680 state, class_1922 world, class_2338 pos) {
        return context.method_62878(state, world, pos);
    }

    /** COLLIDER */
    public enum class_3960 { field_17558 }

    /** NONE: the ray passes through fluids. */
    public enum class_242 { field_1348 }
}
