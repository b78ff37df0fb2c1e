/*
 * Converts between positions and look angles and keeps turns continuous. getAngles gives absolute
 * angles, wrapDegrees folds any angle into one turn, and smoothYawToward uses the fold to pick the
 * short way round before limiting the step.
 */
package tellarix.util;

/**
 * Look-angle maths for bots, in the game's convention: yaw 0 faces +z, 90 faces -x, and
 * negative pitch looks up.
 */
public final class BotMath {
    private BotMath() {}

    /** {yaw, pitch} in degrees for looking from the first point at the second. */
    public static float[] getAngles(final double x1, final double y1, final double z1,
                                    final double x2, final double y2, final double z2) {
        final double dx = x2 - x1, dy = y2 - y1, dz = z2 - z1;
        final double horiz = Math.sqrt(dx * dx + dz * dz);
        // atan2(-dx, dz) puts +z at 0: a target at +x (dx 1, dz 0) gives -90, and one at -x gives
        // 90.
        final float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Negated so that up is negative: dy 1 over a horizontal distance of 1 gives -45; straight
        // above (horiz 0) gives -90.
        final float pitch = (float) -Math.toDegrees(Math.atan2(dy, horiz));
        return new float[] {yaw, pitch};
    }

    /** The same angle in (-180, 180]. */
    public static float wrapDegrees(final float degrees) {
        // Java's % keeps the dividend's sign, so -370 becomes -10 and 540 becomes 180, which the
        // checks below leave as is.
        float d = degrees % 360.0F;
        if (d > 180.0F) d -= 360.0F;
        // -180 maps to 180, so the range excludes -180.
        if (d <= -180.0F) d += 360.0F;
        return d;
    }

    /**
     * Turns from current toward target the short way round, by at most maxStep degrees. The
     * result is not wrapped, so it stays continuous with current.
     */
    public static float smoothYawToward(final float current, final float target, final float maxStep) {
        // Current 170, target -170: the raw difference -340 wraps to 20, so with maxStep 5 the
        // result is 175. From 178 the same call gives 183, which is not wrapped.
        final float delta = wrapDegrees(target - current);
        return current + Math.max(-maxStep, Math.min(maxStep, delta));
    }
}
