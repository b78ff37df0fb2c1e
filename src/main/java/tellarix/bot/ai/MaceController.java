/*
 * Drives a smash attempt through three phases. IDLE decides whether to start; HOP aims down, fires
 * the wind charge and jumps in one tick; FALL holds the mace, faces and walks at the target, and
 * swings once the fall qualifies. Each attempt is capped at `MAX_TICKS` and ends on landing. Hops
 * are spaced by a cooldown that counts down on every call, even while idle. A true return means
 * the controller acted on the bot this tick.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;

/**
 * The plain mace smash on foot: a wind charge fired at the bot's own feet throws it up next to the
 * target, and the mace comes down on the target once the fall counts for the smash bonus. A fall
 * the bot is already in (off a ledge, after a knock up) is used the same way, without a charge.
 */
final class MaceController {
    /** The wind-charge hop is started this close to the target. */
    static final double HOP_RANGE = 4.0;
    /** Swing reach while coming down. */
    static final double REACH = 3.2;
    /** Headroom the hop needs above the bot. */
    private static final double HEADROOM = 5.0;
    /** A smash attempt ends after this many ticks in any case. */
    private static final int MAX_TICKS = 50;
    /** Ticks between wind-charge hops. */
    private static final int COOLDOWN = 40;

    private enum Phase { IDLE, HOP, FALL }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private Phase phase = Phase.IDLE;
    /**
     * Ticks in the current attempt, counted from 1 on the tick the attempt starts.
     */
    private int ticks = 0;
    /**
     * Counts down on every call and is set only when a hop is chosen.
     */
    private int cooldown = 0;

    MaceController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    boolean isExecuting() {
        return phase != Phase.IDLE;
    }

    boolean tick(class_1309 target, double dist) {
        if (cooldown > 0) cooldown--;
        // No target, a dead one, or no mace in slots 0..35 cancels any attempt in progress.
        if (target == null || !target.method_5805() || GearUse.find(bot, ItemEvaluator::isMace) < 0) {
            reset();
            return false;
        }
        if (phase == Phase.IDLE) {
            // A fall already worth a smash is taken as it comes.
            if (smashWindow(bot.method_18798().field_1351, bot.field_6017, dist)
                    && MaceSmashGates.botMayUseSmashFallBonus(bot)) {
                phase = Phase.FALL;
                ticks = 0;
            } else if (shouldHop(dist, bot.method_24828(), cooldown)
                    && GearUse.find(bot, class_1802.field_49098) >= 0
                    && DiveCover.openAbove(bot, HEADROOM)) {
                // The hop also needs the charge item in slots 0..35 and open space above. The
                // cooldown starts as soon as the hop is chosen, even if using the charge then
                // fails.
                phase = Phase.HOP;
                ticks = 0;
                cooldown = COOLDOWN;
            } else {
                // Nothing to start, so IDLE returns without touching the tick counter.
                return false;
            }
        }
        // `ticks > 3` gives the bot time to leave the ground before a landing ends the attempt. An
        // attempt that starts at 0 passes `MAX_TICKS` on its 51st tick.
        if (++ticks > MAX_TICKS || (phase == Phase.FALL && ticks > 3 && bot.method_24828())) {
            reset();
            return false;
        }
        if (phase == Phase.HOP) {
            // Straight down at the feet: the burst throws the bot up.
            bot.method_36457(90.0F);
            if (!GearUse.use(bot, class_1802.field_49098)) { reset(); return false; }
            // The jump comes in the same tick as the charge, and the phase turns to FALL at once,
            // so the next tick already aims and walks.
            BotCommands.jumpOnce(server, botName);
            phase = Phase.FALL;
            return true;
        }
        // Hold and look run on every falling tick, so a selection changed elsewhere is taken back.
        GearUse.hold(bot, ItemEvaluator::isMace);
        GearUse.look(bot, target.method_33571());
        BotCommands.moveForward(server, botName);
        // Swings only inside the smash window, with `method_7261(0.0F)` at 0.9 or more and the
        // `method_6057` check on the target passing. The attempt then ends, and the next needs a
        // fresh start from IDLE.
        if (smashWindow(bot.method_18798().field_1351, bot.field_6017, dist)
                && MaceSmashGates.botMayUseSmashFallBonus(bot)
                && bot.method_7261(0.0F) >= 0.9F && bot.method_6057(target)) {
            GearUse.hit(bot, target);
            reset();
        }
        return true;
    }

    void reset() {
        phase = Phase.IDLE;
        ticks = 0;
    }

    /** Falling, far enough for the smash bonus, and within reach. */
    static boolean smashWindow(double vy, double fallDistance, double dist) {
        // Example: falling and 3.0 blocks away qualifies once the fall passes `SMASH_MIN_FALL`;
        // 3.5 blocks away is past the 3.2 reach and does not.
        return vy < 0 && fallDistance > MaceSmashGates.SMASH_MIN_FALL && dist <= REACH;
    }

    /** A hop needs the ground under the bot, the target close and no hop just spent. */
    static boolean shouldHop(double dist, boolean onGround, int cooldown) {
        // Example: 3.9 blocks away on the ground with cooldown 0 hops; any cooldown left, even 1,
        // blocks it.
        return onGround && cooldown == 0 && dist <= HOP_RANGE;
    }
}
