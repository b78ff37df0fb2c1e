/*
 * Runs one elytra attack per tick through IDLE, WAIT, LAUNCH, FLY and DROP, with subclasses
 * plugging in ready, takeOff, boost, cruiseHeight, weapon and, for moves that do not dive,
 * glideStrike. tick starts a pass, launch puts the elytra on and gets airborne, fly steers toward
 * an aim point over a lead on the target and either drops or strikes in passing, and drop holds
 * the weapon and strikes inside the smash window. Every way out goes through finish, which puts
 * the chest item back and sets the cooldown. ElytraSkill rolls the hesitation, the miss offset,
 * the steering share and whether a strike whiffs or chains.
 */
package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.ElytraFlight;

/**
 * The flight every elytra attack shares: hesitate, put the elytra on, take off, glide to a point
 * over where the target will be, then take the elytra off and come down on it with the weapon
 * (or, for a glide strike, hit it on the way past). The 1-5 "Elytra Mace" skill ({@link ElytraSkill})
 * decides how cleanly: skipped launches, hesitation, steering, where the dive lands and whiffs.
 * Subclasses give the take-off, the boost, the weapon and when the move may start.
 */
abstract class ElytraStrike {
    /** A move ends after this many ticks in any case. */
    static final int MAX_TICKS = 200;
    /** The drop starts at least this close (horizontally) to the dive point. */
    static final double DROP_RADIUS = 2.0;
    /** Ticks after a take-off in which the bot must have left the ground. */
    private static final int TAKE_OFF_TICKS = 6;
    /** Ticks before the same move may start again after a pass the skill roll did not chain. */
    static final int COOLDOWN = 100;
    /** Ticks before the next pass when the skill roll chains one. */
    private static final int CHAIN_GAP = 10;

    private enum Phase { IDLE, WAIT, LAUNCH, FLY, DROP }

    final class_3222 bot;
    final MinecraftServer server;
    final String botName;
    final DiveCover cover = new DiveCover();
    private final DiveLead lead = new DiveLead();
    private Phase phase = Phase.IDLE;
    private int ticks = 0;
    private int cooldown = 0;
    private int wait = 0;
    /**
     * Session tick at which takeOff succeeded, or -1 before it; gives TAKE_OFF_TICKS of grace on
     * the ground after the jump.
     */
    private int launchedAt = -1;
    /**
     * True while the elytra put on by this pass is still worn, so the drop and finish know
     * chestSlot must be restored.
     */
    private boolean suited = false;
    private int chestSlot = -1;
    /**
     * Horizontal offset (x, z) added to the aim point, rolled once per pass.
     */
    private double[] miss = {0, 0};
    /**
     * Does nothing until setOnSmashLanded replaces it.
     */
    private Runnable onSmashLanded = () -> {};

    ElytraStrike(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    /** Called when a dive's smash lands (it arms the wind-burst follow-up). */
    void setOnSmashLanded(Runnable onSmashLanded) {
        this.onSmashLanded = onSmashLanded;
    }

    boolean isExecuting() {
        return phase != Phase.IDLE;
    }

    // --- What each move gives ---

    /** Kit, distance and situation allow the move to start now. */
    abstract boolean ready(class_1309 target, double dist);

    /** Gets the bot off the ground (or keeps a flight it is already in); false when it cannot. */
    abstract boolean takeOff();

    /** Propulsion while gliding, given the horizontal distance to the goal and the height under it. */
    abstract void boost(double horiz, double belowGoal);

    /** Height over the target the glide aims for. */
    abstract double cruiseHeight();

    abstract Predicate<class_1799> weapon();

    /** True for a move that drops onto the target; false for one that hits in passing. */
    boolean dives() {
        return true;
    }

    /** The hit in passing, for a move that does not dive; true once struck. */
    boolean glideStrike(class_1309 target, double dist) {
        return false;
    }

    int hesitation() {
        return ElytraSkill.hesitateTicks(bot);
    }

    // --- The flight ---

    boolean tick(class_1309 target, double dist) {
        // Counts down on every call, during a pass as well.
        if (cooldown > 0) cooldown--;
        if (phase == Phase.IDLE) {
            // ready is asked only when idle; once started, a pass runs until the target dies, it
            // finishes or MAX_TICKS passes.
            if (cooldown > 0 || target == null || !target.method_5805() || !ready(target, dist)) return false;
            if (ElytraSkill.skipLaunch(bot)) {
                cooldown = COOLDOWN;
                return false;
            }
            phase = Phase.WAIT;
            ticks = 0;
            wait = hesitation();
            miss = ElytraSkill.diveOffset(bot);
            lead.reset();
        }
        // Also runs on the starting tick, so a pass's first tick is tick 1.
        if (target == null || !target.method_5805() || ++ticks > MAX_TICKS) {
            finish(COOLDOWN);
            return false;
        }
        switch (phase) {
            case WAIT -> {
                GearUse.look(bot, target.method_33571());
                // wait is decremented before the test, so a hesitation of 0 or 1 reaches LAUNCH
                // after this same tick.
                if (--wait <= 0) phase = Phase.LAUNCH;
            }
            case LAUNCH -> {
                if (!launch()) {
                    finish(COOLDOWN);
                    return false;
                }
            }
            case FLY -> fly(target, dist);
            case DROP -> drop(target, dist);
            default -> { }
        }
        return true;
    }

    void reset() {
        finish(0);
    }

    /**
     * Spreads over several ticks; false ends the pass. The first call wears the elytra (-2 from
     * wearElytra is a failure) and calls takeOff, later calls wait to leave the ground, open the
     * wings once vertical speed is under 0.2, and switch to FLY once method_6128 holds.
     */
    private boolean launch() {
        if (!suited) {
            int slot = GearUse.wearElytra(bot);
            if (slot == -2) return false;
            // Kept so finish or the drop can put the chest item back.
            chestSlot = slot;
            suited = true;
        }
        if (launchedAt < 0) {
            if (!takeOff()) return false;
            launchedAt = ticks;
            return true;
        }
        // Example: launched at tick 5 and still grounded at tick 12, 7 > 6 fails the launch.
        if (bot.method_24828()) return ticks - launchedAt <= TAKE_OFF_TICKS;
        // Open the wings near the top of the rise, so the height is kept.
        if (!bot.method_6128() && bot.method_18798().field_1351 < 0.2) ElytraFlight.beginGlide(bot);
        if (bot.method_6128()) phase = Phase.FLY;
        return true;
    }

    private void fly(class_1309 target, double dist) {
        if (!bot.method_6128()) {
            // Wings closed early (a hit, a wall): fall onto the target as things are.
            phase = Phase.DROP;
            return;
        }
        double height = bot.method_23318() - target.method_23318();
        // Fall time comes from the height over the target, floored at zero, and the current
        // vertical speed.
        int fallTicks = DiveLead.ticksToDrop(Math.max(0.0, height), bot.method_18798().field_1351);
        // A standing target is aimed at where it is; a moving one where it will be.
        class_243 base = lead.moving(target) ? lead.lead(target, fallTicks) : target.method_73189();
        // Goal is the lead point shifted by the miss offset and raised by cruiseHeight.
        class_243 aim = base.method_1031(miss[0], cruiseHeight(), miss[1]);
        class_243 to = aim.method_1020(bot.method_73189());
        double horiz = Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350);
        // The skill's steering share of the turn toward the goal, each tick.
        float goalYaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
        // Turns by the skill's share of the wrapped yaw error each tick; example: facing 350° with
        // the goal at 10°, the error wraps to 20° and a steer of 0.5 turns 10°.
        float yaw = bot.method_36454() + (float) (BotMath.wrapDegrees(goalYaw - bot.method_36454()) * ElytraSkill.steer(bot));
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        // Pitch points at the goal, clamped to ±45°, with horizontal distance floored at 0.5 so
        // being right over the goal cannot give a straight-down look.
        bot.method_36457((float) Math.max(-45.0, Math.min(45.0,
                -Math.toDegrees(Math.atan2(to.field_1351, Math.max(0.5, horiz))))));
        class_243 v = bot.method_18798();
        double hSpeed = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        if (!dives()) {
            if (!glideStrike(target, dist)) boost(horiz, aim.field_1351 - bot.method_23318());
            return;
        }
        // More than 3 blocks of height is also required, so a low pass keeps gliding and boosting
        // instead of dropping short.
        if (dropNow(horiz, hSpeed, fallTicks) && height > 3.0) {
            // The elytra comes off here and suited is cleared, so finish does not restore
            // chestSlot a second time.
            GearUse.restoreChest(bot, chestSlot);
            suited = false;
            phase = Phase.DROP;
            return;
        }
        boost(horiz, aim.field_1351 - bot.method_23318());
    }

    private void drop(class_1309 target, double dist) {
        // Every tick of the fall: weapon in hand, facing the target's eyes, moving forward.
        GearUse.hold(bot, weapon());
        GearUse.look(bot, target.method_33571());
        BotCommands.moveForward(server, botName);
        // Strikes only inside MaceController's smash window, when MaceSmashGates allows the fall
        // bonus and method_7261(0.0F) is at least 0.9.
        if (MaceController.smashWindow(bot.method_18798().field_1351, bot.field_6017, dist)
                && MaceSmashGates.botMayUseSmashFallBonus(bot) && bot.method_7261(0.0F) >= 0.9F) {
            strike(target);
            return;
        }
        // Landing without a strike ends the pass with the full cooldown; the take-off grace keeps
        // a drop right after launch from ending at once.
        if (ticks - launchedAt > TAKE_OFF_TICKS && bot.method_24828()) finish(COOLDOWN);
    }

    /** Hits (unless the skill throws the strike away) and ends the pass. */
    final void strike(class_1309 target) {
        // The chain roll picks CHAIN_GAP or COOLDOWN whether or not the hit landed; the callback
        // runs only for a landed hit and after finish, so it sees the controller idle.
        boolean landed = !ElytraSkill.whiff(bot);
        if (landed) GearUse.hit(bot, target);
        finish(ElytraSkill.continueChain(bot) ? CHAIN_GAP : COOLDOWN);
        if (landed) onSmashLanded.run();
    }

    private void finish(int nextCooldown) {
        // Only a running pass restores the chest, with -1 when the elytra is already off; on an
        // idle controller reset changes only counters.
        if (phase != Phase.IDLE) GearUse.restoreChest(bot, suited ? chestSlot : -1);
        suited = false;
        chestSlot = -1;
        launchedAt = -1;
        phase = Phase.IDLE;
        ticks = 0;
        // Max keeps a longer cooldown already running, so reset, passing 0, never shortens it.
        cooldown = Math.max(cooldown, nextCooldown);
    }

    /**
     * Take the wings off now: over the dive point, or as soon as the speed carried through the
     * fall would bring the bot there.
     */
    static boolean dropNow(double horiz, double hSpeed, int fallTicks) {
        // Example: 20 blocks off at 0.8 blocks a tick with 40 fall ticks gives 0.8 × 40 × 0.5 =
        // 16, so the drop waits; at 15 it goes. With little speed DROP_RADIUS is the limit.
        return horiz <= Math.max(DROP_RADIUS, hSpeed * fallTicks * 0.5);
    }
}
