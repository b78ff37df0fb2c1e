package tellarix.bot.ai;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Leads a target for a dive: tracks its horizontal velocity from the positions it actually moves
 * through, smoothed over ticks, and predicts where it will be when a fall ends.
 */
final class DiveLead {
    /** Horizontal speed above which a grounded target counts as moving. */
    static final double MOVING_SPEED = 0.06;

    /** Longest lead, in ticks, that the tracked velocity is extrapolated over. */
    private static final int MAX_LEAD_TICKS = 20;

    /** How much of the tracked velocity to lead with. */
    private static final double LEAD_TRUST = 0.85;

    private UUID id;
    private class_243 last;
    private long lastTick;
    private class_243 vel = class_243.field_1353;

    /**
     * Updates the velocity estimate for the target (at most once per world tick) and returns it.
     * A new target resets the estimate to zero.
     */
    class_243 track(class_1309 target) {
        long now = target.method_73183().method_75260();
        class_243 pos = target.method_73189();
        // A different target, or the first call after reset, restarts the estimate at zero.
        if (!target.method_5667().equals(id) || last == null) {
            id = target.method_5667();
            last = pos;
            lastTick = now;
            vel = class_243.field_1353;
            return vel;
        }
        // Repeated calls in the same world tick return the stored estimate without smoothing
        // again.
        if (now != lastTick) {
            // The gap is at least 1, and the step is the average per tick. For example, 3 blocks
            // over 2 ticks gives 1.5 blocks per tick.
            long gap = Math.max(1, now - lastTick);
            class_243 step = pos.method_1020(last).method_1021(1.0 / gap);
            // A jump this large is a teleport or a respawn, not a run: read it as stationary.
            if (step.method_1027() > 36.0) step = class_243.field_1353;
            // Exponential smoothing: 45% old plus 55% new. For example, an old x of 0.2 and a step
            // of 0.4 give 0.31.
            vel = vel.method_1021(0.45).method_1019(step.method_1021(0.55));
            last = pos;
            lastTick = now;
        }
        return vel;
    }

    /** Whether the target is airborne or moving horizontally faster than {@link #MOVING_SPEED}. */
    boolean moving(class_1309 target) {
        class_243 v = track(target);
        // Airborne counts as moving whatever the velocity. The track call still runs first so the
        // estimate stays current.
        if (!target.method_24828()) return true;
        return Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350) > MOVING_SPEED;
    }

    /** Where the target will be after the given number of ticks, not where it is. */
    class_243 lead(class_1309 target, int ticks) {
        class_243 v = track(target);
        // Ticks are clamped to 0..20, then scaled by 0.85, so the lead is at most 17 ticks of
        // travel. For example, 0.3 blocks per tick over 10 ticks leads by 2.55 blocks. Y stays at
        // the current height.
        double k = Math.min(Math.max(ticks, 0), MAX_LEAD_TICKS) * LEAD_TRUST;
        return new class_243(target.method_23317() + v.field_1352 * k,
                target.method_23318(),
                target.method_23321() + v.field_1350 * k);
    }

    /**
     * Ticks a fall of this height takes starting with vertical velocity {@code vy}, under gravity and
     * air drag, capped at 60.
     */
    static int ticksToDrop(double height, double vy) {
        if (height <= 0) return 0;
        // vy is positive upward and y goes negative while falling. For example, a height of 1 from
        // vy 0 returns 5, since y first passes -1 at about -1.15.
        double v = vy, y = 0;
        for (int t = 1; t <= 60; t++) {
            // Gravity, then air drag.
            v = (v - 0.08) * 0.98;
            y += v;
            if (-y >= height) return t;
        }
        return 60;
    }

    void reset() {
        // lastTick is left as it is; with last null, the next track call re-initialises
        // everything.
        id = null;
        last = null;
        vel = class_243.field_1353;
    }
}
