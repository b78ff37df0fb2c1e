/*
 * Supplies the ElytraStrike hooks for a run without rockets. ready requires range, ground, elytra,
 * mace, wind charge, headroom and a reachable target; takeOff fires the wind charge downward and
 * jumps. boost does nothing, cruiseHeight gives 4 blocks and weapon picks the mace.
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
 * Elytra mace without rockets: a wind charge at the bot's feet throws it up, the elytra opens at the
 * top of the rise and the glide carries it over the target, where it drops with the mace. Short
 * range, since nothing keeps the glide up.
 */
final class RocketlessElytraController extends ElytraStrike {
    static final double MIN_DIST = 4.0;
    static final double MAX_DIST = 14.0;
    /** A wind-charge rise gives a few blocks of height to glide from. */
    private static final double CRUISE = 4.0;
    /** Headroom the rise needs. */
    private static final double HEADROOM = 8.0;

    RocketlessElytraController(class_3222 bot, MinecraftServer server) {
        super(bot, server);
    }

    @Override
    boolean ready(class_1309 target, double dist) {
        // All of these checks must pass, and cover.reachable comes last, so it runs only once the
        // range, gear and headroom checks have passed.
        return dist >= MIN_DIST && dist <= MAX_DIST && bot.method_24828()
                && GearUse.hasElytra(bot)
                && GearUse.find(bot, ItemEvaluator::isMace) >= 0
                && GearUse.find(bot, class_1802.field_49098) >= 0
                && DiveCover.openAbove(bot, HEADROOM) && cover.reachable(target, bot.field_6012);
    }

    @Override
    boolean takeOff() {
        // Straight down at the feet, then jump into the burst.
        bot.method_36457(90.0F);
        // If the wind charge cannot be used, no jump is sent and takeOff reports failure.
        if (!GearUse.use(bot, class_1802.field_49098)) return false;
        BotCommands.jumpOnce(server, botName);
        return true;
    }

    @Override
    void boost(double horiz, double belowGoal) {
        // Nothing to boost with: the glide spends the height it has.
    }

    @Override
    double cruiseHeight() {
        // The cruise height of 4 is lower than the 8 blocks of HEADROOM checked before launch.
        return CRUISE;
    }

    @Override
    Predicate<class_1799> weapon() {
        return ItemEvaluator::isMace;
    }
}
