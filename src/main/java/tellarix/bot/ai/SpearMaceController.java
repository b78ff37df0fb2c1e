/*
 * tick runs a two-phase move. From IDLE a dash starts when shouldDash and canCloseGap both agree
 * and the bot is on the ground with a second check on the target passing. DASH faces the target,
 * moves forward and jabs the Lunge spear whenever the charge and food checks pass. Within
 * STRIKE_DIST it switches to STRIKE, holds the mace and hits once. The move ends on target loss,
 * after MAX_TICKS, when the gap grows past 36 blocks or in water. reset clears the phase but not
 * the cooldown.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.EnchantmentUtils;

/**
 * The spear dash: a Lunge spear jabbed at the air throws the bot forward, so a chain of jabs closes
 * a 10-30 block gap far faster than running; in reach it swaps to the mace for the hit. Setting
 * {@code useSpearDash}.
 */
final class SpearMaceController {
    /** Gaps this short are run, not dashed. */
    static final double MIN_GAP = 10.0;
    /** Gaps longer than this take too many jabs (and too much hunger). */
    static final double MAX_GAP = 30.0;
    /** The dash ends and the mace comes out this close. */
    static final double STRIKE_DIST = 3.5;
    /** Lunge costs hunger and does nothing at or below this food level. */
    static final int MIN_FOOD = 6;
    /** A dash ends after this many ticks in any case. */
    private static final int MAX_TICKS = 100;
    /** Ticks between dashes. */
    private static final int COOLDOWN = 60;

    private enum Phase { IDLE, DASH, STRIKE }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private Phase phase = Phase.IDLE;
    private int ticks = 0;
    private int cooldown = 0;

    SpearMaceController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    boolean isExecuting() {
        return phase != Phase.IDLE;
    }

    /** The bot has the dash and its kit, and the gap is one the dash can cover. */
    boolean canCloseGap(double dist) {
        // Only the upper gap bound is checked here; the lower MIN_GAP bound and the cooldown live
        // in shouldDash, which tick also calls.
        return EffectiveSettings.of(botName).useSpearDash() && dist <= MAX_GAP
                && bot.method_7344().method_7586() > MIN_FOOD
                && GearUse.find(bot, SpearMaceController::isLungeSpear) >= 0
                && GearUse.find(bot, ItemEvaluator::isMace) >= 0;
    }

    boolean tick(class_1309 target, double dist) {
        if (cooldown > 0) cooldown--;
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        if (phase == Phase.IDLE) {
            if (!shouldDash(dist, cooldown) || !canCloseGap(dist) || !bot.method_24828()
                    || !bot.method_6057(target)) return false;
            phase = Phase.DASH;
            ticks = 0;
            cooldown = COOLDOWN;
        }
        // MAX_GAP + 6 = 36 leaves slack for a target moving away during the dash.
        if (++ticks > MAX_TICKS || dist > MAX_GAP + 6.0 || bot.method_5799()) {
            reset();
            return false;
        }
        GearUse.look(bot, target.method_33571());
        BotCommands.moveForward(server, botName);
        bot.method_5728(true);
        if (phase == Phase.DASH) {
            if (dist <= STRIKE_DIST) {
                // Switching to STRIKE uses up this tick, so the mace comes out on the next one.
                phase = Phase.STRIKE;
            } else if (bot.method_7261(0.0F) >= 0.9F
                    && bot.method_7344().method_7586() > MIN_FOOD
                    && GearUse.hold(bot, SpearMaceController::isLungeSpear)) {
                // A jab at nothing: the lunge carries the bot forward.
                BotCommands.attackOnce(server, botName);
            }
            return true;
        }
        // The mace is put in hand on every STRIKE tick, whether or not the hit fires.
        GearUse.hold(bot, ItemEvaluator::isMace);
        if (dist <= STRIKE_DIST && bot.method_7261(0.0F) >= 0.9F && bot.method_6057(target)) {
            GearUse.hit(bot, target);
            // A single hit ends the move.
            reset();
        }
        return true;
    }

    void reset() {
        phase = Phase.IDLE;
        ticks = 0;
    }

    /** A dash starts only across a gap of {@link #MIN_GAP} to {@link #MAX_GAP}, off cooldown. */
    static boolean shouldDash(double dist, int cooldown) {
        // For example, a gap of exactly 10 is run rather than dashed, 10.1 to 30 is dashed, and
        // 30.1 is too far.
        return cooldown == 0 && dist > MIN_GAP && dist <= MAX_GAP;
    }

    static boolean isLungeSpear(class_1799 stack) {
        // Both the spear tag and a Lunge level above zero are needed, so an unenchanted spear
        // never starts a dash.
        return !stack.method_7960() && stack.method_31573(class_3489.field_63257)
                && EnchantmentUtils.getEnchantLevel(stack, "lunge") > 0;
    }
}
