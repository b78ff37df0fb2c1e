package tellarix.bot.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1511;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_8111;
import net.minecraft.server.MinecraftServer;
import tellarix.EffectiveSettings;
import tellarix.bot.BotManager;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.platform.Internals;
import tellarix.team.TeamFormationOrders;
import tellarix.team.TeamManager;
import tellarix.team.TeamManager.BotTeam;
import tellarix.team.TeamTactics;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;

/**
 * Drives a bot's sword and crystal PvP fighting, escorting and formation following.
 */
public class SwordPvpController {

    private static final double FOLLOW_ENGAGE_RANGE   = 64.0;

    private final class_3222             bot;
    private final MinecraftServer         server;
    private final PathFollower            pathFollower;
    private final WeaponSelector          weaponSelector;
    private final RangedController        rangedController;
    private final FightState              fightState = new FightState();
    private final BunnyHopController      bunnyHopController;
    private final IdleHumanizer           idleHumanizer;
    private final AnchorPvpController     anchorPvpController;
    private final ElytraFollowController  elytraFollowController;
    private final WanderController        wanderController;
    private       double                  attackRange  = 3.0;
    private       class_1309            target;
    private       int                     tickCount;
    private volatile String               revengeTargetName = null;
    private static final Random RNG      = new Random();
    private final        String botName;
    private       double                  dist;

    // ── Ranged positioning and idle ───────────────────────────────────────────

    private void manageRangedPosition(double dist) {
        String name = botName;
        // Ranged bands: under 7 blocks back off, over 20 chase at sprint with hops, and in between
        // hold still.
        if (dist < 7.0) {
            pathFollower.reset();
            BotCommands.moveBackward(server, name);
            bot.method_5728(false);
        } else if (dist > 20.0) {
            pathFollower.chase(
                    target, target.method_73189());
            bot.method_5728(true);
            bunnyHopController.tick(true);
        } else {
            pathFollower.reset();
            BotCommands.stopMoving(server, name);
            bot.method_5728(false);
        }
    }

    private void idle() {
        if (!wanderController.tick()) {
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            idleHumanizer.tick(tickCount);
        }

        // Keep a crossbow loaded while idle when one is available.
        if (weaponSelector.selectCrossbowIfAvailable()) {
            rangedController.tickPreload();
        }
    }

    // ── Crystal PvP mode ──────────────────────────────────────────────────────
    // Chain, anchor and crystal are alternated as one weapon. The pick follows
    // the target's height and health, a pending crystal after a chain, and
    // which tool the opponent used most recently.

    private enum CpvpPick { CHAIN, ANCHOR, CRYSTAL }

    /** Until this tick the pick stays on crystal after a chain. */
    private int crystalAfterChainUntil = 0;

    private int oppAnchorTick      = -10000; // opponent last seen holding an anchor or glowstone, or anchoring us
    private int oppCrystalTick     = -10000; // last crystal blast from this opponent
    private boolean anchorAfterCrystal = false; // when set, pick anchor (or chain at high HP) over crystal

    private static final double CRYSTAL_HIGH_GROUND  = 1.0;  // grounded target at least this far above the bot -> crystal
    private static final double CPVP_FOLLOW_DIST     = 3.0;    // beyond this the bot runs in to close the gap
    private static final double CPVP_CROWD_DIST      = 1.8;    // closer than this it backpedals

    private CpvpPick pickCpvp(class_1309 t) {
        // Chain is chosen at 80% of max health or more, e.g. at 16 or above for a max of 20, and
        // always during the opening.
        boolean chainHp = fightState.isOpening() || t.method_6032() >= t.method_6063() * 0.8F;
        if (t.method_24828() && (t.method_23318() - bot.method_23318()) >= CRYSTAL_HIGH_GROUND) {
            return CpvpPick.CRYSTAL;
        }
        // Until crystalAfterChainUntil, crystal wins over every later rule, including
        // anchorAfterCrystal and chain health.
        if (tickCount < crystalAfterChainUntil) return CpvpPick.CRYSTAL;
        if (anchorAfterCrystal) return chainHp ? CpvpPick.CHAIN : CpvpPick.ANCHOR;
        if (chainHp) return CpvpPick.CHAIN;

        // Orient on the opponent: an anchor they used recently takes priority,
        // else a recent crystal exchange.
        int sinceAnchor  = tickCount - oppAnchorTick;
        int sinceCrystal = tickCount - oppCrystalTick;
        // Both ticks start at -10000, so neither 60-tick window can match before the opponent is
        // first seen. On a tie the anchor wins. For example, at tick 100 with an anchor at 50 and
        // a crystal at 80, sinceAnchor is 50 and sinceCrystal is 20, so the crystal is picked.
        if (sinceAnchor <= 60 && sinceAnchor <= sinceCrystal) return CpvpPick.ANCHOR;
        if (sinceCrystal <= 60) return CpvpPick.CRYSTAL;
        return preferAnchorOverCrystal(t) ? CpvpPick.ANCHOR : CpvpPick.CRYSTAL;
    }

    private void watchOpponentTool(class_1309 t) {
        class_1799 main = t.method_6047();
        if (main.method_31574(class_1802.field_23141)
                || main.method_31574(class_1802.field_8801)) {
            oppAnchorTick = tickCount;
        }
    }

    /** Record which tool the opponent hit the bot with, from the bot's last damage source. */
    private void noteBlastFrom(class_1309 t) {
        if (t == null) return;
        class_1282 src = bot.method_6081();
        if (src == null) return;
        // Counted as the opponent's crystal only when the source's direct entity is a class_1511
        // and its other entity is this exact target.
        if (src.method_5526() instanceof class_1511 && src.method_5529() == t) {
            oppCrystalTick = tickCount;
        } else if (src.method_49708(class_8111.field_42334)
                && bot.field_6012 - anchorPvpController.lastDetonateTick() > 2) {
            oppAnchorTick = tickCount; // explosion hit us that we didn't detonate -> they anchored
        }
    }

    // ── Crystal PvP footwork ──────────────────────────────────────────────────
    // Run straight in when out of range; strafe steadily while facing the
    // target once close.
    private int cpvpStrafeDir   = 1;
    private int cpvpStrafeTicks = 0;

    /** Minimum ticks between anchors. */
    private static final int CPVP_ANCHOR_MIN_GAP_TICKS = 10;

    private void cpvpFootwork(class_1309 target, double dist) {
        if (dist > CPVP_FOLLOW_DIST) {
            pathFollower.chase(
                    target, target.method_73189());
            bot.method_5728(true);
            return;
        }

        pathFollower.reset();

        // The counter starts at 0, so the first close-range tick picks a direction. The run lasts
        // 15 to 39 ticks.
        if (--cpvpStrafeTicks <= 0) {
            cpvpStrafeDir   = RNG.nextBoolean() ? 1 : -1;
            cpvpStrafeTicks = 15 + RNG.nextInt(25);   // strafe the same way for 0.75–2s
        }
        float[] angles =
                BotMath.getAngles(
                        bot.method_33571().field_1352,
                        bot
                                .method_33571()
                                .field_1351,
                        bot
                                .method_33571()
                                .field_1350,
                        target.method_23317(),
                        target.method_23320(),
                        target.method_23321());

        // Smooth aim: a capped turn rate instead of snapping onto the target.
        float yaw = BotMath.wrapDegrees(
                BotMath.smoothYawToward(bot.method_36454(), angles[0], 32.0F));
        bot.method_36456(yaw);
        bot.method_5847(yaw);
        bot.method_5636(yaw);
        bot.method_5728(false);
        // strafe in place; backpedal only when crowding the target
        meleeMove(
                botName,
                dist < CPVP_CROWD_DIST ? -0.5F : 0.0F,
                cpvpStrafeDir);
    }

    /** Tick of the last active anchor state — keeps a gap between anchors. */
    private int lastAnchorActiveTick = -10000;

    // ── CPvP: low-ground positioning ──────────────────────────────────────────
    private static final int LOW_GROUND_RADIUS      = 8;    // horizontal search radius around the target
    private static final int LOW_GROUND_MAX_DROP    = 8;    // deepest floor below the target's feet
    private static final int LOW_GROUND_MIN_DROP    = 2;    // shallowest floor below the target's feet
    private static final double LOW_GROUND_PLACE_RANGE = 6.5; // max horizontal distance from the target

    // Follow/escort distances.
    private static final double STANDOFF_ENTER_DIST = 0.8;
    private static final double STANDOFF_LEAVE_DIST = 1.4;

    /**
     * Weighted choice between anchor and crystal for the current target. Never
     * prefers anchors in the class_1937.field_25180 dimension; always prefers
     * them during the opening; yields to crystals shortly after an active
     * anchor in crystal PvP mode. Otherwise a random roll weighted by the
     * target's state decides.
     */
    private boolean preferAnchorOverCrystal(class_1309 t) {
        if (t == null) return false;
        if (bot.method_51469().method_27983() == class_1937.field_25180) return false;
        boolean cpvp = inCrystalPvpMode(t);
        // The opening check comes before the 10-tick anchor gap, so the opening overrides that
        // gap.
        if (fightState.isOpening()) return true;
        if (cpvp && tickCount - lastAnchorActiveTick < 10) return false;
        // The lowest reachable score is 0.7 - 0.15 = 0.55 and the highest is 0.7 + 0.12 + 0.08 +
        // 0.07 = 0.97, so once this point is reached the anchor is always the likelier pick.
        double score = 0.7;
        if (t.method_24828()) score += 0.12;                 // grounded target
        if (t.method_6032() > 14.0F) score += 0.08;          // healthy target
        // Squared speed below 0.02 means a speed of under about 0.14 per tick.
        double speedSq = t.method_18798().method_37268();
        if (speedSq < 0.02) score += 0.07;                   // nearly still target
        if (cpvp && (t.method_23318() - bot.method_23318() >= 2.0)) score -= 0.15; // target well above the bot
        return RNG.nextDouble() < score;
    }

    /**
     * True when the target is a living player within 40 blocks and the bot
     * carries class_1802.field_8288 plus a full crystal or anchor kit (anchors
     * only outside the class_1937.field_25180 dimension).
     */
    private boolean inCrystalPvpMode(class_1309 t) {
        if (!(t instanceof class_1657) || !t.method_5805()) return false;
        if (bot.method_5739(t) > 40) return false;
        if (!hasItemInInventory(class_1802.field_8288)) return false;
        boolean crystalReady = hasItemInInventory(class_1802.field_8301)
                && hasItemInInventory(class_1802.field_8281);
        boolean anchorReady = hasItemInInventory(class_1802.field_23141)
                && hasItemInInventory(class_1802.field_8801)
                && bot.method_51469().method_27983() != class_1937.field_25180;
        return crystalReady || anchorReady;
    }

    private boolean hasItemInInventory(class_1792 item) {
        class_1661 inv = bot.method_31548();
        // Indices 0 to 40 inclusive, so 41 slots are checked.
        for (int i = 0; i <= 40; i++) {
            if (inv.method_5438(i).method_31574(item)) return true;
        }
        return false;
    }

    /**
     * Scans the columns around {@code target} for a spot to stand on: a solid
     * floor with two air blocks above it, between {@value #LOW_GROUND_MIN_DROP}
     * and {@value #LOW_GROUND_MAX_DROP} blocks below the target's feet and
     * within {@value #LOW_GROUND_PLACE_RANGE} blocks horizontally. Returns the
     * spot closest to the target horizontally, or {@code null} if none is found.
     */
    private class_243 findLowGroundNearTarget(class_1309 target) {
        if (target == null) return null;
        class_1937 level = bot.method_51469();
        double tx = target.method_23317(), tz = target.method_23321();
        // Math.floor before the int cast, because a plain cast truncates toward zero: a y of -0.3
        // gives -1 here, not 0.
        int targetFeetY = (int) Math.floor(target.method_23318());
        class_243 best = null;
        double bestDist = Double.MAX_VALUE;

        for (int dx = -LOW_GROUND_RADIUS; dx <= LOW_GROUND_RADIUS; dx++) {
            for (int dz = -LOW_GROUND_RADIUS; dz <= LOW_GROUND_RADIUS; dz++) {
                int bx = (int) Math.floor(tx) + dx;
                int bz = (int) Math.floor(tz) + dz;
                // scan downward for the first floor with headroom below the target
                for (int drop = LOW_GROUND_MIN_DROP; drop <= LOW_GROUND_MAX_DROP; drop++) {
                    class_2338 floor = new class_2338(bx, targetFeetY - drop, bz);
                    if (level.method_8320(floor).method_26206(level, floor, class_2350.field_11036)) {
                        // floor is solid — standing spot is the block above it
                        class_2338 standBlock = floor.method_10084();
                        // need two air blocks (headroom) to stand there
                        if (level.method_8320(standBlock).method_26215()
                                && level.method_8320(standBlock.method_10084()).method_26215()) {
                            class_243 standPos = class_243.method_24953(standBlock);
                            double hdx = standPos.field_1352 - tx;
                            double hdz = standPos.field_1350 - tz;
                            // Squared horizontal distance; it is compared only with other squared
                            // values, so no square root is needed.
                            double hdist = hdx * hdx + hdz * hdz;
                            // The first floor with headroom settles each column: if it lies beyond
                            // 6.5 blocks (42.25 when squared) or is no closer than the best so
                            // far, deeper floors in that column are never tried. A tie keeps the
                            // earlier spot.
                            if (hdist > LOW_GROUND_PLACE_RANGE * LOW_GROUND_PLACE_RANGE || !(hdist < bestDist)) break;
                            bestDist = hdist;
                            best = standPos;
                            break; // found a spot in this column, no need to go deeper
                        }
                    }
                }
            }
        }
        return best;
    }

    private boolean isFacingTarget() {
        if (target == null) return false;
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        // This uses the same atan2(-dx, dz) yaw convention as the slot facing in tickFollow.
        // Within 60 degrees either side means a 120-degree cone.
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // The difference is wrapped before its magnitude is taken, so yaws on either side of the
        // wrap point still compare as close.
        float yawDiff = Math.abs(BotMath.wrapDegrees(bot.method_5791() - targetYaw));
        return yawDiff < 60f;
    }

    /**
     * While this bot escorts {@code followName}, resolve who it should be fighting,
     * in priority order:
     * <ol>
     *   <li>its own per-bot attack target, if it is an enemy and not a team order;</li>
     *   <li>the target chosen by its team's targeting mode.</li>
     * </ol>
     * Returns null if it has nothing to chase, including when the foe is the
     * escorted entity, in another level or beyond {@value #FOLLOW_ENGAGE_RANGE} blocks.
     */
    private class_1309 orderedTargetWhileFollowing(String followName) {
        class_3222 escorted = resolveFollowEntity(followName);
        // 1. its own specific attack target wins over team orders
        String ordered = BotManager.getAttackTarget(botName);
        // Team orders are left to resolveEscortThreat, where the leash around the escorted entity
        // applies to them.
        if (ordered != null && TeamFormationOrders.isTeamOrder(botName, ordered)) ordered = null;
        if (ordered != null) {
            class_3222 t = BotManager.resolvePlayerOrBotByName(server, ordered);
            if (t != null && t != bot && t != escorted && t.method_5805() && !t.method_7325()
                    && !TeamManager.isAlliedWithBot(botName, t.method_5820())) {
                return t;
            }
            // The stored order is cleared only when the name doesn't resolve or the player fails
            // the live checks. An order naming an ally, the bot itself or the escorted entity
            // stays stored but is skipped.
            if (t == null || !t.method_5805() || t.method_7325()) BotManager.clearAttackTarget(botName);
        }
        // 2. no per-bot target — fall back to the team's targeting
        BotTeam team = TeamManager.getTeamForBot(botName);
        if (team == null) return null;
        EffectiveSettings es = EffectiveSettings.of(botName);
        class_3222 chosen = switch (team.getMode()) {
            case SPECIFIC       -> resolveSpecificTeamTarget(team, es, botName);
            case SPECIFIC_TEAMS -> shareOrCloser(
                    pinnedTarget(es, botName),
                    nearestFromTargetTeams(team.getName(), team.getTargetTeamNames(), es));
            default -> null;
        };
        // The range and level checks below bind only team-mode picks. A per-bot ordered target
        // returned above skips them.
        if (chosen == null || chosen == escorted) return null;
        if (chosen.method_51469() != bot.method_51469()) return null;
        if (bot.method_5739(chosen) > FOLLOW_ENGAGE_RANGE) return null;
        return chosen;
    }

    /**
     * Whether the current target is one this bot was ordered to fight — its
     * own per-bot attack command, or a foe picked by its team's targeting mode.
     */
    private boolean onOrderedFight() {
        if (!(target instanceof class_3222 t) || !t.method_5805()) return false;
        String name = t.method_5820();
        String ordered = BotManager.getAttackTarget(botName);
        if (ordered != null && ordered.equalsIgnoreCase(name)
                && !TeamFormationOrders.isTeamOrder(botName, ordered)) return true;
        BotTeam team = TeamManager.getTeamForBot(botName);
        if (team == null) return false;
        return switch (team.getMode()) {
            case SPECIFIC       -> TeamManager.targetNamesContains(team.getTargetNames(), name)
                    || name.equalsIgnoreCase(String.valueOf(TeamManager.getAssignedTarget(botName)));
            case SPECIFIC_TEAMS -> {
                BotTeam theirs = TeamManager.getTeamForMember(name);
                // The bot's own team is excluded even if it appears in its target team list.
                yield theirs != null && !theirs.getName().equalsIgnoreCase(team.getName())
                        && team.getTargetTeamNames().contains(theirs.getName());
            }
            default -> false;
        };
    }

    /**
     * Who to fight while escorting {@code followName}, or null to keep escorting.
     *
     * <p>The bot only engages what it was given: an ordered target, a team
     * order target near the escorted entity, or the player who last hurt it
     * while that player stays near the escorted entity.</p>
     */
    private class_1309 resolveEscortThreat(String followName) {
        class_1309 chosen = orderedTargetWhileFollowing(followName);
        if (chosen != null) return chosen;
        // Leash range around the escorted entity; a regroup distance replaces it,
        // and a bot already beyond that distance stops fighting.
        double leash = 32.0;
        class_3222 escortedBoss = resolveFollowEntity(followName);
        double regroup = TeamFormationOrders.regroupDistance(botName, followName);
        if (regroup > 0) {
            leash = regroup;
            // A bot already past the regroup distance drops its grudge and returns before team
            // orders are checked, so team orders are ignored here as well.
            if (escortedBoss != null && bot.method_5739(escortedBoss) > regroup) {
                revengeTargetName = null;
                return null;
            }
        }
        // A team order target is engaged when it is a live enemy within the leash.
        String orderTarget = BotManager.getAttackTarget(botName);
        if (orderTarget != null && TeamFormationOrders.isTeamOrder(botName, orderTarget)) {
            class_3222 t = BotManager.resolvePlayerOrBotByName(server, orderTarget);
            if (t != null && t != bot && t.method_5805() && !t.method_7325()
                    && !TeamManager.isAlliedWithBot(botName, t.method_5820())
                    && (escortedBoss == null || t.method_5739(escortedBoss) <= leash)) {
                return t;
            }
        }
        // Remember the last player who hurt the bot by name and keep engaging it.
        class_1309 lastHurt = bot.method_6065();
        if (lastHurt instanceof class_3222 sp
                && sp.method_5805() && !sp.method_7325()
                && sp != bot && !sp.method_5820().equals(botName)) {
            // The name is kept rather than the entity, so it is resolved again on every call.
            // notifyHurtBy can also set it from outside this method.
            revengeTargetName = sp.method_5820();
        }
        if (revengeTargetName == null) return null;
        class_3222 threat = BotManager.resolveOtherPlayerByName(server, bot, revengeTargetName);
        if (threat == null || threat.method_7325()
                || TeamManager.isAlliedWithBot(botName, threat.method_5820())) {
            revengeTargetName = null;
            return null;
        }
        if (!threat.method_5805()) { revengeTargetName = null; return null; }

        String threatName = threat.method_5820();
        BotTeam followedTeam = resolveTeamByName(followName);
        if (followedTeam != null && TeamManager.isMemberOfTeam(followedTeam.getName(), threatName)) {
            revengeTargetName = null;
            return null;
        }
        class_3222 escorted = resolveFollowEntity(followName);
        if (escorted != null) {
            if (threatName.equalsIgnoreCase(escorted.method_5820())) {
                revengeTargetName = null;
                return null;
            }
            // A grudge only holds while the attacker stays near the escorted entity.
            if (threat.method_5739(escorted) > leash) {
                revengeTargetName = null;
                return null;
            }
        }
        return threat;
    }

    /** Resolve the entity being followed (human, other bot, or nearest member of a team). */
    private class_3222 resolveFollowEntity(String name) {
        if (name == null) return null;
        String selfName = botName;
        class_3222 human = BotManager.resolveNonBotPlayerByName(server, name);
        // Resolution order is a live human, then a live bot other than this one, then the nearest
        // member of a team. A name matching both a player and a team resolves to the player.
        if (human != null && human.method_5805()) return human;
        class_3222 otherBot = BotManager.resolveTrackedBotPlayer(server, name);
        if (otherBot != null && otherBot.method_5805()
                && !otherBot.method_5820().equalsIgnoreCase(selfName)) return otherBot;
        BotTeam team = resolveTeamByName(name);
        if (team != null) return nearestTeamMember(team, selfName);
        return null;
    }

    private BotTeam resolveTeamByName(String name) {
        if (name == null) return null;
        BotTeam t = TeamManager.get(name);
        if (t != null) return t;
        for (String tn : TeamManager.teamNames()) {
            // An exact lookup is tried first; otherwise the first case-insensitive match in
            // teamNames order wins.
            if (tn.equalsIgnoreCase(name)) return TeamManager.get(tn);
        }
        return null;
    }

    private class_3222 nearestTeamMember(BotTeam team, String selfName) {
        class_3222 best = null; double bestSq = Double.MAX_VALUE;
        List<String> members = new ArrayList<>();
        members.addAll(team.getPlayerNames());
        members.addAll(team.getBotNames());
        for (String memberName : members) {
            // The bot itself is skipped, so a bot following its own team tracks the nearest other
            // member.
            if (memberName.equalsIgnoreCase(selfName)) continue;
            class_3222 m = BotManager.resolvePlayerOrBotByName(server, memberName);
            if (m == null || !m.method_5805()) continue;
            double d = bot.method_5858(m);
            if (d < bestSq) { bestSq = d; best = m; }
        }
        return best;
    }

    // ── Following ─────────────────────────────────────────────────────────────

    private void tickFollow(String playerName) {
        class_3222 followEntity = resolveFollowEntity(playerName);

        if (followEntity != null && followEntity.method_5805()) {
            boolean fly = BotManager.isFollowElytra(botName);
            // Each bot takes its own slot in the formation.
            FollowFormation.Type formation = BotManager.getFollowFormation(botName);
            class_243 goal;
            double stopDist;
            if (formation == FollowFormation.Type.NONE) {
                // no formation: follow the leader directly
                goal = followEntity.method_73189();
                stopDist = 2.5;
            } else {
                List<String> group = BotManager.followGroupAlive(server, playerName, fly);
                int idx = TeamFormationOrders.slotIndex(server, botName, playerName, group,
                        formation, BotManager.getFollowRowWidth(botName), true);
                // n is at least 1, so an empty group still gives a valid size, and a negative slot
                // index is clamped to slot 0.
                int n = Math.max(1, group.size());
                int rowWidth = BotManager.getFollowRowWidth(botName);
                if (idx < 0) idx = 0;
                // World-aligned shapes hold a fixed yaw; the others follow the
                // leader's facing.
                FormationAnchor.Anchored anchor = FormationAnchor.of(
                        followEntity, bot.method_51469().method_75260());
                formationYaw = FollowFormation.worldAligned(formation)
                        ? 0.0f : anchor.yaw();
                // team tactics override the default slot spacing
                TeamTactics orders = TeamFormationOrders.tacticsFor(botName);
                double spacing = orders != null ? orders.spacing : 2.0;
                goal = FollowFormation.slotWorldSpacedCentred(formation, idx, n, rowWidth,
                        anchor.pos(), formationYaw, true, spacing);
                // hysteresis: converge tightly, leave the slot only when displaced further
                stopDist = inFormationSlot ? SLOT_LEAVE_DIST : SLOT_ENTER_DIST;
            }

            if (fly) {
                releaseFormationStance();
                // when flying doesn't handle this tick, fall through to walking
                if (elytraFollowController.tickFly(goal, followEntity.method_23318())) return;
            } else if (elytraFollowController.isFlying()) {
                elytraFollowController.land();   // mode toggled off mid-flight
            }

            double dx = goal.field_1352 - bot.method_23317();
            double dz = goal.field_1350 - bot.method_23321();
            double dist = Math.sqrt(dx * dx + dz * dz);

            if (dist > stopDist) {
                inFormationSlot = false;   // left the slot; re-converge precisely
                // Path to the goal with the leader as the temporary target.
                class_1309 prevTarget = this.target;
                this.target = followEntity;
                if (formation == FollowFormation.Type.NONE) {
                    pathFollower.chase(
                            goal,
                            followEntity.method_73189());
                } else {
                    pathFollower.chase(goal);
                }
                this.target = prevTarget;

                TeamTactics pace = formation == FollowFormation.Type.NONE ? null
                        : TeamFormationOrders.tacticsFor(botName);
                double speed = pace != null ? pace.movementSpeed : 1.0;
                // Pace bands: below 0.95 the speed scale is lowered; otherwise the bot sprints
                // when more than 3 blocks off or faster than 1.25. At 1.5 or more it also hops
                // when over 4 blocks away and grounded.
                if (speed < 0.95) {
                    // slow pace: scale the movement down and walk
                    setSpeedScale((float) speed);
                    bot.method_5728(false);
                } else {
                    bot.method_5728(dist > 3.0 || speed > 1.25);
                    // a fast pace hops to keep up when far from the slot
                    if (speed >= 1.5 && dist > 4.0 && bot.method_24828()
                            && !BunnyHopController.runsInsteadOfHopping(bot)) {
                        BotCommands.jumpOnce(server, botName);
                    }
                }
                applyFormationStance(pace, formation, false);
            } else {
                pathFollower.reset();
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
                // Arrived at the slot: face the leader, or the formation's facing.
                inFormationSlot = true;
                applyFormationStance(
                        formation == FollowFormation.Type.NONE
                                ? null : TeamFormationOrders.tacticsFor(botName),
                        formation, true);
                // Without a formation the bot faces the leader; in a formation it takes the
                // formation yaw, which is 0 for world-aligned shapes.
                float yaw = formation == FollowFormation.Type.NONE
                        ? (float) Math.toDegrees(Math.atan2(
                        -(followEntity.method_23317() - bot.method_23317()),
                        followEntity.method_23321() - bot.method_23321()))
                        : formationYaw;
                bot.method_36456(yaw);
                bot.method_5847(yaw);
                bot.method_5636(yaw);
            }

            BotManager.tickLookAt(bot, server);
        } else {
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
        }
    }

    private boolean atStandoff = false;
    private static final double SLOT_ENTER_DIST = 0.45;  // close enough to count as in the slot
    private static final double SLOT_LEAVE_DIST = 0.9;   // re-converge only when actually displaced
    private boolean inFormationSlot = false;  // hysteresis so a bot doesn't oscillate in/out near its slot
    private float formationYaw = 0.0F;

    // Movement speed scale applied through the bot's action pack; a full-speed
    // scale is only re-applied when it changes from a reduced one.
    private boolean speedScaled = true;
    private void setSpeedScale(float scale) {
        // Scales of 0.999 or more count as full speed. speedScaled starts true, so the first
        // full-speed call is applied. After that, a repeated full-speed call is skipped, while
        // every reduced scale is re-sent.
        boolean scaled = scale < 0.999f;
        if (!scaled && !speedScaled) return;
        speedScaled = scaled;
        BotPlayerActionPack pack = Internals.get().actionPack(bot);
        if (pack != null) pack.setSpeedScale(scale);
    }

    // Formation stance: a raised offhand shield in formation, with sneaking
    // for the shield-wall behaviour.
    private boolean leashReturning = false;
    private boolean formationStance = false;

    private void applyFormationStance(TeamTactics orders,
                                      FollowFormation.Type formation,
                                      boolean holdingSlot) {
        // raise the shield only in a formation whose tactics don't leave it free,
        // while holding the slot or with an enemy close by
        boolean want = orders != null && formation != FollowFormation.Type.NONE
                && orders.shieldBehaviour != TeamTactics.ShieldBehaviour.FREE
                && bot.method_6079().method_31574(class_1802.field_8255)
                && (holdingSlot || enemyWithin(24.0));
        if (!want) { releaseFormationStance(); return; }
        // A use is started only when none is in progress, so a shield already raised is not
        // restarted every tick.
        if (!bot.method_6115()) {
            bot.method_6019(class_1268.field_5810);
        }
        bot.method_5660(orders.shieldBehaviour
                == TeamTactics.ShieldBehaviour.SHIELD_WALL);
        formationStance = true;
    }

    private void releaseFormationStance() {
        // Without a stance set by applyFormationStance this does nothing, so sneaking or item use
        // from other code is left untouched.
        if (!formationStance) return;
        formationStance = false;
        // Use is stopped only when the active use is a class_1802.field_8255 in the offhand, so
        // other item use continues.
        if (bot.method_6115()
                && bot.method_6058() == class_1268.field_5810
                && bot.method_6030().method_31574(
                        class_1802.field_8255)) {
            bot.method_6075();
        }
        bot.method_5660(false);
    }

    private static int indexOfIgnoreCase(List<String> list, String name) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).equalsIgnoreCase(name)) return i;
        return -1;
    }

    public class_1309 getTarget() {
        return target;
    }

    public class_3222 getBot() {
        return bot;
    }

    public String getRevengeTargetName() {
        return revengeTargetName;
    }

    public void notifyHurtBy(String attackerName) {
        revengeTargetName = attackerName;
    }

    private void applyReachAttribute() {
        class_1324 attr =
                bot.method_5996(
                        class_5134
                                .field_47759);
        if (attr == null) return;
        // The 1e-6 tolerance means the attribute is written only when the range actually changed.
        if (Math.abs(attr.method_6201() - attackRange)
                > 1e-6) {
            attr.method_6192(attackRange);
        }
    }
}
