package tellarix.bot.ai;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_3222;

import tellarix.EffectiveSettings;

/**
 * The deliberate mistakes the 1–5 "Crystal PvP" skill rolls, so bots fight at a chosen level instead
 * of optimally. All odds are per effective 1–5 level; at 5 every mistake chance is zero.
 */
final class CrystalSkill {
    private CrystalSkill() {}

    // --- Odds per level index (1..5) ----------------------------------------------------------

    /** Chance to not start a session at all on a given engage. */
    private static final double[] SKIP_SESSION = {0.55, 0.35, 0.08, 0.03, 0.00};
    /** Ticks of hesitation before acting; 0 = none. */
    private static final int[] HESITATE_TICKS = {40, 28, 12, 8, 0};
    /** Chance to take a bad position for the session. */
    private static final double[] BAD_SEAT = {0.65, 0.40, 0.10, 0.04, 0.00};
    /** Multiplier on the bot's own self-care. */
    private static final double[] SELF_CARE = {0.45, 0.80, 1.25, 1.35, 1.40};
    /** Chance to not hit instantly. */
    private static final double[] NO_INSTANT_HIT = {0.55, 0.35, 0.08, 0.03, 0.00};
    /** Chance to fumble an action. */
    private static final double[] FUMBLE = {0.35, 0.22, 0.05, 0.02, 0.00};
    /** Ticks between sessions. */
    private static final int[] SESSION_GAP = {40, 26, 12, 10, 8};
    /** Chance a respawn anchor is a dud. */
    private static final double[] ANCHOR_DUD = {0.25, 0.12, 0.03, 0.01, 0.00};
    /** How many rounds a session may take. */
    private static final int[] MAX_ROUNDS = {2, 3, 6, 8, 8};

    // --- Access -------------------------------------------------------------------------------

    static int level(class_3222 bot) {
        // Clamped to 1..5 so that level - 1 is always a valid index into the five-entry tables. An
        // out-of-range setting takes the nearest end.
        int lvl = EffectiveSettings.of(bot.method_5820()).difficultyParams().crystalPvpLevel;
        return Math.max(1, Math.min(5, lvl));
    }

    /** True with probability {@code chance}. */
    private static boolean roll(double chance) {
        // The chance > 0 check means zero-odds entries, such as every level-5 mistake, never draw
        // a number. Because nextDouble is in [0, 1), a chance of 1 or more always returns true.
        return chance > 0 && ThreadLocalRandom.current().nextDouble() < chance;
    }

    // --- Managers call these at the moment of decision -----------------------------------------

    static boolean skipSession(class_3222 bot) {
        // The level is re-read on every call, so a settings change applies from the next decision
        // on.
        return roll(SKIP_SESSION[level(bot) - 1]);
    }

    static int hesitateTicks(class_3222 bot) {
        return HESITATE_TICKS[level(bot) - 1];
    }

    static boolean badSeat(class_3222 bot) {
        return roll(BAD_SEAT[level(bot) - 1]);
    }

    static double selfCare(class_3222 bot) {
        // Below 1 at levels 1–2 (less self-care) and above 1 from level 3 up.
        return SELF_CARE[level(bot) - 1];
    }

    static boolean noInstantHit(class_3222 bot) {
        return roll(NO_INSTANT_HIT[level(bot) - 1]);
    }

    static boolean fumble(class_3222 bot) {
        return roll(FUMBLE[level(bot) - 1]);
    }

    static int sessionGap(class_3222 bot) {
        // Never zero, so even level 5 waits 8 ticks between sessions.
        return SESSION_GAP[level(bot) - 1];
    }

    static boolean anchorDud(class_3222 bot) {
        return roll(ANCHOR_DUD[level(bot) - 1]);
    }

    static int maxRounds(class_3222 bot) {
        return MAX_ROUNDS[level(bot) - 1];
    }
}
