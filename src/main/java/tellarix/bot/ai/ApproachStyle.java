/*
 * Holds per-target approach state that tick updates from the distance, the strafe angle and
 * whether the target moves; goal, paused, shouldSprint and shouldHop then read that state. The
 * side and the one-pause-per-approach flag reset only while the bot is beyond CURVE_FROM, so an
 * approach keeps its side until the bot is that far out again.
 */
package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1309;
import net.minecraft.class_243;

/**
 * Shapes the opening approach toward a target: the bot curves in from one side instead of running
 * straight down the target's line, walks (rather than sprints) through the spacing band just
 * outside reach, and may hold a short standoff there while the target stands still, to bait the
 * first swing.
 */
final class ApproachStyle {
    /** Further than this the bot runs straight in; a new approach starts when it gets this far. */
    private static final double CURVE_FROM = 12.0;
    /** Inside this the goal is the target itself. */
    private static final double DIRECT_AT = 4.0;
    /** Radius around the target of the curved goal. */
    private static final double CURVE_RADIUS = 3.0;
    /** The spacing band: the bot walks inside it and may pause in it. */
    private static final double BAND_MIN = 3.6;
    private static final double BAND_MAX = 5.5;
    /** Standoff length in ticks, rolled between these. */
    private static final int PAUSE_MIN = 4;
    private static final int PAUSE_MAX = 12;
    /** Bunny hops only beyond this distance. */
    private static final double HOP_FROM = 8.0;

    private final Random rng = new Random();
    /**
     * +1 or -1, the direction goal rotates in; rolled afresh on every tick the bot is beyond
     * CURVE_FROM.
     */
    private int side = 1;
    /**
     * Limits each approach to at most one standoff.
     */
    private boolean pausedThisApproach = false;
    private int pauseLeft = 0;
    /** How far round the target the goal sits, from the strafe angle. */
    private double curveDeg = 45.0;

    void tick(double dist, double strafeAngle, boolean targetMoving) {
        // Twice the strafe angle, at most 60°: a 30° strafe curves in from 60° off the line.
        curveDeg = Math.max(0.0, Math.min(60.0, strafeAngle * 2.0));
        if (dist > CURVE_FROM) {
            // Far away: the next approach picks a fresh side and may pause again.
            pausedThisApproach = false;
            pauseLeft = 0;
            side = rng.nextBoolean() ? 1 : -1;
            return;
        }
        // A moving target ends the standoff at once.
        if (targetMoving) pauseLeft = 0;
        else if (pauseLeft > 0) pauseLeft--;
        // With dist 4.0 and a still target this starts a pause of 4 to 12 ticks (4 + nextInt(9));
        // entering the band again on the same approach does not pause again.
        if (!pausedThisApproach && !targetMoving && dist >= BAND_MIN && dist <= BAND_MAX) {
            pausedThisApproach = true;
            pauseLeft = PAUSE_MIN + rng.nextInt(PAUSE_MAX - PAUSE_MIN + 1);
        }
    }

    boolean paused() {
        return pauseLeft > 0;
    }

    /** The point to walk to: beside the target on this approach's side, or the target up close. */
    class_243 goal(class_1309 target, class_243 botPos, double dist) {
        class_243 t = target.method_73189();
        if (dist <= DIRECT_AT) return t;
        double dx = botPos.field_1352 - t.field_1352;
        double dz = botPos.field_1350 - t.field_1350;
        double len = Math.sqrt(dx * dx + dz * dz);
        // With the bot horizontally almost on the target, for example right above it, there is no
        // direction to rotate, so the goal is the target itself.
        if (len < 1.0E-3) return t;
        // Rotates the target-to-bot direction by the curve angle to this approach's side.
        double a = Math.toRadians(curveDeg * side);
        // A 2D rotation of (dx, dz) by a, divided by len to make a unit vector. With curveDeg 60
        // and side 1, the goal sits 3 blocks from the target, 60° round from the bot's own
        // bearing.
        double rx = (dx * Math.cos(a) - dz * Math.sin(a)) / len;
        double rz = (dx * Math.sin(a) + dz * Math.cos(a)) / len;
        // The goal keeps the target's height; only the horizontal offset is curved.
        return new class_243(t.field_1352 + rx * CURVE_RADIUS, t.field_1351, t.field_1350 + rz * CURVE_RADIUS);
    }

    /** Sprint except in the spacing band; a wider strafe angle widens the band outward. */
    boolean shouldSprint(double dist, double strafeAngle) {
        // A 30° strafe adds one block, so the walking band runs from 3.6 to 6.5.
        double bandMax = BAND_MAX + Math.max(0.0, strafeAngle) / 30.0;
        // Below BAND_MIN the bot sprints again and closes the last gap at speed.
        return dist < BAND_MIN || dist > bandMax;
    }

    boolean shouldHop(double dist) {
        return dist > HOP_FROM;
    }
}
