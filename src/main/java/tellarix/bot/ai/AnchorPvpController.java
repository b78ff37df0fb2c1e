/*
 * Runs one respawn-anchor attack as a state machine, one step per call to tick. IDLE picks a seat
 * and rolls a dud. PLACE sets the anchor, CHARGE loads it with class_1802.field_8801, and BLOW
 * checks self-safety, swaps items and uses the anchor. The counters ticks, wait, cooldown and
 * rounds carry across calls, so the timing holds only if the caller calls tick every game tick.
 * After each blast the cooldown is set; a chain then starts the next anchor at once, and anything
 * else returns to IDLE through reset.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.DifficultyParams;
import tellarix.EffectiveSettings;
import tellarix.util.ExplosionRules;

/**
 * The respawn-anchor half of crystal PvP: an anchor set beside the target, charged with glowstone and
 * used with anything else in hand, which blows it up outside the nether. A chain sets off anchor
 * after anchor until the skill's round limit, then reports the end once ({@link #takeChainEnded}).
 * Steps come at the difficulty's anchor cadence, and after a blast the anchor cools down. The
 * Crystal PvP skill rolls hesitation, bad seats, duds (an anchor left uncharged) and self-care.
 */
final class AnchorPvpController {
    /** An anchor sequence ends after this many ticks in any case. */
    private static final int MAX_TICKS = 120;
    /** The bot keeps at least this far from the anchor it places. */
    static final double MIN_SELF_DIST = 2.0;

    private enum Phase { IDLE, PLACE, CHARGE, BLOW }

    private final class_3222 bot;
    private final String botName;
    private Phase phase = Phase.IDLE;
    /**
     * The seat of the current anchor; set by startAnchor and cleared by reset.
     */
    private class_2338 spot;
    /**
     * The chain flag captured when a run starts, so the caller's argument on later ticks does not
     * change a run already going.
     */
    private boolean chain;
    private boolean dud;
    private boolean chainEnded;
    /**
     * rounds counts blasts in the current run, ticks counts steps since the current anchor began,
     * wait is the delay before the next step, and cooldown counts down on every tick call, idle or
     * not.
     */
    private int rounds = 0;
    private int ticks = 0;
    private int wait = 0;
    private int cooldown = 0;
    /**
     * Half of Integer.MIN_VALUE, so a current tick count minus this value gives a large positive
     * gap before the first blast rather than overflowing.
     */
    private int lastDetonate = Integer.MIN_VALUE / 2;

    AnchorPvpController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.botName = bot.method_5820();
    }

    boolean isExecuting() {
        return phase != Phase.IDLE;
    }

    boolean isCoolingDown() {
        return cooldown > 0;
    }

    /** True once after a chain has run out; reading it clears it. */
    boolean takeChainEnded() {
        boolean ended = chainEnded;
        chainEnded = false;
        return ended;
    }

    /** The bot's tick count at its last anchor blast; long ago before any. */
    int lastDetonateTick() {
        return lastDetonate;
    }

    /**
     * Returns true while the controller is using the bot this tick, and false when it has nothing
     * to do or gave up. The cooldown drops before any check, so a 10-tick cooldown is gone after
     * ten calls however they end.
     */
    boolean tick(class_1309 target, double dist, boolean chain) {
        if (cooldown > 0) cooldown--;
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        if (phase == Phase.IDLE) {
            // A new run needs the cooldown run out and both kit items in the inventory; the chain
            // argument is read only here.
            if (cooldown > 0 || !hasKit()) return false;
            this.chain = chain;
            rounds = 0;
            // The first anchor waits a rolled hesitation; later anchors in a chain wait the anchor
            // interval instead.
            if (!startAnchor(target, CrystalSkill.hesitateTicks(bot))) return false;
        }
        // ticks counts before the wait check, so waiting also spends the MAX_TICKS budget, and
        // waits adding up past 120 end the run.
        if (++ticks > MAX_TICKS) {
            reset();
            return false;
        }
        if (wait > 0) {
            wait--;
            return true;
        }
        DifficultyParams dp = EffectiveSettings.of(botName).difficultyParams();
        class_1937 level = bot.method_51469();
        switch (phase) {
            case PLACE -> {
                // The anchor item is used on the top face of the block under spot, so the anchor
                // lands at spot; a failed use ends the run without any cooldown.
                if (!GearUse.useOn(bot, class_1802.field_23141, spot.method_10074(), class_2350.field_11036)) {
                    reset();
                    return false;
                }
                // A dud is left uncharged, so using it does nothing.
                phase = dud ? Phase.BLOW : Phase.CHARGE;
            }
            case CHARGE -> {
                // Rechecking the block catches an anchor that has gone since the place step.
                if (!isAnchor(level, spot) || !GearUse.useOn(bot, class_1802.field_8801, spot, class_2350.field_11036)) {
                    reset();
                    return false;
                }
                phase = Phase.BLOW;
            }
            case BLOW -> {
                if (!isAnchor(level, spot)) {
                    reset();
                    return false;
                }
                class_243 centre = class_243.method_24953(spot);
                // The sum of method_6032 and method_6067, the distance to the anchor's centre and
                // the rolled self-care go to the shared check; a refusal leaves the anchor unused.
                if (!CrystalPvpController.selfSafe(bot.method_6032() + bot.method_6067(),
                        bot.method_73189().method_1022(centre), CrystalSkill.selfCare(bot))) {
                    reset();
                    return false;
                }
                // Anything but glowstone in hand sets a charged anchor off.
                GearUse.hold(bot, s -> !s.method_31574(class_1802.field_8801) && !s.method_31574(class_1802.field_23141));
                ExplosionRules.note(bot, centre);
                GearUse.useHeldOn(bot, spot, class_2350.field_11036);
                // A dud still costs the use and the cooldown, but it does not move
                // lastDetonateTick.
                if (!dud) lastDetonate = bot.field_6012;
                cooldown = dp.anchorCooldownTicks;
                // rounds is incremented before the test, so with maxRounds 3 the chain goes on
                // after blasts one and two (1<3, 2<3) and stops after the third (3<3 is false).
                if (!nextInChain(this.chain, ++rounds, CrystalSkill.maxRounds(bot), hasKit())
                        || !startAnchor(target, dp.anchorIntervalTicks)) {
                    // Set when a chained run stops for lack of rounds, kit or a seat; a single
                    // anchor never sets it.
                    if (this.chain) chainEnded = true;
                    reset();
                }
                // Returns before the shared wait below, because startAnchor has already set wait
                // for the next anchor.
                return true;
            }
            default -> { }
        }
        // After a place or charge step, the next step comes one anchor interval later.
        wait = dp.anchorIntervalTicks;
        return true;
    }

    void reset() {
        phase = Phase.IDLE;
        spot = null;
        ticks = 0;
        wait = 0;
        rounds = 0;
    }

    private boolean startAnchor(class_1309 target, int delay) {
        class_1937 level = bot.method_51469();
        class_2338 s = CrystalPvpController.seat(level, bot, target, CrystalSkill.badSeat(bot), false);
        // A seat nearer than MIN_SELF_DIST to the bot is refused, and then the start fails as if
        // there were no seat.
        if (s == null || bot.method_73189().method_1022(class_243.method_24953(s)) < MIN_SELF_DIST) return false;
        spot = s;
        // The dud is rolled per anchor, so one chain can mix charged and uncharged anchors.
        dud = CrystalSkill.anchorDud(bot);
        phase = Phase.PLACE;
        ticks = 0;
        wait = delay;
        return true;
    }

    private boolean hasKit() {
        return GearUse.find(bot, class_1802.field_23141) >= 0 && GearUse.find(bot, class_1802.field_8801) >= 0;
    }

    private static boolean isAnchor(class_1937 level, class_2338 pos) {
        return level.method_8320(pos).method_27852(class_2246.field_23152);
    }

    /** A chain goes on while rounds and kit last; a single anchor stops after one. */
    static boolean nextInChain(boolean chain, int roundsDone, int maxRounds, boolean hasKit) {
        return chain && roundsDone < maxRounds && hasKit;
    }
}
