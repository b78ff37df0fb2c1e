/*
 * Keeps one bot's judged reach for its current swing. Each call to tick watches the charge value.
 * When the charge falls below the last value seen, a new cycle starts and the misjudgement is
 * rolled again. get scales the base reach by the rolled error.
 */
package tellarix.bot.ai;

import java.util.Random;

/**
 * The reach the bot believes it has for the current swing, scaled from the attack range. The
 * difficulty's {@code reachFlips} is the percent chance per swing cycle that the bot misjudges it:
 * it then swings from too far (a whiff) or holds its swing until too close.
 */
final class SwingReach {
    /** A misjudged swing is off by this fraction of the base reach, either way. */
    static final double MISJUDGE = 0.2;

    private final Random rng = new Random();
    /**
     * Starts at 1, so the first charge below 1 triggers a roll.
     */
    private float prevCharge = 1f;
    /** Fraction added to the base reach for this swing cycle. */
    private double error = 0.0;

    /** Follows the attack charge; a drop in charge starts a new swing cycle and a new roll. */
    void tick(float charge, double baseReach, int reachFlips) {
        if (charge < prevCharge) {
            // reachFlips is a percent: 25 makes nextInt(100) < 25 true one time in four. Zero or
            // less never flips.
            boolean flip = reachFlips > 0 && rng.nextInt(100) < reachFlips;
            error = flip ? (rng.nextBoolean() ? MISJUDGE : -MISJUDGE) : 0.0;
        }
        prevCharge = charge;
    }

    /** The effective reach for this swing. */
    double get(double baseReach) {
        // With a base of 3.0, a flip gives 3.6 (whiff) or 2.4 (late swing); otherwise it gives
        // 3.0.
        return baseReach * (1.0 + error);
    }
}
