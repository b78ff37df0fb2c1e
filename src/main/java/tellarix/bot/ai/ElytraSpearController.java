/*
 * Supplies the spear pieces of ElytraStrike: no dive, a cruise height of 1.0 over the target, and
 * rockets while farther than BOOST_DIST or more than 2 below the goal. ready needs the target
 * within MIN_DIST to MAX_DIST and passing method_6057, plus an elytra, a tagged weapon and at
 * least one rocket. Each glide tick calls glideStrike, which holds the weapon and strikes once
 * within SPEAR_REACH, ending the pass.
 */
package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;

/**
 * Elytra spear: rockets up and glides straight at the target at speed, spear in hand, and hits it in
 * passing; a spear's hit grows with the speed it is carried at, so the run-in is boosted.
 */
final class ElytraSpearController extends ElytraStrike {
    static final double MIN_DIST = 8.0;
    static final double MAX_DIST = 48.0;
    /** The spear hits at this distance on the way past. */
    static final double SPEAR_REACH = 4.0;
    /** Farther out than this a rocket keeps the speed up. */
    private static final double BOOST_DIST = 6.0;
    private static final int ROCKET_GAP = 25;

    /**
     * Zeroed by takeOff so the first boost can fire immediately; after a rocket the next one waits
     * ROCKET_GAP boost calls.
     */
    private int rocketCd = 0;

    ElytraSpearController(class_3222 bot, MinecraftServer server) {
        super(bot, server);
    }

    @Override
    boolean ready(class_1309 target, double dist) {
        return dist >= MIN_DIST && dist <= MAX_DIST && bot.method_6057(target)
                && GearUse.hasElytra(bot)
                && GearUse.find(bot, weapon()) >= 0
                && GearUse.find(bot, class_1802.field_8639) >= 0;
    }

    @Override
    boolean takeOff() {
        rocketCd = 0;
        if (bot.method_24828()) BotCommands.jumpOnce(server, botName);
        return true;
    }

    @Override
    void boost(double horiz, double belowGoal) {
        if (rocketCd > 0) rocketCd--;
        else if ((horiz > BOOST_DIST || belowGoal > 2.0) && GearUse.use(bot, class_1802.field_8639)) rocketCd = ROCKET_GAP;
    }

    @Override
    boolean dives() {
        // False makes ElytraStrike.fly call glideStrike each tick instead of taking the elytra off
        // to drop.
        return false;
    }

    @Override
    boolean glideStrike(class_1309 target, double dist) {
        // Held every tick of the run-in, before the distance check, so the weapon is in hand when
        // the hit comes.
        GearUse.hold(bot, weapon());
        if (dist > SPEAR_REACH || !bot.method_6057(target)) return false;
        // strike ends the pass itself, leaving the base class idle with the chain gap or COOLDOWN.
        strike(target);
        return true;
    }

    @Override
    double cruiseHeight() {
        // Level with the target's chest: a run-in, not a dive.
        return 1.0;
    }

    @Override
    Predicate<class_1799> weapon() {
        // Empty stacks never match; any other stack carrying the tag does.
        return s -> !s.method_7960() && s.method_31573(class_3489.field_63257);
    }
}
