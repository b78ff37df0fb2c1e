package tellarix.bot.ai;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_3222;

import tellarix.EffectiveSettings;

/**
 * The deliberate errors the 1-5 "Elytra Mace" skill rolls, so bots duel at a chosen level instead
 * of optimally. Same shape as {@link CrystalSkill}: random rolls against per-level tables, with 5
 * as the no-mistakes ceiling.
 */
final class ElytraSkill {
    private ElytraSkill() {}

    // --- Odds per level index (1..5) ------------------------------------------------------------

    /** Chance an engagement starts with no launch at all. */
    private static final double[] SKIP_LAUNCH    = {0.50, 0.32, 0.25, 0.08, 0.00};
    /** Ticks of extra hesitation before a launch. */
    private static final int[]    HESITATE_TICKS = {  70,   55,   45,   30,    0};
    /** Steering factor toward the point above the leader. */
    private static final double[] STEER          = {0.35, 0.55, 0.65, 0.85, 1.00};
    /** Worst-case blocks the dive point misses the leader by. */
    private static final double[] DIVE_ERROR     = {1.90, 1.35, 1.00, 0.45, 0.00};
    /** Chance a strike is thrown away. */
    private static final double[] WHIFF          = {0.28, 0.17, 0.12, 0.04, 0.00};
    /** Chance of making another pass. */
    private static final double[] CHAIN_CONTINUE = {0.25, 0.45, 0.60, 0.85, 1.00};

    // --- Access ---------------------------------------------------------------------------------

    static int level(class_3222 bot) {
        int lvl = EffectiveSettings.of(bot.method_5820()).difficultyParams().elytraMaceLevel;
        // Clamped to 1..5 so that level - 1 always indexes the five-entry tables.
        return Math.max(1, Math.min(5, lvl));
    }

    private static double roll() {
        return ThreadLocalRandom.current().nextDouble();
    }

    static boolean skipLaunch(class_3222 bot) {
        // Since nextDouble is in [0, 1), a zero entry never rolls true, so no guard is needed.
        return roll() < SKIP_LAUNCH[level(bot) - 1];
    }

    static int hesitateTicks(class_3222 bot) {
        return HESITATE_TICKS[level(bot) - 1];
    }

    static double steer(class_3222 bot) {
        return STEER[level(bot) - 1];
    }

    /** A random X/Z offset at a random angle, between 40% and 100% of this level's maximum error. */
    static double[] diveOffset(class_3222 bot) {
        double max = DIVE_ERROR[level(bot) - 1];
        // Level 5 has zero error and dives onto the exact centre.
        if (max <= 0) return new double[] {0, 0};
        double angle = roll() * Math.PI * 2;
        // At least 40% of the maximum, so a miss never lands on the centre.
        double radius = max * (0.4 + 0.6 * roll());
        // The angle and radius are each uniform, so the offsets are not spread evenly over the
        // ring's area.
        return new double[] {Math.cos(angle) * radius, Math.sin(angle) * radius};
    }

    static boolean whiff(class_3222 bot) {
        return roll() < WHIFF[level(bot) - 1];
    }

    static boolean continueChain(class_3222 bot) {
        // At level 5 the entry is 1.00, so this is always true.
        return roll() < CHAIN_CONTINUE[level(bot) - 1];
    }
}
