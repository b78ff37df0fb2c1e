/*
 * Moves a bot's head each tick toward a gaze goal, turning yaw and pitch by a capped, eased step.
 * With no eligible player in range, the goal is a random direction around the current yaw, held
 * for 40 to 139 ticks. With one, the goal tracks that player's eye position, and long watches
 * alternate with short glances aside. Goal, hold timer, glance flag and tracked UUID carry over
 * between ticks, and pickGaze runs before easeHead so the turn uses the fresh goal.
 */
package tellarix.bot.ai;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.util.BotMath;

/**
 * Idle head motion for a bot: it wanders and scans around on its own and eases its gaze toward
 * the nearest player in range, with occasional glances away. No movement, no walking - just
 * quiet head behaviour.
 */
final class IdleHumanizer {

    /**
     * Players farther than this, by method_5739 distance, are skipped by nearestPerson.
     */
    private static final double ATTEND_RANGE = 16.0;
    // per-tick caps on how far the head turns, blended each tick.
    private static final float MAX_YAW_STEP = 14.0f;
    private static final float MAX_PITCH_STEP = 9.0f;
    /**
     * Fraction of the remaining angle turned per tick, kept between a minimum step and the caps
     * above; 20 degrees of yaw left gives a 7 degree step, while 60 gives 21, capped to 14.
     */
    private static final float EASE = 0.35f;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private float goalYaw, goalPitch;
    private boolean hasGoal = false;
    /**
     * Ticks left before a new random goal is picked or watching and glancing switch.
     */
    private int holdTicks = 0;
    private boolean glancing = false;
    /**
     * UUID of the player being watched; a different nearest player restarts the watch timer.
     */
    private UUID attending = null;

    IdleHumanizer(class_3222 bot, MinecraftServer server, String botName) {
        this.bot = bot;
        this.server = server;
        this.botName = botName;
    }

    void tick(int tickCount) {
        // No head motion at all while field_6235 is positive.
        if (bot.field_6235 > 0) {
            return;
        }
        pickGaze(nearestPerson());
        easeHead();
    }

    private class_3222 nearestPerson() {
        class_3222 best = null;
        double bestScore = Double.MAX_VALUE;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p == bot) {
                continue;
            }
            double d = bot.method_5739(p);
            // A player is skipped if out of range, failing method_5805, passing method_7325, in
            // another world, or named like this bot.
            if (d > ATTEND_RANGE || !p.method_5805() || p.method_7325()
                    || p.method_51469() != bot.method_51469()
                    || p.method_5820().equals(botName)) {
                continue;
            }
            // Other bots get a 4 block penalty, so a bot at 5 (score 9) loses to a player at 8.
            double score = (p instanceof BotPlayer) ? d + 4.0 : d;
            if (score < bestScore) {
                bestScore = score;
                best = p;
            }
        }
        return best;
    }

    /** Mostly wander with long calm holds, with occasional quick scans around. Real player idle-looking. */
    private void pickGaze(class_3222 near) {
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        // Counts down once per call, before any branch reads it.
        if (holdTicks > 0) {
            holdTicks--;
        }

        if (near == null) {
            attending = null;
            glancing = false;
            if (holdTicks <= 0 || !hasGoal) {
                // hold a random nearby direction for a while, then pick another.
                goalYaw = bot.method_5791() + (float) rng.nextDouble(-70, 70);
                goalPitch = (float) rng.nextDouble(-8, 22);
                hasGoal = true;
                holdTicks = 40 + rng.nextInt(100);
            }
            return;
        }

        // A new target starts a 60 to 179 tick watch with no glance.
        if (!near.method_5667().equals(attending)) {
            attending = near.method_5667();
            glancing = false;
            holdTicks = 60 + rng.nextInt(120);
        }
        // When the hold ends the mode flips: a glance ends in a new watch, and a watch ends in a
        // 15 to 44 tick glance 25 to 80 degrees to either side.
        if (holdTicks <= 0) {
            if (glancing) {
                glancing = false;
                holdTicks = 60 + rng.nextInt(140);
            } else {
                glancing = true;
                holdTicks = 15 + rng.nextInt(30);
                goalYaw = bot.method_5791() + (rng.nextBoolean() ? 1 : -1)
                        * (float) rng.nextDouble(25, 80);
                goalPitch = (float) rng.nextDouble(-5, 25);
                hasGoal = true;
            }
        }
        // While watching, the goal is recomputed every tick, so it follows the player as they
        // move; a glance keeps its fixed random goal.
        if (!glancing) {
            setGoalAt(new class_243(near.method_23317(), near.method_23320(), near.method_23321()));
        }
    }

    private void setGoalAt(class_243 target) {
        class_243 eye = bot.method_33571();
        float[] a = BotMath.getAngles(eye.field_1352, eye.field_1351, eye.field_1350,
                target.field_1352, target.field_1351, target.field_1350);
        goalYaw = a[0];
        goalPitch = a[1];
        hasGoal = true;
    }

    private void easeHead() {
        if (!hasGoal) {
            return;
        }
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        float yaw = bot.method_5791();
        float pitch = bot.method_36455();

        // Only yaw is wrapped; pitch is clamped to plus or minus 90 below instead.
        float dYaw = BotMath.wrapDegrees(goalYaw - yaw);
        float dPitch = goalPitch - pitch;

        // Differences under 0.4 degrees count as reached, so the head stops instead of creeping.
        float stepY = (Math.abs(dYaw) < 0.4f) ? 0f
                : Math.min(MAX_YAW_STEP, Math.max(0.4f, Math.abs(dYaw) * EASE));
        float stepP = (Math.abs(dPitch) < 0.3f) ? 0f
                : Math.min(MAX_PITCH_STEP, Math.max(0.3f, Math.abs(dPitch) * EASE));

        yaw += Math.signum(dYaw) * stepY;
        pitch += Math.signum(dPitch) * stepP;

        // small random jitter so the head never sits perfectly still.
        if (rng.nextInt(7) == 0) {
            yaw += (float) rng.nextDouble(-0.25, 0.25);
            pitch += (float) rng.nextDouble(-0.15, 0.15);
        }

        yaw = BotMath.wrapDegrees(yaw);
        pitch = Math.max(-90f, Math.min(90f, pitch));
        bot.method_36456(yaw);
        bot.method_5847(yaw);
        // keep the body within 50 degrees of the head
        float off = BotMath.wrapDegrees(yaw - bot.field_6283);
        if (off > 50f) {
            bot.method_5636(yaw - 50f);
        }
        if (off < -50f) {
            bot.method_5636(yaw + 50f);
        }
        bot.method_36457(pitch);
    }
}
