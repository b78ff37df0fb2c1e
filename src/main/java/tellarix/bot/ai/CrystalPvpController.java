/*
 * Runs one end-crystal attack as a per-tick state machine: tick moves a session from IDLE through
 * WAIT, an optional WALK, PLACE and HIT, while the wait counter pauses any phase and cooldown
 * spaces sessions apart. Each round picks a seat with seat, lays a base there if none exists,
 * places the crystal, then finds it with crystalAt and hits it if selfSafe allows. nextRound then
 * either loops back to WAIT or ends the session through endSession, which sets the gap and calls
 * reset. tickDetap is a separate per-tick check for crystals near the target and stands down while
 * HIT is pending. seat, seatScore, selfSafe and isBase are static so other moves can reuse them.
 */
package tellarix.bot.ai;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1511;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.ExplosionRules;

/**
 * End-crystal PvP: sessions of rounds, each one an end crystal set on obsidian (placed first when
 * there is none) beside the target and hit at once so it goes off on them. When no seat is in reach
 * the bot walks in ({@link #isRepositioning}); otherwise the caller keeps the footwork. The 1–5
 * "Crystal PvP" skill ({@link CrystalSkill}) rolls the mistakes: skipped sessions, hesitation, bad
 * seats, late hits, fumbles, short sessions and care for its own health.
 */
final class CrystalPvpController {
    /** Placing and hitting reach, from the eyes. */
    static final double REACH = 4.5;
    /** Seats this far around the target's feet are tried. */
    private static final int SEAT_RADIUS = 2;
    /** Closer than this to its own blast, the bot needs its self-care health to hit. */
    static final double SELF_BLAST = 6.0;
    /** Health (with absorption) a close blast needs at self-care 1.0. */
    static final float SELF_HP = 8.0F;
    /** A session ends after this many ticks in any case. */
    private static final int MAX_TICKS = 200;
    /** Walking in for a seat is given up after this many ticks. */
    private static final int REPOSITION_TICKS = 40;

    /**
     * The phase a session is in; IDLE means no session, and isExecuting reports any other phase as
     * a running session.
     */
    private enum Phase { IDLE, WAIT, PLACE, HIT, WALK }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private Phase phase = Phase.IDLE;
    /**
     * Base block of the current round; the crystal is placed on its top face and looked for one
     * block above it in HIT.
     */
    private class_2338 seat;
    /**
     * Rolled once when the session starts, so every round of that session takes the worst-scoring
     * seat rather than the best.
     */
    private boolean badSeat;
    /**
     * Set after one attempt to lay a base at the current seat, so a base that does not appear ends
     * the session instead of being retried; cleared whenever a new seat is chosen.
     */
    private boolean baseTried;
    /**
     * Ticks since the session started; checked against MAX_TICKS and, in WALK, against
     * REPOSITION_TICKS, so time spent hesitating before the walk also counts toward giving up.
     */
    private int ticks = 0;
    /**
     * Pause in ticks; while it is above zero tick returns true without acting, whatever the phase.
     */
    private int wait = 0;
    private int rounds = 0;
    /**
     * Ticks before a new session may start; counted down on every tick call, even mid-session, and
     * set by endSession or a skipped session.
     */
    private int cooldown = 0;

    CrystalPvpController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    boolean isExecuting() {
        return phase != Phase.IDLE;
    }

    /** Walking in for a seat: the move owns the bot's movement. */
    boolean isRepositioning() {
        return phase == Phase.WALK;
    }

    /**
     * Advances the session by one tick; true while the session holds the bot this tick, false when
     * nothing starts or the session just ended.
     */
    boolean tick(class_1309 target, double dist) {
        // Decremented before any return, so the gap runs out even while the target is missing.
        if (cooldown > 0) cooldown--;
        if (target == null || !target.method_5805()) {
            endSession();
            return false;
        }
        if (phase == Phase.IDLE) {
            // No session starts during cooldown or when GearUse.find reports no matching item (a
            // negative index).
            if (cooldown > 0 || GearUse.find(bot, class_1802.field_8301) < 0) return false;
            if (CrystalSkill.skipSession(bot)) {
                cooldown = CrystalSkill.sessionGap(bot);
                return false;
            }
            phase = Phase.WAIT;
            wait = CrystalSkill.hesitateTicks(bot);
            badSeat = CrystalSkill.badSeat(bot);
            rounds = 0;
            ticks = 0;
        }
        // Counted before the wait check, so hesitation and round pauses use up the MAX_TICKS
        // budget too; a 20-tick hesitation leaves 180 ticks for rounds.
        if (++ticks > MAX_TICKS) {
            endSession();
            return false;
        }
        if (wait > 0) {
            wait--;
            return true;
        }
        class_1937 level = bot.method_51469();
        switch (phase) {
            // Seats on an existing base are tried first, and seats needing a new base only when
            // the bot carries the base item. With no seat in reach the bot faces the target's eyes
            // and walks forward; once the session is past REPOSITION_TICKS while in WALK it gives
            // up.
            case WAIT, WALK -> {
                seat = seat(level, bot, target, badSeat, true);
                if (seat == null && GearUse.find(bot, class_1802.field_8281) >= 0) seat = seat(level, bot, target, badSeat, false);
                if (seat != null) {
                    phase = Phase.PLACE;
                    baseTried = false;
                } else if (phase == Phase.WALK && ticks > REPOSITION_TICKS) {
                    endSession();
                    return false;
                } else {
                    phase = Phase.WALK;
                    GearUse.look(bot, target.method_33571());
                    BotCommands.moveForward(server, botName);
                }
            }
            case PLACE -> {
                // A fumble costs the tick but keeps PLACE, so the placing is tried again next
                // tick.
                if (CrystalSkill.fumble(bot)) return true;
                // Read fresh each tick, so the tick after a base is laid finds it and goes on to
                // the crystal.
                boolean hasBase = isBase(level.method_8320(seat));
                if (!hasBase) {
                    // Obsidian first; the crystal goes on it next tick. One try per seat.
                    if (baseTried || !GearUse.useOn(bot, class_1802.field_8281, seat.method_10074(), class_2350.field_11036)) {
                        endSession();
                        return false;
                    }
                    baseTried = true;
                    return true;
                }
                // Uses the item on the top face of the base; a failed use ends the session.
                if (!GearUse.useOn(bot, class_1802.field_8301, seat, class_2350.field_11036)) {
                    endSession();
                    return false;
                }
                phase = Phase.HIT;
                // The crystal is hit on the next tick unless the skill adds two ticks of wait
                // first.
                if (CrystalSkill.noInstantHit(bot)) wait = 2;
            }
            case HIT -> {
                // No live crystal above the seat, for instance one already set off by something
                // else, still counts as a finished round.
                class_1511 crystal = crystalAt(level, seat);
                if (crystal == null) {
                    nextRound();
                    return true;
                }
                // Health plus absorption is weighed against the distance from the bot's position
                // to the crystal; a blast that is too close for that health ends the session
                // instead of waiting.
                if (!selfSafe(bot.method_6032() + bot.method_6067(), bot.method_73189().method_1022(crystal.method_73189()),
                        CrystalSkill.selfCare(bot))) {
                    endSession();
                    return false;
                }
                if (CrystalSkill.fumble(bot)) return true;
                // The blast point goes to ExplosionRules before the hit.
                ExplosionRules.note(bot, crystal.method_73189());
                GearUse.hit(bot, crystal);
                nextRound();
            }
            default -> { }
        }
        return true;
    }

    /**
     * Breaks an end crystal in reach that sits nearer the target than the bot, whoever set it, so it
     * goes off on them rather than waiting to be used on us. Never claims the tick.
     */
    void tickDetap(class_1309 target) {
        // Nothing is broken while HIT is pending; otherwise it runs whether or not a session is
        // active.
        if (target == null || !target.method_5805() || phase == Phase.HIT) return;
        class_243 eyes = bot.method_33571();
        // Searches the bot's box grown by REACH on every side, then filters by true distance
        // below.
        for (class_1511 c : bot.method_51469().method_8390(class_1511.class,
                bot.method_5829().method_1014(REACH), e -> e.method_5805())) {
            double toBot = eyes.method_1022(c.method_73189());
            double toTarget = target.method_73189().method_1022(c.method_73189());
            // Distance to the bot is from its eyes, to the target from its position. Example: a
            // crystal 4 blocks from the eyes and 2 from the target passes (4 ≤ 4.5, 2 < 3, 2 < 4)
            // if selfSafe also holds; only the first match is hit per call.
            if (toBot <= REACH && toTarget < 3.0 && toTarget < toBot
                    && selfSafe(bot.method_6032() + bot.method_6067(), toBot, CrystalSkill.selfCare(bot))) {
                ExplosionRules.note(bot, c.method_73189());
                GearUse.hit(bot, c);
                return;
            }
        }
    }

    /** The target stands in a hole: a full block on all four sides of its feet. */
    boolean targetInHole(class_1309 target) {
        // False at once unless the target's method_24828 holds; each of the four horizontal
        // neighbours of the feet block must then report a full face toward the feet, the opposite
        // of the step direction.
        if (target == null || !target.method_24828()) return false;
        class_1937 level = target.method_73183();
        class_2338 feet = target.method_24515();
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            class_2338 side = feet.method_10093(dir);
            if (!level.method_8320(side).method_26206(level, side, dir.method_10153())) return false;
        }
        return true;
    }

    /**
     * Clears session state only; cooldown, badSeat and baseTried are left alone, and endSession
     * sets the gap before calling this.
     */
    void reset() {
        phase = Phase.IDLE;
        seat = null;
        ticks = 0;
        wait = 0;
        rounds = 0;
    }

    /**
     * Counts the round and ends the session once rounds reach maxRounds, so a maximum of 3 ends it
     * after the third hit; otherwise WAIT picks a fresh seat after the difficulty's crystal
     * cooldown.
     */
    private void nextRound() {
        if (++rounds >= CrystalSkill.maxRounds(bot)) {
            endSession();
            return;
        }
        phase = Phase.WAIT;
        wait = EffectiveSettings.of(botName).difficultyParams().crystalCooldownTicks;
    }

    private void endSession() {
        // The gap is set only when a session was running, so ending while IDLE (a dead target
        // between sessions) does not push cooldown back.
        if (phase != Phase.IDLE) cooldown = CrystalSkill.sessionGap(bot);
        reset();
    }

    private static class_1511 crystalAt(class_1937 level, class_2338 base) {
        // Looks in the one-block box above the base grown by 0.5 on every side and takes the first
        // live crystal found.
        List<class_1511> found = level.method_8390(class_1511.class,
                new class_238(base.method_10084()).method_1014(0.5), e -> e.method_5805());
        return found.isEmpty() ? null : found.get(0);
    }

    static boolean isBase(class_2680 state) {
        // Either of two block kinds counts as a finished base.
        return state.method_27852(class_2246.field_10540) || state.method_27852(class_2246.field_9987);
    }

    /** The bot may set off a blast this close with this much health, given its skill's self-care. */
    static boolean selfSafe(float hp, double botToBlast, double selfCare) {
        // At SELF_BLAST or more any health is enough; closer, health must reach SELF_HP times
        // self-care. Example: self-care 0.5 needs 4 health at 5 blocks.
        return botToBlast >= SELF_BLAST || hp >= SELF_HP * selfCare;
    }

    /**
     * The best (or, for a bad seat, the worst) block around the target's feet for a blast: in the
     * bot's reach, with two free blocks over it. {@code built} wants an obsidian or bedrock floor
     * block there; otherwise a free block at the target's feet level, on solid ground, where
     * obsidian can go. Anchors use it with {@code built} false and put the anchor on that spot.
     * Null when none fits.
     */
    static class_2338 seat(class_1937 level, class_3222 bot, class_1309 target, boolean bad, boolean built) {
        class_2338 feet = target.method_24515();
        class_243 eyes = bot.method_33571();
        class_2338 best = null;
        double bestScore = 0;
        // Walks the 5×5 square around the feet, skipping the centre column; with built the
        // candidate is one block below feet level, otherwise at feet level.
        for (int dx = -SEAT_RADIUS; dx <= SEAT_RADIUS; dx++) {
            for (int dz = -SEAT_RADIUS; dz <= SEAT_RADIUS; dz++) {
                if (dx == 0 && dz == 0) continue;
                // A built base is the floor beside the target; a new one goes on that floor.
                class_2338 base = feet.method_10069(dx, built ? -1 : 0, dz);
                class_2338 up = base.method_10084();
                if (!level.method_8320(up).method_26215() || !level.method_8320(up.method_10084()).method_26215()) continue;
                boolean fits = built ? isBase(level.method_8320(base))
                        : level.method_8320(base).method_45474()
                          && level.method_8320(base.method_10074()).method_26206(level, base.method_10074(), class_2350.field_11036);
                class_243 centre = class_243.method_24953(up);
                if (!fits || eyes.method_1022(centre) > REACH) continue;
                // Scored from the centre of the block above. The lowest score wins, or the highest
                // for a bad seat; ties keep the first found because the comparison is strict.
                double score = seatScore(centre.method_1022(target.method_73189()), centre.method_1022(bot.method_73189()));
                if (best == null || (bad ? score > bestScore : score < bestScore)) {
                    best = base;
                    bestScore = score;
                }
            }
        }
        return best;
    }

    /** Lower is better: close to the target, far from the bot. */
    static double seatScore(double toTarget, double toBot) {
        // Example: a seat 1.5 from the target and 4 from the bot scores 1.5 - 2 = -0.5 and beats
        // one 1.0 from the target and 2 from the bot, which scores 0.0.
        return toTarget - 0.5 * toBot;
    }
}
