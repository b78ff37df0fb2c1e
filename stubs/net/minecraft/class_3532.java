// Stand-in for Minecraft 1.21.11 class_3532 (MathHelper): only the members the mod calls.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    public static int method_15357(double v) {
        int i = (int) v;
        return v < i ? i - 1 : i;
    }

    public static float method_15363(float v, float min, float max) { return v < min ? min : Math.min(v, max); }

    public static float method_15393(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) f -= 360.0F;
        if (f < -180.0F) f += 360.0F;
        return f;
    }
}
