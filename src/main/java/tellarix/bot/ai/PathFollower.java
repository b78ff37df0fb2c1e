package tellarix.bot.ai;

import java.util.function.BiPredicate;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_5712;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.compat.McCompat;
import tellarix.fakeplayer.bot.pathing.MovementHelper;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.InventoryUtils;
import tellarix.util.NearbyBlocks;

/**
 * Reactive path follower: steers toward the goal each tick.
 * Handles jumps, ladders, walls, webs, lava, combat, water, doors, and stuck-escape.
 */
public final class PathFollower {
    /** Max rotation per tick (degrees). */
    private static final float MAX_TURN_PER_TICK = 50.0f;
    private static final double DOOR_PROBE = 1.1;
    private static final int REACT_STUCK_TICKS = 6;
    private static final int REACT_ESCAPE_TICKS = 30;
    private static final int SIDE_PROBE_LEN = 10;
    private static final double AVOID_PROGRESS = 3.0;
    private static final int AVOID_COMMIT_MAX = 300;
    private static final double PROGRESS_EPS = 0.35;
    private static final double GOAL_RESET_DIST = 3.0;
    private static final double WEB_PROBE = 3.5;
    private static final double LAVA_PROBE = 4.5;
    private static final double REACT_KNOCKBACK_VEL = 0.6;
    private static final int SWIM_LOW_AIR = 80;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    /** Local planner supplying route-around steering points. */
    private final LocalPlanner planner;
    /** Water-to-shore exit state for goals on land. */
    private final WaterExit waterExit;

    // --- Chase reactive-movement state ---
    private class_243 lastPos = null;
    private int reactiveStuckTicks = 0;
    private int reactiveAvoidDir = 0;       // +1 left, -1 right, 0 off; once set, sticky for the whole episode
    private int reactiveAvoidTicks = 0;
    private double avoidStartGoalDist = Double.MAX_VALUE;  // goal distance when avoidance started
    private int avoidCommitTicks = 0;       // ticks spent in episode; time-outs force side reconsideration
    private boolean avoidHazard = false;    // true when avoiding a web/lava wall: pure sidestep, never creep ahead
    private double bestGoalDist = Double.MAX_VALUE;  // best goal distance seen since last progress
    private class_243 bestGoalRef = null;   // goal pos corresponding to bestGoalDist
    private int reactiveJumpCd = 0;
    private int windChargeCd = 0;           // ticks until another wind charge launch is allowed
    private int reactiveKnockTicks = 0;     // consecutive ticks yielded to knockback motion
    private boolean chasing = false;        // receiving chase() calls; hasPath() answers from this
    private boolean wasSwimming = false;
    private int buttonPressCd = 0;          // ticks before another button press attempt
    public PathFollower(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
        this.planner = new LocalPlanner(bot);
        this.waterExit = new WaterExit(bot, server, this.botName);
    }

    /**
     * Drives bot toward entity target.
     */
    public void chase(class_1297 target) {
        reactiveChase(target.method_73189(), null);
    }

    /**
     * Drives bot toward a world-space position.
     */
    public void chase(class_243 goalPos) {
        reactiveChase(goalPos, null);
    }

    /**
     * Drives bot toward entity target, strafing to stay facing facePos.
     */
    public void chase(class_1297 target, class_243 facePos) {
        reactiveChase(target.method_73189(), facePos);
    }

    /**
     * Drives bot toward a position, strafing to stay facing facePos.
     */
    public void chase(class_243 goalPos, class_243 facePos) {
        reactiveChase(goalPos, facePos);
    }

    /**
     * Core steering, called every tick: brake under knockback, swim in or toward water,
     * steer toward the local planner's waypoint, handle stuck/avoid episodes,
     * jump holes and obstacles, strafe in combat, then finally move.
     */
    private void reactiveChase(class_243 goalPos, class_243 facePos) {
        // Freezing returns before chasing is set and before any cooldown is decremented, so all
        // timers pause while frozen.
        if (BotSettings.movementFrozen) {
            BotCommands.stopMoving(server, botName);
            return;
        }
        chasing = true;
        class_1937 level = bot.method_51469();
        class_243 botPos = bot.method_73189();
        boolean combat = facePos != null;
        double moved = lastPos != null ? botPos.method_1022(lastPos) : 0;

        if (reactiveJumpCd > 0) reactiveJumpCd--;
        if (windChargeCd > 0) windChargeCd--;
        if (reactiveAvoidTicks > 0) reactiveAvoidTicks--;

        // Knockback safety: while the bot moves fast horizontally, steering fights
        // the motion. Brake for up to 5 ticks and let it settle.
        class_243 vel = bot.method_18798();
        double horizVel = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        // The 0.6 and 5 here are literal values, separate from REACT_KNOCKBACK_VEL. For example, a
        // velocity of (0.5, y, 0.4) gives a horizontal speed of 0.64 and brakes. At 5 braking
        // ticks the guard fails and the counter drops to 0, so sustained fast motion gives 5
        // braked ticks, 1 steered tick, then 5 braked again.
        if (horizVel > 0.6 && reactiveKnockTicks < 5) {
            reactiveKnockTicks++;
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            // lastPos stays current while braking, so the displacement from being knocked back is
            // never measured as movement.
            lastPos = botPos;
            return;
        }
        reactiveKnockTicks = 0;

        // && binds tighter than ||, so this reads (A && (B || C)) || (D && E). Either part alone
        // is enough to enter swim mode.
        if (bot.method_5799() && (!bot.method_24828() || bot.method_5869())
                || waterExit.active() && !bot.method_24828()) {
            swimChase(goalPos, facePos);
            wasSwimming = true;
            lastPos = botPos;
            return;
        }
        // Water ahead toward the goal: switch to swimming before entering it.
        NearbyBlocks blocks = new NearbyBlocks(level);
        // A goal closer than minDist makes waterAhead return false. So the bot does not start
        // swimming to reach a goal at the water's edge, and combat looks 3.0 blocks out instead of
        // 1.2.
        if (!bot.method_5799() && waterAhead(blocks, botPos, goalPos, combat ? 3.0 : 1.2)) {
            swimChase(goalPos, facePos);
            wasSwimming = true;
            lastPos = botPos;
            return;
        }
        // This runs once on the tick after leaving swim mode, to clear the flags that swimChase
        // left set.
        if (wasSwimming) {
            bot.method_5728(false);
            bot.method_6100(false);
            wasSwimming = false;
        }
        if (bot.method_24828()) waterExit.reset();

        // Next steering point: the local planner's route-around waypoint; null
        // means head straight at the goal.
        class_243 steerPt = planner.tick(goalPos, combat);
        double dx, dz;
        if (steerPt != null) {
            dx = steerPt.field_1352 - botPos.field_1352;
            dz = steerPt.field_1350 - botPos.field_1350;
        } else {
            dx = goalPos.field_1352 - botPos.field_1352;
            dz = goalPos.field_1350 - botPos.field_1350;
        }
        double horizDist = Math.sqrt(dx * dx + dz * dz);
        // Within 0.1 blocks the direction is left unnormalized. The small raw offsets then act as
        // a near-zero steering vector.
        if (horizDist > 0.1) {
            dx /= horizDist;
            dz /= horizDist;
        }
        // Anti-oscillation: only reset stuck counter when we make meaningful progress
        // toward goal (>0.35m closer). Wiggles don't reduce goal distance.
        double ggx = goalPos.field_1352 - botPos.field_1352, ggz = goalPos.field_1350 - botPos.field_1350;
        double goalLen = Math.sqrt(ggx * ggx + ggz * ggz);
        if (goalLen > 0.1) { ggx /= goalLen; ggz /= goalLen; }
        final double gx = ggx, gz = ggz;

        // bestGoalRef changes only on a reset like this one. A target that drifts slowly still
        // forces a reset once it is more than 3 blocks from where the baseline was taken.
        if (bestGoalRef == null || bestGoalRef.method_1022(goalPos) > GOAL_RESET_DIST) {
            // New goal target - reset baseline so chase doesn't inherit stale distance
            bestGoalRef = goalPos;
            bestGoalDist = goalLen;
            reactiveStuckTicks = 0;
        }
        // Example: with bestGoalDist at 10.0, reaching 9.7 is not progress; only under 9.65 counts
        // and clears the stuck counter.
        if (goalLen < bestGoalDist - PROGRESS_EPS) {
            bestGoalDist = goalLen;
            reactiveStuckTicks = 0;
        } else if (bot.method_24828()) {
            // Only count stuck ticks while standing - airborne (jumping toward goal) is not stuck.
            reactiveStuckTicks++;
        }
        boolean pressing = reactiveStuckTicks > 0;
        // Stuck escape: plant a side and keep it for the whole avoid episode. Re-probe
        // the sides only when the episode is fresh, real goal progress happened,
        // or the episode has dragged on too long.
        if (lastPos != null && pressing && reactiveStuckTicks > REACT_STUCK_TICKS && reactiveAvoidTicks <= 0) {
            planner.invalidate();
            boolean fresh = reactiveAvoidDir == 0;
            boolean progress = goalLen < avoidStartGoalDist - AVOID_PROGRESS;
            boolean expired = avoidCommitTicks > AVOID_COMMIT_MAX;
            if (fresh || progress || expired) {
                int openL = sideOpenness(blocks, botPos, gx, gz, +1);
                int openR = sideOpenness(blocks, botPos, gx, gz, -1);
                // Tie handling: a fresh episode picks left, an expired one flips sides, and a
                // progress-only re-probe keeps the current side.
                if (openL != openR) reactiveAvoidDir = openL > openR ? +1 : -1;
                else if (expired) reactiveAvoidDir = -reactiveAvoidDir;  // forced plan-change
                else if (fresh) reactiveAvoidDir = +1;
                avoidStartGoalDist = goalLen;
                avoidCommitTicks = 0;
            }
            // Stuck escapes clear the hazard flag, so this sidestep creeps forward at half weight.
            avoidHazard = false;
            reactiveAvoidTicks = REACT_ESCAPE_TICKS;
            if (reactiveJumpCd <= 0) { BotCommands.jumpOnce(server, botName); reactiveJumpCd = 10; }
            reactiveStuckTicks = 0;
        }
        lastPos = botPos;

        // While avoiding, head sideways but keep drifting forward (unless hazard-pinned).
        // Drop avoidance the moment the forward path clears.
        if (reactiveAvoidTicks > 0) {
            avoidCommitTicks++;
            // frontOpen is probed 0.6 blocks along the goal direction (gx, gz), not the steering
            // direction. The planner's detour therefore cannot end avoidance.
            boolean frontOpen = !isSolidAt(blocks, class_2338.method_49637(botPos.field_1352 + gx * 0.6, botPos.field_1351, botPos.field_1350 + gz * 0.6))
                && !isSolidAt(blocks, class_2338.method_49637(botPos.field_1352 + gx * 0.6, botPos.field_1351 + 1, botPos.field_1350 + gz * 0.6))
                && !scanAhead(blocks, botPos, gx, gz, WEB_PROBE, PathFollower::isWebAt)
                && !scanAhead(blocks, botPos, gx, gz, LAVA_PROBE, PathFollower::isLavaAt);
            if (!bot.field_5976 && frontOpen) {
                reactiveAvoidTicks = 0;
            } else {
                // This is the perpendicular to the goal direction: +1 gives (-gz, gx), -1 its
                // negation. Example: goal along +z (0, 1) with dir +1 gives (-1, 0); adding 0.5
                // forward gives (-1, 0.5), normalized to (-0.894, 0.447).
                double px = reactiveAvoidDir > 0 ? -gz : gz;
                double pz = reactiveAvoidDir > 0 ?  gx : -gx;
                // Pinned against a hazard wall: pure sidestep, so we never creep back into it.
                double fwd = avoidHazard ? 0 : 0.5;
                dx = gx * fwd + px; dz = gz * fwd + pz;
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len > 1.0e-6) { dx /= len; dz /= len; }
            }
        }

        // Probe ahead for hole/step
        class_2338 feetAhead = class_2338.method_49637(botPos.field_1352 + dx * 0.5, botPos.field_1351, botPos.field_1350 + dz * 0.5);
        class_2338 headAhead = feetAhead.method_10084();
        class_2338 aboveHead = feetAhead.method_10086(2);
        boolean blockFeet = isSolidAt(blocks, feetAhead);
        boolean blockHead = isSolidAt(blocks, headAhead);
        // Jumping up needs the obstacle's top clear for two blocks, where the bot's feet and head
        // will be.
        boolean canJumpUp = blockFeet && !blockHead && !isSolidAt(blocks, aboveHead);
        boolean isWall = blockFeet && blockHead;

        class_2338 here = bot.method_24515();
        boolean onLadder = isClimbableAt(blocks, here) || isClimbableAt(blocks, here.method_10084());
        class_2338 groundFront = class_2338.method_49637(botPos.field_1352 + dx * 1.2, botPos.field_1351 - 1, botPos.field_1350 + dz * 1.2);
        // This counts as a hole only when the two blocks below the ground 1.2 ahead are both
        // non-solid, meaning a drop of at least two blocks.
        boolean holeAhead = !isSolidAt(blocks, groundFront) && !isSolidAt(blocks, groundFront.method_10074());

        // Web/lava probe ahead (feet and head level). Webs are ignored when the
        // goal is within 1.6 blocks horizontally.
        double goalHoriz = Math.hypot(goalPos.field_1352 - botPos.field_1352, goalPos.field_1350 - botPos.field_1350);
        // Webs are ignored near the goal, so the bot can still reach a goal that sits in or beside
        // a web.
        boolean webAhead = goalHoriz > 1.6 && scanAhead(blocks, botPos, dx, dz, WEB_PROBE, PathFollower::isWebAt);
        boolean lavaAhead = scanAhead(blocks, botPos, dx, dz, LAVA_PROBE, PathFollower::isLavaAt);
        maybeOpenDoorAhead(botPos, new class_243(botPos.field_1352 + dx, botPos.field_1351, botPos.field_1350 + dz));

        // Sidestep hazards ahead: webs and lava.
        if ((webAhead || lavaAhead) && reactiveAvoidTicks <= 0) {
            int openL = sideOpenness(blocks, botPos, gx, gz, +1);
            int openR = sideOpenness(blocks, botPos, gx, gz, -1);
            if (openL != openR) reactiveAvoidDir = openL > openR ? +1 : -1;
            else if (reactiveAvoidDir == 0) reactiveAvoidDir = +1;
            avoidHazard = true;
            reactiveAvoidTicks = REACT_ESCAPE_TICKS;
            avoidStartGoalDist = goalLen; avoidCommitTicks = 0;
        }
        // Jump priority is step-up, ladder, hole, then wall. No jump is ever made toward a web or
        // lava.
        if (bot.method_24828() && reactiveJumpCd <= 0 && !webAhead && !lavaAhead) {
            if (canJumpUp) { BotCommands.jumpOnce(server, botName); reactiveJumpCd = 8; }
            else if (onLadder) { BotCommands.jumpOnce(server, botName); reactiveJumpCd = 5; }
            else if (holeAhead) { BotCommands.jumpOnce(server, botName); reactiveJumpCd = 12; }
            else if (isWall && reactiveAvoidTicks <= 0) {
                // Try wind charge overhead if the goal is at least 2 blocks above
                if (tryWindChargeOverWall(feetAhead, goalPos.field_1351 - botPos.field_1351)) {
                    reactiveJumpCd = 12;
                } else {
                    int openL = sideOpenness(blocks, botPos, gx, gz, +1);
                    int openR = sideOpenness(blocks, botPos, gx, gz, -1);
                    // The wall fallback breaks ties toward left (>=). Unlike the other episode
                    // starts, it leaves avoidStartGoalDist, avoidCommitTicks and avoidHazard as
                    // they were.
                    reactiveAvoidDir = openL >= openR ? +1 : -1;
                    reactiveAvoidTicks = REACT_ESCAPE_TICKS;
                    BotCommands.jumpOnce(server, botName);
                    reactiveJumpCd = 10;
                }
            }
        }

        if (onLadder) {
            faceMovement(dx, dz, facePos);
            BotCommands.setMovement(server, botName, 1.0f, 0.0f);
            bot.method_5728(false);
        } else if (combat) {
            class_243 steer = new class_243(botPos.field_1352 + dx, botPos.field_1351, botPos.field_1350 + dz);
            steerStrafe(botPos, steer, facePos);
        } else {
            faceMovement(dx, dz, null);
            BotCommands.moveForward(server, botName);
        }
    }

    /** Strafe toward `steer` while body faces `facePos`. */
    private void steerStrafe(class_243 botPos, class_243 steer, class_243 facePos) {
        double fdx = facePos.field_1352 - botPos.field_1352;
        double fdz = facePos.field_1350 - botPos.field_1350;
        if (fdx * fdx + fdz * fdz > 1.0e-6) {
            // Yaw from a direction: atan2(-dx, dz). +z gives 0°, -x gives 90°, +x gives -90°.
            float faceYaw = (float) Math.toDegrees(Math.atan2(-fdx, fdz));
            bot.method_36456(BotMath.smoothYawToward(bot.method_36454(), faceYaw, MAX_TURN_PER_TICK));
        }
        bot.method_5636(bot.method_36454());

        double tdx = steer.field_1352 - botPos.field_1352;
        double tdz = steer.field_1350 - botPos.field_1350;
        double tlen = Math.sqrt(tdx * tdx + tdz * tdz);
        // Steering within 0.05 blocks stops movement instead of normalizing a near-zero vector.
        if (tlen < 0.05) { BotCommands.stopMoving(server, botName); return; }
        tdx /= tlen; tdz /= tlen;

        double yawRad = Math.toRadians(bot.method_36454());
        double sin = Math.sin(yawRad);
        double cos = Math.cos(yawRad);
        // These project the world direction onto the body axes: forward is (-sin, cos) and strafe
        // is (cos, sin). Example: at yaw 0, a target along +x gives forward 0 and strafe 1.
        float forward = (float) (-sin * tdx + cos * tdz);
        float strafe  = (float) ( cos * tdx + sin * tdz);
        BotCommands.setMovement(server, botName, forward, strafe);
    }

    /**
     * Water check along the goal direction: sample 0.8 to 2.0 blocks out at feet
     * level and look down up to 3 blocks. Water there means a swim is ahead; lava,
     * a solid block at feet height, or dry ground reached first means no.
     */
    private static boolean waterAhead(NearbyBlocks blocks, class_243 from, class_243 goal, double minDist) {
        double dx = goal.field_1352 - from.field_1352, dz = goal.field_1350 - from.field_1350;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d < minDist) return false;
        dx /= d; dz /= d;
        int fy = class_3532.method_15357(from.field_1351);
        for (double step = 0.8; step <= 2.0; step += 0.6) {
            int x = class_3532.method_15357(from.field_1352 + dx * step);
            int z = class_3532.method_15357(from.field_1350 + dz * step);
            class_2338 feet = new class_2338(x, fy, z);
            if (blocks.solid(feet)) return false;
            for (int y = fy; y >= fy - 3; y--) {
                class_2338 p = new class_2338(x, y, z);
                // Lava anywhere in the column above the first water rejects the swim.
                if (blocks.fluid(p).method_15767(class_3486.field_15518)) return false;
                if (MovementHelper.isWater(blocks.level(), x, y, z)) return true;
                // Dry ground top before any water: stop digging this column.
                if (y < fy && blocks.solid(p)) break;
            }
        }
        return false;
    }

    public boolean isSwimNav() {
        return wasSwimming;
    }

    /**
     * Water-mode chase: turn toward the aim point at the same smooth rate as dry
     * movement, step out onto a low bank when one is ahead, otherwise swim forward,
     * surface for air when it runs low, and pitch toward the aim height.
     */
    private void swimChase(class_243 goalPos, class_243 facePos) {
        class_1937 level = bot.method_51469();
        class_243 botPos = bot.method_73189();
        boolean combat = facePos != null;
        boolean inWater = bot.method_5799() && (!bot.method_24828() || bot.method_5869());
        boolean lowAir = bot.method_5869() && bot.method_5669() < SWIM_LOW_AIR;
        boolean afloat = inWater || !bot.method_5799() && !bot.method_24828() && waterExit.active();
        double surface = waterSurfaceY(level, botPos);
        // Example: a surface at 63.9 puts any goal at y ≥ 63.3 "on land".
        boolean goalOnLand = !Double.isNaN(surface) && goalPos.field_1351 >= surface - 0.6;
        class_243 exitPt = null;
        if (afloat && goalOnLand) {
            waterExit.tick(level, botPos, goalPos, surface);
            // While the exit helper is busy, nothing else is set this tick, so its inputs stand.
            if (waterExit.busy()) return;
            exitPt = waterExit.steerTo();
        }
        // The aim is the exit point first, then the face target in combat, then the goal.
        class_243 aim = exitPt != null ? exitPt : combat ? facePos : goalPos;
        double dx = aim.field_1352 - botPos.field_1352;
        double dz = aim.field_1350 - botPos.field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz > 1.0e-4) {
            float wantYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float yaw = BotMath.smoothYawToward(bot.method_36454(), wantYaw, MAX_TURN_PER_TICK);
            bot.method_36456(yaw);
            bot.method_5636(yaw);
            bot.method_5847(yaw);
        }
        if (afloat && goalOnLand && bankAhead(level, botPos, bot.method_36454(), surface)) {
            // Low bank ahead: stop sprint-swimming and jump while pushing forward
            // so the bot climbs out onto it.
            bot.method_5728(false);
            BotCommands.setMovement(server, botName, 1.0f, 0.0f);
            bot.method_6100(true);
            return;
        }
        bot.method_5728(true);
        BotCommands.setMovement(server, botName, 1.0f, 0.0f);

        if (!inWater) {
            bot.method_6100(false);
            return;
        }
        if (lowAir) {
            // Surface for air: pitch up and hold jump unless already swimming.
            bot.method_36457(-70.0f);
            bot.method_6100(!bot.method_5681());
            return;
        }
        bot.method_6100(false);
        if (!bot.method_5681() && !bot.method_5869()) {
            // Not swimming and not submerged: pull the bot down a little so it does not bob on the surface.
            class_243 v = bot.method_18798();
            // The pull is capped at 0.04 per tick and stops once vertical speed reaches -0.12.
            if (v.field_1351 > -0.12) bot.method_18800(v.field_1352, v.field_1351 - 0.04, v.field_1350);
        }
        if (!combat) {
            // Pitch toward just under the surface for goals on land, otherwise toward the goal height.
            double aimY = goalOnLand ? surface - 0.5 : goalPos.field_1351;
            double dyEye = aimY - bot.method_23320();
            // The horizontal term is floored at 1.0 so a target almost straight above or below
            // cannot produce a near-vertical pitch. Example: aim 2 above the eyes at 0.3
            // horizontal uses 1.0, giving about -63.4°.
            float wantPitch = (float) -Math.toDegrees(Math.atan2(dyEye, Math.max(horiz, 1.0)));
            // Against a wall: point up so the bot swims over it.
            if (bot.field_5976) wantPitch = -45.0f;
            // Pitch is clamped to ±85°.
            bot.method_36457(Math.max(-85.0f, Math.min(85.0f, wantPitch)));
        }
    }

    /**
     * Surface Y of the water column around pos: finds water from one block below
     * to two blocks above the feet, then climbs to the top water block and adds
     * its fluid height. NaN if no water is found.
     */
    private static double waterSurfaceY(class_1937 level, class_243 pos) {
        int x = class_3532.method_15357(pos.field_1352), z = class_3532.method_15357(pos.field_1350), y = class_3532.method_15357(pos.field_1351);
        class_2338.class_2339 p = new class_2338.class_2339(x, y - 1, z);
        int found = Integer.MIN_VALUE;
        for (int yy = y - 1; yy <= y + 2; yy++) {
            p.method_33098(yy);
            if (level.method_8316(p).method_15767(class_3486.field_15517)) {
                found = yy;
                break;
            }
        }
        if (found == Integer.MIN_VALUE) return Double.NaN;
        int top = found;
        // The climb is bounded at 24 blocks above the first water found.
        for (int i = 0; i < 24; i++) {
            p.method_33098(top + 1);
            if (!level.method_8316(p).method_15767(class_3486.field_15517)) break;
            top++;
        }
        p.method_33098(top);
        // Example: a top water block at y = 62 with fluid height 0.89 returns 62.89.
        return top + level.method_8316(p).method_15763(level, p);
    }

    /** Is there land ahead whose top is at most 0.6 blocks above the water surface? */
    private static boolean bankAhead(class_1937 level, class_243 pos, float yaw, double surface) {
        double rad = Math.toRadians(yaw);
        double fx = -Math.sin(rad), fz = Math.cos(rad);
        // The -0.01 maps a surface exactly on a block boundary (63.0) to the water block below it
        // (62).
        int sy = class_3532.method_15357(surface - 0.01);
        // The samples are 0.7 and 1.3 blocks; the 1.31 bound absorbs floating-point drift.
        for (double step = 0.7; step <= 1.31; step += 0.6) {
            int x = class_3532.method_15357(pos.field_1352 + fx * step);
            int z = class_3532.method_15357(pos.field_1350 + fz * step);
            double top = WaterExit.landTop(level, new class_2338(x, sy, z), surface);
            // The nearest sample that finds land decides the result; farther columns are not
            // checked.
            if (!Double.isNaN(top)) return top - surface <= 0.6;
        }
        return false;
    }

    /** Turn yaw toward motion; the head follows only when there is no face target. */
    private void faceMovement(double dx, double dz, class_243 facePos) {
        if (dx * dx + dz * dz > 1.0e-6) {
            float wantYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float smoothed = BotMath.smoothYawToward(bot.method_36454(), wantYaw, MAX_TURN_PER_TICK);
            bot.method_36456(smoothed);
            if (facePos == null) bot.method_5847(smoothed);
        }
        bot.method_5636(bot.method_5791());
    }

    /**
     * Measure how far the bot can walk along the tangent before hitting a hole or wall.
     * Used to compare left vs right when stuck.
     */
    private int sideOpenness(NearbyBlocks blocks, class_243 botPos, double gx, double gz, int sign) {
        // The probe heads diagonally: sideways plus half forward, normalized.
        double px = sign > 0 ? -gz : gz, pz = sign > 0 ? gx : -gx;
        double hx = gx * 0.5 + px, hz = gz * 0.5 + pz;
        double len = Math.sqrt(hx * hx + hz * hz);
        if (len > 1.0e-6) { hx /= len; hz /= len; }
        int open = 0;
        // The result ranges from 0 to SIDE_PROBE_LEN: the number of walkable cells before the
        // first blocked one.
        for (int d = 1; d <= SIDE_PROBE_LEN; d++) {
            class_2338 f = class_2338.method_49637(botPos.field_1352 + hx * d, botPos.field_1351, botPos.field_1350 + hz * d);
            if (isSolidAt(blocks, f) || isSolidAt(blocks, f.method_10084())
                || isWebAt(blocks, f) || isWebAt(blocks, f.method_10084())
                || isLavaAt(blocks, f) || isLavaAt(blocks, f.method_10074())) break;
            // A cell is walkable only if a floor lies within two blocks below it.
            if (!isSolidAt(blocks, f.method_10074()) && !isSolidAt(blocks, f.method_10074().method_10074())) break;
            open++;
        }
        return open;
    }

    /** True if the test matches at feet or head level at any 1-block step out to reach. */
    private static boolean scanAhead(NearbyBlocks blocks, class_243 botPos, double dx, double dz, double reach,
            BiPredicate<NearbyBlocks, class_2338> test) {
        // Samples fall at 0.5, 1.5, …; the epsilon keeps the endpoint. WEB_PROBE 3.5 gives four
        // samples and LAVA_PROBE 4.5 gives five.
        for (double d = 0.5; d <= reach + 1.0e-9; d += 1.0) {
            class_2338 f = class_2338.method_49637(botPos.field_1352 + dx * d, botPos.field_1351, botPos.field_1350 + dz * d);
            if (test.test(blocks, f) || test.test(blocks, f.method_10084())) return true;
        }
        return false;
    }

    private static boolean isWebAt(NearbyBlocks blocks, class_2338 pos) {
        return blocks.state(pos).method_27852(class_2246.field_10343);
    }

    private static boolean isLavaAt(NearbyBlocks blocks, class_2338 pos) {
        return blocks.fluid(pos).method_15767(class_3486.field_15518);
    }

    private static boolean isSolidAt(NearbyBlocks blocks, class_2338 pos) {
        return blocks.solid(pos);
    }

    /**
     * Launch over a wall with a wind charge from the hotbar when the goal is at
     * least 2 blocks higher: look down, jump and throw, then restore the slot.
     */
    private boolean tryWindChargeOverWall(class_2338 wallFeet, double goalDy) {
        if (windChargeCd > 0 || goalDy < 2.0) return false;
        if (!bot.method_24828()) return false;
        int wcSlot = findWindChargeHotbarSlot();
        if (wcSlot < 0) return false;
        // The previous hotbar slot is saved so the held item is restored after the throw.
        int prev = bot.method_31548().method_67532();
        InventoryUtils.select(bot.method_31548(), wcSlot);
        bot.method_36457(80.0f);
        BotCommands.jumpOnce(server, botName);
        class_1799 wc = bot.method_6047();
        if (wc.method_31574(class_1802.field_49098) && bot.method_51469() instanceof class_3218 sl) {
            wc.method_7913(sl, bot, class_1268.field_5808);
        }
        InventoryUtils.select(bot.method_31548(), prev);
        // The cooldown is set and true returned even when the held-stack check skips the throw.
        windChargeCd = 40;
        return true;
    }

    private int findWindChargeHotbarSlot() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_49098)) return i;
        }
        return -1;
    }

    private static boolean isClimbableAt(NearbyBlocks blocks, class_2338 pos) {
        return blocks.state(pos).method_26164(class_3481.field_22414);
    }

    /**
     * This is true from the first unfrozen chase until reset().
     */
    public boolean hasPath() { return chasing; }

    /**
     * buttonPressCd is not cleared here, and waterExit is paused rather than reset.
     */
    public void reset() {
        chasing = false;
        lastPos = null;
        reactiveStuckTicks = 0; reactiveAvoidTicks = 0; reactiveAvoidDir = 0;
        avoidStartGoalDist = Double.MAX_VALUE; avoidCommitTicks = 0; avoidHazard = false;
        bestGoalDist = Double.MAX_VALUE; bestGoalRef = null;
        reactiveJumpCd = 0; windChargeCd = 0; reactiveKnockTicks = 0;
        if (wasSwimming) bot.method_6100(false);
        wasSwimming = false;
        waterExit.pause();
        planner.reset();
        BotCommands.stopMoving(server, botName);
    }

    /**
     * Probe the block at the bot's feet and the block ahead along the steering direction
     * and open a closed door there. Doors that can't be opened by hand get a nearby button pressed.
     */
    private void maybeOpenDoorAhead(class_243 botPos, class_243 steer) {
        if (!BotSettings.openDoors) return;
        // The button cooldown only counts down when door opening is enabled and this runs.
        if (buttonPressCd > 0) buttonPressCd--;
        class_1937 level = bot.method_51469();
        // Probe the block we're standing in (in case a door is at our feet) and the block ahead.
        int fy = (int) Math.floor(botPos.field_1351 + 0.1);
        openDoorAt(level, class_2338.method_49637(botPos.field_1352, fy, botPos.field_1350));
        double dx = steer.field_1352 - botPos.field_1352;
        double dz = steer.field_1350 - botPos.field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz > 0.01) {
            double ax = botPos.field_1352 + (dx / horiz) * DOOR_PROBE;
            double az = botPos.field_1350 + (dz / horiz) * DOOR_PROBE;
            openDoorAt(level, class_2338.method_49637(ax, fy, az));
        }
    }

    private void openDoorAt(class_1937 level, class_2338 pos) {
        class_2680 st = level.method_8320(pos);
        if (!(st.method_26204() instanceof class_2323 door)) return;
        // This returns when the state has no open property or is already open.
        if (!st.method_28498(class_2323.field_10945) || st.method_11654(class_2323.field_10945)) return;
        // Find lower half (door may report upper half next to us).
        class_2338 lower = st.method_11654(class_2323.field_10946) == class_2756.field_12609
            ? pos.method_10074() : pos;
        class_2680 lowerSt = level.method_8320(lower);
        if (!(lowerSt.method_26204() instanceof class_2323) || !lowerSt.method_28498(class_2323.field_10945) || lowerSt.method_11654(class_2323.field_10945)) return;
        if (!door.method_51169().comp_1471()) {
            // Door can't be opened by hand: press a nearby button instead.
            pressButtonNear(level, lower);
            return;
        }
        // Open both halves.
        level.method_8652(lower, lowerSt.method_11657(class_2323.field_10945, true), 10);
        class_2680 upper = level.method_8320(lower.method_10084());
        if (upper.method_26204() instanceof class_2323 && upper.method_28498(class_2323.field_10945)) {
            level.method_8652(lower.method_10084(), upper.method_11657(class_2323.field_10945, true), 10);
        }
        level.method_8396(null, lower, class_3417.field_14664, class_3419.field_15245, 1.0f, 1.0f);
        level.method_33596(bot, class_5712.field_28168, lower);
    }

    /** Press the button around the door that is closest to the bot's eyes, within 5 blocks; none if one is already powered. */
    private void pressButtonNear(class_1937 level, class_2338 doorLower) {
        // There are at least 20 counted ticks between presses.
        if (buttonPressCd > 0) return;
        class_2338 best = null;
        // The search box is 5×4×5 around the lower door half. Only buttons whose block center is
        // within 5 blocks of the eyes qualify.
        double bestSqr = 5.0 * 5.0;
        class_243 eye = bot.method_33571();
        for (int dx = -2; dx <= 2; dx++)
            for (int dy = -1; dy <= 2; dy++)
                for (int dz = -2; dz <= 2; dz++) {
                    class_2338 cand = doorLower.method_10069(dx, dy, dz);
                    class_2680 cs = level.method_8320(cand);
                    if (!cs.method_26164(class_3481.field_15493)) continue;
                    if (cs.method_28498(class_2741.field_12484) && cs.method_11654(class_2741.field_12484)) return;
                    double sqr = eye.method_1025(class_243.method_24953(cand));
                    if (sqr < bestSqr) { bestSqr = sqr; best = cand; }
                }
        if (best == null) return;
        class_2680 btn = level.method_8320(best);
        class_3965 hit = new class_3965(
            class_243.method_24953(best), class_2350.field_11036, best, false);
        btn.method_55781(level, bot, hit);
        McCompat.swing(bot, class_1268.field_5808);
        buttonPressCd = 20;
    }
}
