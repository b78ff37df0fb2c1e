/*
 * Supplies the mace pieces of ElytraStrike, which runs the flight and the drop itself. ready
 * accepts a start only between MIN_DIST and MAX_DIST, with elytra, mace and at least MIN_ROCKETS
 * rockets and a dive that cover reports reachable. takeOff is a single jump, the cruise is CRUISE
 * blocks over the target, and boost fires a rocket at most every ROCKET_GAP boost calls.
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
 * Elytra mace: rockets up on an elytra, glides to a point high over where the target will be, takes
 * the elytra off and falls onto it with the mace for a full-height smash.
 */
final class ElytraMaceController extends ElytraStrike {
    /** Rockets needed for a launch plus one boost. */
    static final int MIN_ROCKETS = 2;
    /**
     * Distance band, in the units of the dist the caller passes, inside which ready accepts a
     * start.
     */
    static final double MIN_DIST = 6.0;
    static final double MAX_DIST = 48.0;
    /** Height over the target the dive starts from. */
    private static final double CRUISE = 16.0;
    /** Horizontal distance beyond which the bot is behind and boosts. */
    private static final double CATCH_UP = 10.0;
    /** Ticks between rockets. */
    private static final int ROCKET_GAP = 30;

    /**
     * Boost calls left before another rocket may fire; zeroed by takeOff so the first boost can
     * fire at once.
     */
    private int rocketCd = 0;

    ElytraMaceController(class_3222 bot, MinecraftServer server) {
        super(bot, server);
    }

    boolean hasFireworksForCombo() {
        return GearUse.count(bot, class_1802.field_8639) >= MIN_ROCKETS;
    }

    /** Elytra (worn or carried), mace and rockets. */
    boolean hasGearForCombo() {
        return GearUse.hasElytra(bot)
                && GearUse.find(bot, ItemEvaluator::isMace) >= 0 && hasFireworksForCombo();
    }

    @Override
    boolean ready(class_1309 target, double dist) {
        // The bot's field_6012 is passed to cover.reachable along with the target.
        return dist >= MIN_DIST && dist <= MAX_DIST && hasGearForCombo()
                && cover.reachable(target, bot.field_6012);
    }

    @Override
    boolean takeOff() {
        rocketCd = 0;
        // Already off the ground counts as a take-off with no jump.
        if (!bot.method_24828()) return true;
        BotCommands.jumpOnce(server, botName);
        return true;
    }

    @Override
    void boost(double horiz, double belowGoal) {
        // Behind or too low: a rocket, at most one per ROCKET_GAP ticks. Right after take-off the
        // bot is far below the goal, so the first one goes as the wings open.
        if (rocketCd > 0) rocketCd--;
        else if (shouldRocket(horiz, belowGoal) && GearUse.use(bot, class_1802.field_8639)) rocketCd = ROCKET_GAP;
    }

    /**
     * Example: 12 blocks off horizontally fires even at goal height (12 > 10), and 5 blocks off
     * but 3 below fires too (3 > 2.0).
     */
    static boolean shouldRocket(double horiz, double belowGoal) {
        return horiz > CATCH_UP || belowGoal > 2.0;
    }

    @Override
    double cruiseHeight() {
        return CRUISE;
    }

    @Override
    Predicate<class_1799> weapon() {
        return ItemEvaluator::isMace;
    }
}
