/*
 * Each tick, update scans living entities in a box around the bot and keeps those well above it
 * that carry a mace or spear and are not allies. For each one, forecast steps the fall tick by
 * tick until its feet reach IMPACT_ABOVE. drift then projects the sideways movement over the same
 * number of ticks, to check whether the diver comes down within REACH of the bot. Of the divers
 * that do, the one landing in the fewest ticks is kept in soonest until the next update.
 * smashDamage turns the distance fallen into a damage estimate, using the fall threshold from
 * MaceSmashGates.
 */
package tellarix.bot.ai;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

import tellarix.team.TeamManager;

/**
 * Forecasts mace (and spear) dives onto this bot: who is coming down, in how many ticks, for about
 * how much damage, and whether the diver also carries an axe (an axe disables a raised shield, so a
 * shield is no cover against that diver).
 *
 * <p>Each diver's fall is stepped the way the game moves a falling body: move, then gravity, then
 * drag. The dive lands when the diver's feet come down to {@link #IMPACT_ABOVE} over the bot's
 * feet within swing reach of it.
 */
final class MaceDiveForecast {
    /**
     * One forecast hit: the diver, the ticks until impact (1 to MAX_TICKS), the estimated damage,
     * and whether the diver also carries an axe.
     */
    record Dive(class_1309 diver, int ticks, double damage, boolean axe) {}

    static final double GRAVITY = 0.08;
    static final double DRAG_Y = 0.98;
    static final double DRAG_XZ = 0.91;
    /** Feet height over the bot's feet at which the smash is swung. */
    static final double IMPACT_ABOVE = 1.5;
    /** Horizontal reach of the diver's swing at impact. */
    static final double REACH = 3.0;
    /** Only divers at least this far above count. */
    private static final double MIN_HEIGHT = 2.0;
    /**
     * These grow the bot's box into the scan area: 24 blocks each way sideways and 48 up and down,
     * so divers high above are still seen.
     */
    private static final double SCAN_XZ = 24.0;
    private static final double SCAN_Y = 48.0;
    /** Forecasts further out than this are ignored. */
    static final int MAX_TICKS = 60;
    /** Mace hit with the crit of a falling attack: 6 base damage times 1.5. */
    static final double MACE_CRIT = 9.0;
    /** Spear hit at rest; the spear gains with speed instead of fall distance. */
    static final double SPEAR_BASE = 5.0;

    private final class_3222 bot;
    private final String botName;
    /**
     * Result of the last update. It is cleared at the start of each update and stays null when no
     * diver qualifies.
     */
    private Dive soonest;

    MaceDiveForecast(class_3222 bot, String botName) {
        this.bot = bot;
        this.botName = botName;
    }

    /** Recomputes the forecast; called once per tick. */
    void update() {
        // Cleared first, so a dead bot or an empty scan leaves no stale forecast from an earlier
        // tick.
        soonest = null;
        if (!bot.method_5805()) return;
        List<class_1309> near = bot.method_51469().method_8390(class_1309.class,
                bot.method_5829().method_1009(SCAN_XZ, SCAN_Y, SCAN_XZ),
                e -> e != bot && e.method_5805() && !e.method_24828());
        for (class_1309 e : near) {
            double dy = e.method_23318() - bot.method_23318();
            // dy is measured feet to feet, so divers less than 2 blocks above the bot are skipped
            // and anyone level with it never counts.
            if (dy < MIN_HEIGHT) continue;
            if (e instanceof class_1657 p && TeamManager.isAlliedWithBot(botName, p.method_5820())) continue;
            // The mace check runs first because it chooses the damage formula. An entity with only
            // a spear is still forecast, but with spear damage.
            boolean mace = holdsOrCarries(e, true);
            if (!mace && !holdsOrCarries(e, false)) continue;
            class_243 v = e.method_18798();
            Dive d = forecast(e, dy, v.field_1351, e.field_6017, e.method_6128(), mace, carriesAxe(e));
            if (d == null) continue;
            // Where the diver will be when it comes down, against where the bot is.
            double dx = e.method_23317() - bot.method_23317() + drift(v.field_1352, d.ticks(), e.method_6128());
            double dz = e.method_23321() - bot.method_23321() + drift(v.field_1350, d.ticks(), e.method_6128());
            // Squared distances avoid a square root: with REACH 3, dx² + dz² may be at most 9.
            if (dx * dx + dz * dz > REACH * REACH) continue;
            // The comparison is strict, so on a tie the diver found first is kept.
            if (soonest == null || d.ticks() < soonest.ticks()) soonest = d;
        }
    }

    /** The nearest forecast dive, or null when none is coming. */
    Dive soonest() {
        return soonest;
    }

    /**
     * Steps a fall from {@code dy} above the bot's feet at vertical speed {@code vy} (per tick),
     * with {@code fallDistance} already fallen. Null when it does not come down within
     * {@link #MAX_TICKS}. A glider keeps its speed, so its drop is a straight line.
     */
    static Dive forecast(class_1309 diver, double dy, double vy, double fallDistance, boolean gliding,
                         boolean mace, boolean axe) {
        double y = dy;
        double fall = fallDistance;
        // Example from dy 10 at vy 0, not gliding: tick 1 leaves y at 10 and sets vy to -0.0784.
        // Tick 2 moves y to 9.9216 and adds 0.0784 to fall. The loop stops at the first tick where
        // y is 1.5 or lower.
        for (int t = 1; t <= MAX_TICKS; t++) {
            y += vy;
            // As in the game, rising does not reset the distance already fallen.
            if (vy < 0) fall -= vy;
            // Position moves by the old speed before gravity and drag change it, so one tick goes
            // move, then gravity, then drag.
            if (!gliding) vy = (vy - GRAVITY) * DRAG_Y;
            if (y <= IMPACT_ABOVE) {
                // Spear damage uses the speed after this tick's gravity and drag: vy of -1.0 gives
                // 5 + 4 = 9.
                double damage = mace ? smashDamage(fall) : SPEAR_BASE + 4.0 * Math.abs(vy);
                return new Dive(diver, t, damage, axe);
            }
        }
        return null;
    }

    /**
     * Mace damage for a fall: the crit hit plus the smash bonus, 4 per block for the first 3
     * blocks, 2 per block for the next 5, then 1 per block.
     */
    static double smashDamage(double fall) {
        // At or below 1.5 blocks only the crit counts, so the bonus tiers below only ever see
        // falls above 1.5.
        if (fall <= MaceSmashGates.SMASH_MIN_FALL) return MACE_CRIT;
        // 12 and 22 are the bonus at exactly 3 and 8 blocks, which keeps the tiers continuous. A
        // 5-block fall gives 12 + 4 = 16 (25 in total); a 10-block fall gives 22 + 2 = 24 (33 in
        // total).
        double bonus = fall <= 3 ? 4 * fall
                : fall <= 8 ? 12 + 2 * (fall - 3)
                : 22 + (fall - 8);
        return MACE_CRIT + bonus;
    }

    /** Horizontal distance covered in {@code ticks}, with air drag unless gliding. */
    private static double drift(double v, int ticks, boolean gliding) {
        if (gliding) return v * ticks;
        // This is the sum of v, v·0.91, v·0.91² and so on, over ticks terms. For example, v 0.5
        // over 10 ticks gives 0.5 · (1 − 0.389) / 0.09 ≈ 3.39 blocks.
        return v * (1 - Math.pow(DRAG_XZ, ticks)) / (1 - DRAG_XZ);
    }

    /** Players are checked through their inventory, other entities through their hands. */
    private static boolean holdsOrCarries(class_1309 e, boolean mace) {
        if (e instanceof class_1657 p) {
            class_1661 inv = p.method_31548();
            // A player counts if the weapon is in any of slots 0 to 40, not only in hand.
            for (int i = 0; i < 41; i++) {
                if (isWeapon(inv.method_5438(i), mace)) return true;
            }
            return false;
        }
        return isWeapon(e.method_6047(), mace) || isWeapon(e.method_6079(), mace);
    }

    private static boolean isWeapon(class_1799 s, boolean mace) {
        return mace ? ItemEvaluator.isMace(s) : StunSlamDummy.isMaceOrSpear(s);
    }

    private static boolean carriesAxe(class_1309 e) {
        if (e instanceof class_1657 p) {
            class_1661 inv = p.method_31548();
            // Players are checked in the first nine slots only, fewer than the 41 that
            // holdsOrCarries reads. Other entities are checked through only the first of the two
            // hand stacks that holdsOrCarries looks at.
            for (int i = 0; i < 9; i++) {
                if (inv.method_5438(i).method_31573(class_3489.field_42612)) return true;
            }
            return false;
        }
        return e.method_6047().method_31573(class_3489.field_42612);
    }
}
