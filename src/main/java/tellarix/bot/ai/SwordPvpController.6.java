package tellarix.bot.ai;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2480;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;
import tellarix.EffectiveSettings;
import tellarix.bot.BotManager;
import tellarix.compat.McCompat;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.MeleeWallGuard;
import tellarix.util.WebDetect;

/**
 * Melee combat behaviour of the bot: target selection, loot pickup, aiming,
 * strafing, feinting and reaction timing.
 */
public class SwordPvpController {
    /** Melee reach used for the range checks below. */
    private double attackRange = 3.0;

    private final class_3222 bot;
    private final MinecraftServer server;
    /** Manages W-tap sprint-reset cycling. */
    private final WTapController wTap;
    /** Path follower used to walk to drops. */
    private final PathFollower pathFollower;
    private final ArmorManager armorManager;

    private final OffhandManager offhandManager;
    private final StrafeController strafeController;
    private int shieldHoldTicks = 0;
    /**
     * MIN_VALUE never equals a real tick count until idleNav records one.
     */
    private int idleNavTick = Integer.MIN_VALUE;

    private class_1309 target;
    private int tickCount;

    /** Kill loot pickup — the bot walks back to where it killed a target to
     *  collect the drops. */
    private int killLootTicks = 0;
    private class_243 killLootPos = null;
    /** Drops the bot must never pick up. */
    private final Set<UUID> ownJunkDrops = new HashSet<>();
    /** Container pickup in progress (a dropped regear container). */
    private UUID containerPickupId = null;
    private int containerPickupTicks = 0;
    /** Revenge target; volatile because it may be written from another thread. */
    private volatile String revengeTargetName = null;
    private class_1309 revengeMobTarget = null;
    /** A swing is queued; the next aim snaps straight at the target. */
    private boolean pendingAttack = false;
    private float meleeForwardImpulse = 1.0F;
    private float meleeStrafeImpulse = 0.0F;
    /** Remaining reaction delay before a ready swing fires; -1 when not rolled. */
    private int reactionCountdown = -1;
    private boolean targetHighPing = false;
    private int hitSelectHold = 0;
    private boolean hitSelectThisCycle = false;
    /** How many opponent jump-resets were detected. */
    private int oppJumpResets = 0;
    /** Per-cycle jitter on the hold length. */
    private int jrJitter = 0;
    /** Per-hit jitter on the combo cadence. */
    private float comboCadenceBoost = 0f;
    private static final Random RNG = new Random();

    /** Combo mode flag — drives the in-combo movement branch. */
    private boolean inCombo = false;

    /** Last sampled target position, target and tick for the velocity estimate. */
    private class_243 fleeLastPos = null;
    private class_1297 fleeLastTarget = null;
    private int fleeLastTick = -1;
    /** Smoothed target velocity estimate. */
    private class_243 fleeVel = class_243.field_1353;
    /** True while the bot's shield is broken; slows forward melee movement. */
    private boolean shieldBrokenNow = false;
    private final String botName;
    private EffectiveSettings effectiveSettings;

    /** Tick the post-kill loot sweep: walk to the kill site and grab the
     *  drops. Aborts if an enemy closes in or the drops are gone. */
    private boolean tickKillLootPickup() {
        // Without a kill site there is nothing to sweep, so the counter is cleared.
        if (killLootPos == null) { killLootTicks = 0; return false; }
        if (!EffectiveSettings.of(botName).pickupLoot()) return false;
        // Only pick up when no enemy is close.
        if (enemyWithin(8.0)) return false;

        class_1542 drop = findDropNear(killLootPos, 10.0);
        // When no drop is left near the kill site, the sweep ends and the site is forgotten.
        if (drop == null) { killLootTicks = 0; killLootPos = null; return false; }
        class_243 dpos = drop.method_73189();

        // Beyond 1.2 blocks the bot keeps chasing the drop and sprinting; within it, the bot stops
        // and tries to put on armor.
        if (bot.method_73189().method_1022(dpos) > 1.2) {
            pathFollower.chase(dpos, dpos);
            bot.method_5728(true);
            return true;
        }
        pathFollower.reset();
        armorManager.equipFromInventory();
        return true;
    }

    /** Walk onto a nearby dropped regear container and pick it up. Gives up on
     *  a drop that could not be reached within 200 ticks. */
    private boolean tickContainerPickup() {
        if (!EffectiveSettings.of(botName).pickupLoot()) return false;
        class_1542 box = findNearbyContainerDrop();
        if (box == null) return false;
        if (enemyWithin(8.0)) return false;
        // Restart the timeout whenever a different drop is chosen.
        if (!box.method_5667().equals(containerPickupId)) {
            containerPickupId = box.method_5667();
            containerPickupTicks = 0;
        }
        // Pre-increment: the 201st tick on the same drop gives up on it.
        if (++containerPickupTicks > 200) {
            skipDrop(box);
            containerPickupId = null;
            containerPickupTicks = 0;
            pathFollower.reset();
            return false;
        }

        class_243 dpos = box.method_73189();
        if (bot.method_73189().method_1022(dpos) > 1.2) {
            pathFollower.chase(dpos, dpos);
            bot.method_5728(true);
            return true;
        }
        pathFollower.reset();
        maybeDeclutter();
        return true;
    }

    /** Nearest regear container drop within 14 blocks of the bot. */
    private class_1542 findNearbyContainerDrop() {
        // Searches run only in a server world; otherwise no drop is reported.
        if (!(bot.method_51469() instanceof class_3218 w)) return null;
        List<class_1542> found = w.method_8390(
                class_1542.class,
                bot.method_5829().method_1014(14.0),
                it -> it.method_5805() && !it.method_6977()
                        && !ownJunkDrops.contains(it.method_5667())
                        && isRegearContainer(it.method_6983()));
        class_1542 best = null;
        double bd = Double.MAX_VALUE;
        for (class_1542 it : found) {
            // Squared distance is enough to compare candidates.
            double d = bot.method_5858(it);
            if (d < bd) { bd = d; best = it; }
        }
        return best;
    }

    /** True for a shulker box stack. */
    private static boolean isRegearContainer(class_1799 st) {
        if (st.method_7960()) return false;
        if (st.method_31574(class_1802.field_8466)) return true;
        // Besides the listed item, any block item whose block is a class_2480 counts.
        return st.method_7909() instanceof class_1747 bi
                && bi.method_7711() instanceof class_2480;
    }

    /** Nearest item drop the bot may pick up within {@code r} blocks of
     *  {@code center} on each axis. */
    private class_1542 findDropNear(class_243 center, double r) {
        if (bot.method_51469() instanceof class_3218 w) {
            List<class_1542> found = w.method_8390(
                    class_1542.class,
                    new class_238(center.method_1023(r, r, r), center.method_1031(r, r, r)),
                    it -> it.method_5805() && !it.method_6977()
                            && !ownJunkDrops.contains(it.method_5667()));
            class_1542 best = null;
            double bd = Double.MAX_VALUE;
            for (class_1542 it : found) {
                double d = bot.method_5858(it);
                if (d < bd) { bd = d; best = it; }
            }
            return best;
        }
        return null;
    }

    /** Find the nearest item entity within 16 blocks the bot could pick up
     *  (not pickup-locked, not on its own junk list). */
    private class_1542 findNearbyDrop() {
        if (bot.method_51469() instanceof class_3218 w) {
            List<class_1542> found = w.method_8390(
                    class_1542.class,
                    bot.method_5829().method_1014(16.0),
                    it -> it.method_5805() && !it.method_6977()
                            && !ownJunkDrops.contains(it.method_5667()));
            class_1542 best = null;
            double bd = Double.MAX_VALUE;
            for (class_1542 it : found) {
                double d = bot.method_5858(it);
                if (d < bd) { bd = d; best = it; }
            }
            return best;
        }
        return null;
    }

    // =====================================================================
    //  ENEMY PRESENCE
    // =====================================================================

    /** True if any living, non-spectator, non-allied player other than the bot
     *  is within {@code r}. Creative players are skipped when the settings
     *  ignore creative. */
    private boolean enemyWithin(double r) {
        final String name = botName;
        EffectiveSettings es = EffectiveSettings.of(name);
        TeamManager.BotTeam myTeam = TeamManager.getTeamForBot(name);
        for (class_3222 p : server.method_3760().method_14571()) {
            // Distance is checked first, so far-away players are skipped before any other test.
            if (bot.method_5739(p) > r) continue;
            if (!p.method_5805() || p.method_7325()) continue;
            // Creative players are skipped only when the bot ignores creative.
            if (es.ignoreCreative() && p.method_68878()) continue;
            if (p == bot) continue;
            // Also skips any other entry carrying the bot's own name.
            if (p.method_5820().equals(name)) continue;
            // Allies are only considered when the bot belongs to a team.
            if (myTeam != null && TeamManager.isAlliedWithBot(name, p.method_5820())) continue;
            return true;
        }
        return false;
    }

    // =====================================================================
    //  TARGET ACQUISITION
    // =====================================================================

    /** Resolve the revenge mob to a living entity. Returns null once it dies,
     *  clearing the state so the bot reverts to its normal opponent selection. */
    private class_1309 resolveMobRevenge() {
        if (revengeMobTarget == null) return null;
        // A dead mob clears the revenge state for good.
        if (!revengeMobTarget.method_5805()) { revengeMobTarget = null; return null; }
        return revengeMobTarget;
    }

    /** Resolve the revenge attacker to a living, eligible player.
     *  Clears the revenge state when the attacker is gone, a spectator,
     *  an ignored creative player or an ally. */
    private class_3222 resolveRevenge(EffectiveSettings es) {
        if (revengeTargetName == null) return null;
        class_3222 sp = BotManager.resolveOtherPlayerByName(server, bot, revengeTargetName);
        if (sp == null || sp.method_7325()) {
            revengeTargetName = null; return null;
        }
        if (es.ignoreCreative() && sp.method_68878()) { revengeTargetName = null; return null; }
        // A dead attacker is not returned, but the revenge name is kept.
        if (!sp.method_5805()) return null;
        // Allied attackers are dropped from revenge.
        if (TeamManager.isAlliedWithBot(botName, sp.method_5820())) { revengeTargetName = null; return null; }
        return sp;
    }

    // =====================================================================
    //  TEAM TARGETS
    // =====================================================================

    /** The pinned target, or the nearest listed player when it is clearly
     *  closer (see shareOrCloser). */
    private class_3222 resolveSpecificTeamTarget(TeamManager.BotTeam team,
                                                  EffectiveSettings es, String name) {
        class_3222 share = pinnedTarget(es, name);
        class_3222 nearest = nearestPlayer(team.getTargetNames(), es, name);
        return shareOrCloser(share, nearest);
    }

    /** Prefer the pinned share target, but engage a much-closer opponent.
     *  Hysteresis on both the swap-in and the release. */
    private class_3222 shareOrCloser(class_3222 share, class_3222 nearest) {
        // With nothing to compare, the share debounce is cleared, so a later candidate must beat
        // the full margins again.
        if (share == null || nearest == null || nearest == share) { closerThanShare = null; return share != null ? share : nearest; }
        return closerWins(share, nearest, false) ? nearest : share;
    }

    /** Debounced "is candidate meaningfully closer than preferred" test. Once a
     *  candidate has won, it keeps winning with a smaller margin. */
    private boolean closerWins(class_3222 preferred, class_3222 nearest, boolean revenge) {
        double dPref = bot.method_5739(preferred);
        double dNear = bot.method_5739(nearest);
        String name = nearest.method_5820();
        // The debounce only holds for the same player name; a different nearest player starts from
        // the stricter margins.
        boolean was = name.equals(revenge ? closerThanRevenge : closerThanShare);
        // Two ways to count as closer. Either the candidate is within 4.5 blocks and the preferred
        // player is more than 3 blocks farther, or the preferred player is more than 12 blocks
        // farther. Once a candidate has won, the margins drop to 1 and 6. Example: preferred at 8,
        // candidate at 4 wins (8 > 4 + 3). A later tick at 5 versus 4 then loses (5 is not above 4
        // + 1).
        boolean closer = (dNear <= 4.5 && dPref > dNear + (was ? 1.0 : 3.0))
                || dPref > dNear + (was ? 6.0 : 12.0);
        if (revenge) closerThanRevenge = closer ? name : null;
        else closerThanShare = closer ? name : null;
        return closer;
    }

    /** Debounce state for the closer overrides: the player currently preferred
     *  over the pinned/avenged one. */
    private String closerThanShare = null;
    private String closerThanRevenge = null;

    private class_3222 nearestTeamTarget(TeamManager.BotTeam team,
                                          EffectiveSettings es, String name) {
        return switch (team.getMode()) {
            case SPECIFIC -> nearestPlayer(team.getTargetNames(), es, name);
            case SPECIFIC_TEAMS -> nearestFromTargetTeams(team.getName(), team.getTargetTeamNames(), es);
            default -> null;
        };
    }

    private class_3222 pinnedTarget(EffectiveSettings es, String botName) {
        String pinned = TeamManager.getAssignedTarget(botName);
        if (pinned == null) return null;
        // Prefer a non-bot player with that name, then any other player.
        class_3222 sp = BotManager.resolveNonBotPlayerByName(server, pinned);
        if (sp == null) sp = BotManager.resolveOtherPlayerByName(server, bot, pinned);
        if (sp == null || !sp.method_5805() || sp.method_7325()) return null;
        if (es.ignoreCreative() && sp.method_68878()) return null;
        // Never fight an ally, even if pinned.
        if (TeamManager.isAlliedWithBot(botName, sp.method_5820())) return null;
        return sp;
    }

    /** Best-priority selection across living, non-ally players.
     *  When {@code allowedPlayerNames} is non-null, ONLY those named players
     *  are eligible. */
    private class_3222 nearestPlayer(Set<String> allowedPlayerNames,
                                      EffectiveSettings es, String botName) {
        boolean ignoreCreative = es.ignoreCreative();
        TeamManager.BotTeam team = TeamManager.getTeamForBot(botName);
        class_3222 best = null;
        // Priorities can go below zero, so MAX_VALUE is only a starting bound.
        double bestPriority = Double.MAX_VALUE;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325()) continue;
            if (ignoreCreative && p.method_68878()) continue;
            String pName = p.method_5820();
            // Skip other bots unless they are on the allowed list.
            if (McCompat.tags(p).contains("tellarix")) {
                if (allowedPlayerNames == null || !TeamManager.targetNamesContains(allowedPlayerNames, pName)) continue;
            }
            // Skip allies.
            if (team != null && TeamManager.isAlliedWithBot(botName, pName)) continue;
            // Restrict selection to the allowed players.
            if (allowedPlayerNames != null && !TeamManager.targetNamesContains(allowedPlayerNames, pName)) continue;
            double priority = targetPriority(p);
            if (priority < bestPriority) {
                bestPriority = priority;
                best = p;
            }
        }
        return best;
    }

    /** In SPECIFIC_TEAMS mode: find the best-priority player who is a member of
     *  one of the bot's {@code targetTeamNames}. Skips the bot's own team and
     *  allies. */
    private class_3222 nearestFromTargetTeams(String ownTeamName,
                                              Set<String> targetTeamNames,
                                              EffectiveSettings es) {
        if (targetTeamNames == null || targetTeamNames.isEmpty()) return null;
        final String name = botName;
        return server.method_3760().method_14571().stream()
                .filter(p -> p.method_5805() && !p.method_7325())
                .filter(p -> !p.method_5820().equals(name))
                .filter(p -> !es.ignoreCreative() || !p.method_68878())
                // Must be in one of the target teams and not allied.
                .filter(p -> {
                    TeamManager.BotTeam pTeam = TeamManager.getTeamForMember(p.method_5820());
                    if (pTeam == null) return false;
                    // The bot's own team is never a target, even when listed in targetTeamNames.
                    if (pTeam.getName().equals(ownTeamName)) return false;
                    if (TeamManager.isAlliedWithBot(name, p.method_5820())) return false;
                    return targetTeamNames.contains(pTeam.getName());
                })
                .min(Comparator.comparingDouble(this::targetPriority))
                .orElse(null);
    }

    /** Lower is better: distance, reduced for consuming or low-health players. */
    private double targetPriority(class_3222 p) {
        double score = bot.method_5739(p);
        if (p.method_6115()) {
            class_1799 used = p.method_6030();
            boolean isConsuming = used.method_58694(
                    class_9334.field_50075) != null
                    || used.method_31574(class_1802.field_8574);
            // Example: a player at 12 blocks who is eating scores -8 and beats an idle player at
            // 5.
            if (isConsuming) score -= 20.0;
        }
        // 6.0 health is 3 hearts; at or below that, 10 is subtracted from the score.
        if (p.method_6032() <= 6.0F) score -= 10.0;
        return score;
    }

    // =====================================================================
    //  LOOK — pitch snap, smoothed yaw
    // =====================================================================

    private float straightYaw = 0f;
    private float straightPitch = 0f;
    private static final int FEINT_DURATION_MIN = 3;
    private static final int FEINT_DURATION_MAX = 6;
    private static final int FEINT_COOLDOWN = 25;

    private void lookAtTarget() {
        if (target == null) return;
        float[] a = BotMath.getAngles(
                bot.method_33571().field_1352, bot.method_33571().field_1351,
                bot.method_33571().field_1350,
                target.method_23317(), target.method_23320(),
                target.method_23321());
        // Pitch is set directly while yaw eases toward the heading.
        bot.method_36457(a[1]);
        float hy = a[0];
        float smoothY = BotMath.smoothYawToward(bot.method_5791(), hy, 32f);
        bot.method_5847(BotMath.wrapDegrees(smoothY));
    }

    /**
     * Set facing direction toward the target and the melee movement impulses.
     *
     *  - ATTACK TICK: snap yaw/pitch straight at the target, forward impulse
     *    with an optional attack-tick strafe.
     *  - NORMAL TICK: smooth the yaw toward the target and split the movement
     *    into forward/strafe along the strafe controller's yaw offset.
     */
    private void aimAtTarget() {
        float[] a = BotMath.getAngles(
                bot.method_33571().field_1352, bot.method_33571().field_1351,
                bot.method_33571().field_1350,
                target.method_23317(), target.method_23320(),
                target.method_23321());
        float yaw = a[0];
        float pitch = a[1];
        straightYaw = yaw;
        straightPitch = pitch;
        // On the attack tick yaw and pitch are set outright instead of smoothed, so the swing
        // faces the target exactly.
        if (pendingAttack) {
            bot.method_36456(yaw);
            bot.method_36457(pitch);
            bot.method_5847(yaw);
            bot.method_5636(yaw);
            meleeForwardImpulse = 1f;
            meleeStrafeImpulse = EffectiveSettings.of(botName).strafeInCombo()
                    ? strafeController.attackTickStrafe() : 0f;
            // The queued attack is used up here; the next tick goes back to smoothed aim.
            pendingAttack = false;
        } else {
            EffectiveSettings es = EffectiveSettings.of(botName);
            float baseAngle = (float) es.difficultyParams().strafeAngle;
            float strafeAngleDeg = strafeController.getYawOffset(tickCount, baseAngle);
            float rad = (float) Math.toRadians(strafeAngleDeg);
            // The strafe angle splits a unit move: 30° gives forward ≈ 0.87 and strafe 0.5.
            meleeForwardImpulse = (float) Math.cos(rad);
            meleeStrafeImpulse = (float) Math.sin(rad);
            float lookYaw = BotMath.smoothYawToward(bot.method_5791(), yaw, 32f);
            lookYaw = BotMath.wrapDegrees(lookYaw);
            bot.method_36456(lookYaw);
            bot.method_5847(lookYaw);
            bot.method_5636(lookYaw);
            bot.method_36457(pitch);
        }
    }

    private int feintTimer = 0;
    private int feintCooldown = 0;
    private int feintDir = 0; // -1=left, 0=backward, +1=right

    /**
     * Issue a melee movement command on [forward, strafe] after running the
     * inputs through {@link MeleeWallGuard}. A broken shield slows the forward
     * component.
     */
    private void meleeMove(String name, float forward, float strafe) {
        float[] m = MeleeWallGuard.deflect(bot, forward, strafe);
        // Only forward motion is slowed; backward motion keeps the deflected value.
        if (shieldBrokenNow && m[0] > 0f) m[0] *= 0.45f;   // shield break slows forward
        BotCommands.setMovement(server, name, m[0], m[1]);
    }

    /** Step straight back, unless the wall guard leaves no room behind. */
    private void meleeBack(String name) {
        // When the wall guard zeroes the backward component, the bot does not step back at all.
        if (MeleeWallGuard.deflect(bot, -1f, 0f)[0] == 0f) return;
        BotCommands.moveBackward(server, name);
    }

    /**
     * Combat movement for all combat states.
     * During a feint: only sideways/backward relocation, no sprint. Otherwise
     * honors the W-tap and combo state and drives forward with optional strafe.
     * {@code targetBlocking = true} keeps the bot from sprinting.
     */
    private void updateCombatMovement(boolean targetBlocking) {
        double dist = bot.method_5739(target);
        float botCharge = bot.method_7261(0f);
        boolean wtapping = wTap.shouldStopSprint(botCharge);
        String name = botName;

        // The cooldown counts down on every call, including during a feint, so the 25 ticks
        // overlap the feint itself.
        if (feintCooldown > 0) feintCooldown--;
        float targetCharge = (target instanceof class_1657 p) ? p.method_7261(0f) : 0f;
        if (feintTimer > 0) {
            feintTimer--;
            switch (feintDir) {
                case -1 -> BotCommands.moveLeft(server, name);
                case 1  -> BotCommands.moveRight(server, name);
                default -> BotCommands.moveBackward(server, name);
            }
            // Sprint stays off for the whole feint.
            bot.method_5728(false);
            return;
        }
        // A feint starts only off cooldown, within reach, with the bot's charge between 0.3 and
        // 0.6, the opponent's charge below 0.5, and a passing settings roll.
        if (feintCooldown <= 0
                && dist <= attackRange
                && botCharge >= 0.3f && botCharge <= 0.6f
                && targetCharge < 0.5f
                && EffectiveSettings.of(botName).roll()) {
            // Lasts 3 to 6 ticks, matching FEINT_DURATION_MIN and FEINT_DURATION_MAX.
            feintTimer = 3 + RNG.nextInt(4);
            feintCooldown = 25;
            // Gives -1, 0 or +1, picking left, backward or right with equal chance.
            feintDir = RNG.nextInt(3) - 1;
            // No movement command is issued on the tick a feint is chosen; it starts moving on the
            // next call.
            return;
        }

        if (inCombo) {
            if (wtapping) {
                // Aggressive opponent: fall back during the reset. Passive opponent:
                // hold still.
                if (opponentAggressive()) meleeBack(name);
                else BotCommands.setMovement(server, name, 0f, 0f);
                bot.method_5728(false);
            } else {
                // Only drive forward when the target is out past 2.7 blocks.
                float combFwd = dist > 2.7 ? 1.0f : 0f;
                float combStr = 0f;
                if (EffectiveSettings.of(botName).strafeInCombo()) {
                    // With a 34° offset, strafe is sin·0.55 ≈ 0.31, and the in-place creep below
                    // is cos·0.25 ≈ 0.21.
                    float yawOff = (float) Math.toRadians(strafeController.getYawOffset(tickCount, 34f));
                    combStr = (float) Math.sin(yawOff) * 0.55f;
                    if (combFwd == 0f) {
                        // Creep forward slightly while strafing in place.
                        combFwd = Math.abs((float) Math.cos(yawOff)) * 0.25f;
                    }
                }
                meleeMove(name, combFwd, combStr);
                // In combo, sprint depends only on blocking; the W-tap case is handled by the
                // branch above.
                bot.method_5728(!targetBlocking);
            }
        } else {
            // Steady state: move along the impulses set by aimAtTarget.
            meleeMove(name, meleeForwardImpulse, meleeStrafeImpulse);
            // Sprint is off while W-tapping or while the target blocks.
            bot.method_5728(!wtapping && !targetBlocking);
        }
    }

    /** True when the bot carries none of the listed non-sword items, either
     *  worn in the chest slot or in the main 36 inventory slots. */
    private boolean isPureSwordKit() {
        // The chest slot is checked separately because the loop below covers only slots 0–35.
        if (bot.method_6118(class_1304.field_6174).method_31574(class_1802.field_8833)) return false;
        class_1661 inv = bot.method_31548();
        // Slots 0–35 are the main inventory; armor and the offhand are not scanned.
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960() && (s.method_31574(class_1802.field_49814)
                    || s.method_31574(class_1802.field_8833)
                    || s.method_31574(class_1802.field_8301)
                    || s.method_31574(class_1802.field_23141)
                    || s.method_31574(class_1802.field_8069))) return false;
        }
        return true;
    }

    /** Target is currently consuming an item. */
    private boolean targetIsEating() {
        if (target == null || !target.method_6115()) return false;
        class_1799 used = target.method_6030();
        return used.method_58694(class_9334.field_50075) != null
                || used.method_31574(class_1802.field_8574);
    }

    /** Mark idle-navigation this tick when it acted. */
    private boolean idleNav(boolean acted) {
        if (acted) idleNavTick = tickCount;
        return acted;
    }

    /** Stop using a shield held in the main hand, then reset the hold counter. */
    private void releaseHotbarShield() {
        if (shieldHoldTicks > 0) {
            // Only a shield raised from the main hand is lowered; an offhand shield is left alone.
            if (bot.method_6115() && bot.method_6058() == class_1268.field_5808
                    && bot.method_6030().method_31574(class_1802.field_8255)) {
                bot.method_6021();
            }
        }
        // The counter is reset even when no shield was in use.
        shieldHoldTicks = 0;
    }

    /**
     * True when the bot's main inventory holds any item carrying the food
     * component.
     */
    private boolean hasFoodInInventory() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            class_1799 st = inv.method_5438(i);
            if (!st.method_7960()
                    && st.method_58694(class_9334.field_50075) != null) return true;
        }
        return false;
    }

    /** True when the target is a player with at least two empty armor slots. */
    private boolean targetArmorMissing(class_1309 t) {
        if (!(t instanceof class_1657)) return false;
        int missing = 0;
        if (t.method_6118(class_1304.field_6169).method_7960()) missing++;
        if (t.method_6118(class_1304.field_6174).method_7960()) missing++;
        if (t.method_6118(class_1304.field_6172).method_7960()) missing++;
        if (t.method_6118(class_1304.field_6166).method_7960()) missing++;
        // Any two of the four armor slots empty count.
        return missing >= 2;
    }

    /**
     * True when both sides are low, the bot holds a totem in the offhand and
     * the target is within reach plus three blocks.
     */
    private boolean totemSacrificeActive(class_1309 t) {
        if (t == null || !t.method_5805()) return false;
        if (t.method_6032() > 6.0F) return false;                  // target ≤ 3 hearts
        // Hearts are doubled into health points; a setting of 4 hearts means the bot must be at or
        // below 8.0.
        if (bot.method_6032() > (float)(effectiveSettings.retreatHealthHearts() * 2.0)) return false;
        if (!offhandManager.hasTotemInOffhand()) return false;
        return bot.method_5739(t) <= attackRange + 3.0;
    }

    /**
     * Cooldown charge at which an in-combo swing fires: 0.9 plus the cadence
     * jitter, raised on a high-ping target, capped at full charge.
     */
    private float comboFireAt() {
        // Example: jitter 0.05 on a high-ping target gives 0.9 + 0.05 + 0.08 = 1.03, which is
        // capped to 1.0.
        float base = 0.9f + comboCadenceBoost;
        // On a high-ping opponent wait a touch longer for full charge.
        base += targetHighPing ? 0.08f : 0f;
        return Math.min(base, 1.0f);
    }

    /** True when this swing should be held: hit-select is active this cycle,
     *  the hold limit is not reached, and the target player is about to swing
     *  or has jump-reset repeatedly while in reach. */
    private boolean shouldHoldSwing() {
        if (!hitSelectThisCycle) return false;
        // At most 4 plus the per-cycle jitter held swings per cycle; after that the swing is never
        // held.
        if (hitSelectHold >= 4 + jrJitter) return false;
        if (target instanceof class_1657 t) {
            // imminent = the opponent's attack is nearly charged.
            boolean imminent = t.method_7261(0f) >= 0.85f;
            // Allows 0.2 blocks beyond the melee reach.
            return (imminent || oppJumpResets >= 2) && bot.method_5739(target) <= attackRange + 0.2;
        }
        return false;
    }

    /** Smoothed per-tick target velocity from sampled positions. Reset when the
     *  target changes, and implausibly large steps count as zero. Computed at
     *  most once per tick. */
    private class_243 targetVelocity() {
        // Cached per tick and target, so repeated calls within one tick do not sample twice or
        // move the average twice.
        if (fleeLastTick == tickCount && fleeLastTarget == target) {
            return fleeVel;
        }
        class_243 now = target.method_73189();
        if (fleeLastPos != null && fleeLastTarget == target && tickCount > fleeLastTick) {
            // The displacement is divided by the ticks elapsed since the last sample, so skipped
            // ticks still give a per-tick speed. Example: 0.6 blocks over 3 ticks gives 0.2.
            class_243 step = now.method_1020(fleeLastPos).method_1021(1.0 / (tickCount - fleeLastTick));
            // A step whose squared measure exceeds 4.0 (over 2 blocks per tick) counts as zero, so
            // a jump in position does not read as running.
            if (step.method_37268() > 4.0) step = class_243.field_1353;
            // Each sample is averaged half and half with the previous estimate. Example: 0.2 then
            // a step of 0.4 gives 0.3.
            fleeVel = fleeVel.method_1021(0.5).method_1019(step.method_1021(0.5));
        } else {
            // A new target, or no earlier sample, starts again from zero velocity.
            fleeVel = class_243.field_1353;
        }
        fleeLastPos = now;
        fleeLastTarget = target;
        fleeLastTick = tickCount;
        return fleeVel;
    }

    /** True when the target moves horizontally away from the bot at speed. */
    private boolean targetFleeing() {
        if (target == null) return false;
        class_243 tv = targetVelocity();
        double sp = Math.sqrt(tv.field_1352 * tv.field_1352 + tv.field_1350 * tv.field_1350);
        // Below 0.12 blocks per tick horizontally, the target is never treated as fleeing.
        if (sp < 0.12) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A target almost directly above or below the bot has no usable direction; this also
        // avoids dividing by zero.
        if (len < 0.01) return false;
        // Velocity must point away from the bot (cosine above 0.5).
        return (tv.field_1352 * dx + tv.field_1350 * dz) / (sp * len) > 0.5;
    }

    /** Target is low (health plus absorption ≤ 10) and running away. */
    private boolean targetFinishable() {
        // Absorption counts toward the 10-point limit.
        return target != null && target.method_6032() + target.method_6067() <= 10.0F && targetFleeing();
    }

    /** True when the block at the target's feet is a cobweb. */
    private boolean targetIsInWeb() {
        if (target == null) return false;
        // Uses the block that contains the target's feet.
        class_2338 pos = class_2338.method_49637(target.method_23317(), target.method_23318(), target.method_23321());
        return bot.method_51469().method_8320(pos).method_27852(class_2246.field_10343);
    }

    private boolean botIsInWeb() {
        return WebDetect.touchingWeb(bot);
    }

    private int rollReactionDelay() {
        return EffectiveSettings.of(botName).difficultyParams().rollReactionTicks(RNG);
    }

    /** True once the charge reaches the threshold and a rolled reaction delay
     *  has elapsed. */
    private boolean readyToFire(float charge, float threshold) {
        if (charge < threshold) return false;
        // -1 means no delay has been rolled. One delay is rolled per charged swing. A countdown
        // already in progress is kept if the charge later drops below the threshold.
        if (reactionCountdown == -1) reactionCountdown = rollReactionDelay();
        // With a rolled delay of 2, this returns false on two calls and true on the third. A delay
        // of 0 fires on the first call.
        if (reactionCountdown > 0) { reactionCountdown--; return false; }
        // Set back to -1 so the next swing rolls a fresh delay.
        reactionCountdown = -1;
        return true;
    }

}
