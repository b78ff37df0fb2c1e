/*
 * Keeps the strafe state for one bot. getYawOffset scales the caller's base angle by a sine wobble
 * and by the current side. attackTickStrafe gives the sideways push for the attack tick. onAttack
 * counts swings and flips the side after a random run of two to four swings.
 */
package tellarix.bot.ai;

import java.util.Random;

/**
 * Side-strafe pattern for melee: the bot circles one way, its angle swelling and easing over time,
 * and switches sides after a few swings so the strafe cannot be read.
 */
final class StrafeController {
    /** Swings before the strafe side switches, rolled between these. */
    private static final int MIN_SWINGS = 2;
    private static final int MAX_SWINGS = 4;
    /** Sideways impulse on the attack tick itself. */
    private static final float ATTACK_STRAFE = 0.5f;
    /** The angle varies by up to this fraction of the base angle. */
    private static final float WOBBLE = 0.3f;
    /** Radians per tick of the wobble; about a 1.5 s period. */
    private static final double WOBBLE_RATE = 0.2;

    private final Random rng = new Random();
    /**
     * The current side: +1 or -1. It multiplies every offset and impulse.
     */
    private int dir = 1;
    /**
     * Starts at MAX_SWINGS, so the first switch comes after four swings. Later runs are rolled.
     */
    private int swingsLeft = MAX_SWINGS;

    /** The strafe offset in degrees for this tick (the sign gives the side). */
    float getYawOffset(int tickCount, float baseAngleDeg) {
        // Ranges from 0.7 to 1.3. With a base of 30 degrees the offset swings between 21 and 39
        // degrees, repeating every 2π/0.2 ≈ 31.4 ticks.
        float wobble = 1f + WOBBLE * (float) Math.sin(tickCount * WOBBLE_RATE);
        return dir * baseAngleDeg * wobble;
    }

    /** Strafe impulse for the attack tick, towards the current side. */
    float attackTickStrafe() {
        return dir * ATTACK_STRAFE;
    }

    /** Called after every swing; counts down to the next side switch. */
    void onAttack() {
        if (--swingsLeft > 0) return;
        dir = -dir;
        // nextInt(3) gives 0 to 2, so each new run lasts 2 to 4 swings, ends included.
        swingsLeft = MIN_SWINGS + rng.nextInt(MAX_SWINGS - MIN_SWINGS + 1);
    }
}
