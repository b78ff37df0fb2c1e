package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3959;

/**
 * Whether a target has open sky above them and is not walled in, which decides if a dive onto them
 * is possible.
 */
final class DiveCover {
    /** The roof check: there must be this much sky above the target. */
    static final double SKY_HEIGHT = 12.0;
    /** Clearance height used for launching. */
    static final double LAUNCH_HEADROOM = 6.0;

    /** Horizontal offset of the corner traces from the centre of the box. */
    private static final double HALF = 0.3;
    /** Reuse one answer for a few ticks per target. */
    private static final int CACHE_TICKS = 5;

    private int cachedAt = Integer.MIN_VALUE;
    private int cachedId = Integer.MIN_VALUE;
    private boolean cached;

    /** {@link #reachable(class_1309)} this tick, answered from cache for a few ticks per target. */
    boolean reachable(class_1309 target, int now) {
        // Only one target is remembered, so switching targets recomputes. The answer is reused for
        // ticks cachedAt to cachedAt + 4. The now >= cachedAt check stops a tick counter that went
        // backwards from reusing an old answer.
        if (target.method_5628() == cachedId && now - cachedAt < CACHE_TICKS && now >= cachedAt)
            return cached;
        cachedId = target.method_5628();
        cachedAt = now;
        // Stores the fresh answer and returns it in one step.
        return cached = reachable(target);
    }

    /** True if the target is not dug in and has {@link #SKY_HEIGHT} of open sky above. */
    static boolean reachable(class_1309 target) {
        // The four-block wall check runs first, so the five raycasts are skipped when the target
        // is dug in.
        return !dugIn(target) && openAbove(target, SKY_HEIGHT);
    }

    /**
     * True if nothing blocks a trace of {@code height} upward from the top of the entity's box, checked
     * from its centre and from four points around it.
     */
    static boolean openAbove(class_1309 entity, double height) {
        class_1937 level = entity.method_73183();
        class_238 box = entity.method_5829();
        double cx = (box.field_1323 + box.field_1320) / 2.0;
        double cz = (box.field_1321 + box.field_1324) / 2.0;
        // Starts 0.05 above the box top so a trace never begins on the surface the head touches.
        double y0 = box.field_1325 + 0.05;
        // The centre plus four diagonal points 0.3 out. On a 0.6-wide box these sit on its
        // corners.
        double[][] offs = {{0, 0}, {HALF, HALF}, {HALF, -HALF}, {-HALF, HALF}, {-HALF, -HALF}};
        for (double[] o : offs) {
            class_243 from = new class_243(cx + o[0], y0, cz + o[1]);
            class_243 to = from.method_1031(0, height, 0);
            // Any result other than a miss counts as a roof, so one blocked trace out of five
            // makes the target unreachable.
            if (level.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, entity)).method_17783()
                    != class_239.class_240.field_1333)
                return false;
        }
        return true;
    }

    /**
     * True if at least three of the four horizontal neighbours of the target's eye block have a
     * collision shape.
     */
    static boolean dugIn(class_1309 target) {
        class_1937 level = target.method_73183();
        class_2338 eye = class_2338.method_49638(target.method_33571());
        int walls = 0;
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            class_2338 neighbor = eye.method_10093(dir);
            // Any non-empty collision shape counts as a wall, partial blocks included.
            if (!level.method_8320(neighbor).method_26220(level, neighbor).method_1110())
                walls++;
        }
        // Three of four, so a target with one open side still counts as dug in.
        return walls >= 3;
    }
}
