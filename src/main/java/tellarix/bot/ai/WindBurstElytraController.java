/*
 * Arms an elytra follow-up for a short window after a smash. armAfterSmash opens that window. The
 * overrides of ElytraStrike decide readiness, take off by riding an existing rise or by using a
 * class_1802.field_49098 pointed straight down, give no boost, cruise at six blocks and strike
 * with the mace.
 */
package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;

/**
 * The wind-burst follow-up: right after a smash lands (a Wind Burst mace throws the striker back up)
 * or a launch swap, the bot opens the elytra at the top of that rise and glides back over the target
 * for another smash. Where the bot is not rising, a wind charge under it gives the lift. Only runs
 * while armed by {@link #armAfterSmash}.
 */
final class WindBurstElytraController extends ElytraStrike {
    /** Ticks an arm stays good. */
    static final int ARM_TICKS = 30;
    private static final double MAX_DIST = 16.0;
    private static final double CRUISE = 6.0;
    /** Rising at least this fast counts as already thrown up. */
    private static final double RISING = 0.3;

    /**
     * MIN_VALUE keeps the controller disarmed until the first armAfterSmash.
     */
    private int armedUntil = Integer.MIN_VALUE;

    WindBurstElytraController(class_3222 bot, MinecraftServer server) {
        super(bot, server);
    }

    void armAfterSmash() {
        // The window is measured in field_6012 ticks. With field_6012 at 100 the arm holds through
        // tick 130, inclusive.
        armedUntil = bot.field_6012 + ARM_TICKS;
    }

    @Override
    boolean ready(class_1309 target, double dist) {
        if (!armed(bot.field_6012, armedUntil) || dist > MAX_DIST) return false;
        return GearUse.hasElytra(bot)
                && GearUse.find(bot, ItemEvaluator::isMace) >= 0
                && (bot.method_18798().field_1351 > RISING || GearUse.find(bot, class_1802.field_49098) >= 0);
    }

    @Override
    int hesitation() {
        // A follow-up is taken at once or not at all.
        return 0;
    }

    @Override
    boolean takeOff() {
        // Disarms first, so each arm allows at most one take-off attempt, even when the item use
        // below fails.
        armedUntil = Integer.MIN_VALUE;
        if (bot.method_18798().field_1351 > RISING) return true;
        // A pitch of 90 points straight down, so the used item lands under the bot.
        bot.method_36457(90.0F);
        if (!GearUse.use(bot, class_1802.field_49098)) return false;
        if (bot.method_24828()) BotCommands.jumpOnce(server, botName);
        return true;
    }

    @Override
    void boost(double horiz, double belowGoal) {
        // The burst's height is all there is.
    }

    @Override
    double cruiseHeight() {
        return CRUISE;
    }

    @Override
    Predicate<class_1799> weapon() {
        return ItemEvaluator::isMace;
    }

    static boolean armed(int now, int armedUntil) {
        return now <= armedUntil;
    }
}
