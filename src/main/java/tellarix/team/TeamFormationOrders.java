package tellarix.team;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.compat.McCompat;
import tellarix.util.BotCommands;

/**
 * Team tactics enforcement: boss escort (follow the boss in the chosen formation), boss-relative
 * regroup, and shared combat targets (protect the boss / focus the boss's target / team-wide attacker).
 *
 * <p>One team owns a member's combat targeting at a time, and escorting yields to it. A release clears
 * only orders tagged to that member, and only if the player hasn't changed them since.
 */
public final class TeamFormationOrders {

    private TeamFormationOrders() {}

    /** ~2 Hz; bots walk between refreshes. */
    private static final int INTERVAL = 10;
    private static int tickCounter = 0;

    private static final double WEAKEST_RADIUS = 32.0;

    /** Escort a member holds: the (lowercased) team it belongs to, its boss, and its exact leash label. */
    private record Escort(String team, String boss, String bot) {}

    /** A combat target a member holds, tagged for clean release/reacquire. */
    private record Lock(String team, String target, String bot) {}

    /** lowercased bot-name -> the escort it holds. */
    private static final Map<String, Escort> ESCORTS = new ConcurrentHashMap<>();
    /** lowercased team-name -> signature of the tactics we last reconciled escorts for (detect stale grants). */
    private static final Map<String, String> ESCORT_SIG = new ConcurrentHashMap<>();
    /** lowercased team-name -> members already granted for the current tactics (so a player cancel sticks). */
    private static final Map<String, Set<String>> ESCORT_SEEN = new ConcurrentHashMap<>();

    /** lowercased bot-name -> the enemy it is locked on (a team order we issued). */
    private static final Map<String, Lock> LOCKS = new ConcurrentHashMap<>();
    /** lowercased bot-names whose escort was yielded to fight (maintain-formation off); restored on release. */
    private static final Set<String> DETACHED = ConcurrentHashMap.newKeySet();
    /** lowercased team-name -> escort signature the players cancelled, so we don't re-propose it. */
    private static final Map<String, String> STOOD_DOWN = new ConcurrentHashMap<>();

    /** The escort-relevant slice of the tactics, as a signature: changes when the boss/formation does. */
    private static String escortSig(TeamTactics tc) {
        boolean want = tc.hasBoss() && tc.followBoss && tc.formation != FollowFormation.Type.NONE;
        // The boss name is lowercased, so a case-only change of boss keeps the same signature.
        // Empty means no escort is wanted.
        return want ? key(tc.boss) + "|" + tc.formation + "|" + tc.formationSize : "";
    }

    /** Players cancelled the escort: don't re-propose the current arrangement until it changes. */
    public static void standDown(String teamName) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        // Records whatever the signature is now. Once the boss or formation changes,
        // applyBossEscort sees a mismatch and drops the stand-down.
        if (team != null) STOOD_DOWN.put(key(team.getName()), escortSig(team.tactics));
    }

    /** Forget a stand-down so the escort is proposed again. */
    public static void resume(String teamName) {
        if (teamName != null) STOOD_DOWN.remove(key(teamName));
    }

    public static boolean isStoodDown(String teamName) {
        return teamName != null && STOOD_DOWN.containsKey(key(teamName));
    }

    /** The boss as a live player, or null. */
    private static class_3222 bossPlayer(MinecraftServer server, TeamTactics tc) {
        if (!tc.hasBoss()) return null;
        class_3222 b = BotManager.resolvePlayerOrBotByName(server, tc.boss);
        return (b != null && b.method_5805()) ? b : null;
    }

    /** What the boss is fighting: its live aim, else the player who hit it recently (fresh aggro). */
    private static String bossTarget(TeamTactics tc, class_3222 boss) {
        String t = BotManager.currentTargetName(tc.boss);
        if (t != null) return t;
        class_1309 hit = boss.method_6052();
        if (hit instanceof class_3222 sp
                && sp.method_5805() && !sp.method_7325() && boss.field_6012 - boss.method_6083() < 200) {
            return sp.method_5477().getString();
        }
        return null;
    }

    private static String key(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    public static void onServerTick(MinecraftServer server) {
        // Runs the body only on every INTERVAL-th call. At 20 server ticks per second, 10 gives
        // about 2 passes a second.
        if (++tickCounter % INTERVAL != 0) return;

        Set<String> live = new HashSet<>();
        for (TeamManager.BotTeam team : TeamManager.allTeams()) {
            live.add(key(team.getName()));
            applyBossEscort(team, team.tactics);
            applyTargets(server, team, team.tactics);
        }

        // Release anything whose team has vanished.
        for (Map.Entry<String, Escort> e : new ArrayList<>(ESCORTS.entrySet())) {
            // The entry sets are copied because releaseEscort and releaseLock remove from the maps
            // being walked.
            if (!live.contains(e.getValue().team())) releaseEscort(e.getKey());
        }
        for (Map.Entry<String, Lock> e : new ArrayList<>(LOCKS.entrySet())) {
            if (!live.contains(e.getValue().team())) releaseLock(e.getKey());
        }
        // Per-team bookkeeping for teams that no longer exist is dropped, so a recreated team with
        // the same name starts clean.
        ESCORT_SIG.keySet().retainAll(live);
        ESCORT_SEEN.keySet().retainAll(live);
        STOOD_DOWN.keySet().retainAll(live);
    }

    /**
     * Escort is granted once per member but is CANCELLABLE: when the user clears a member's follow (or
     * sends it elsewhere), we remember that and do not grant it again while the team's boss/formation
     * signature is unchanged. Revoke only ours, and only if unedited by the player.
     */
    private static void applyBossEscort(TeamManager.BotTeam team, TeamTactics tc) {
        String tk = key(team.getName());
        String base = escortSig(tc);
        // The escort arrangement changed (a different boss / formation): a previous stand-down no
        // longer applies, so it can be proposed afresh for the members that still need it.
        String downAt = STOOD_DOWN.get(tk);
        // A stand-down only holds while the arrangement it was recorded against is unchanged.
        if (downAt != null && !downAt.equals(base)) { STOOD_DOWN.remove(tk); downAt = null; }
        boolean want = !base.isEmpty() && downAt == null;
        // An empty sig covers both "no escort wanted" and "stood down". Either one differs from a
        // live signature, so it triggers the release below.
        String sig = want ? base : "";

        // getOrDefault "" means a new team that wants no escort causes no reset. A new team that
        // wants one always resets once.
        if (!sig.equals(ESCORT_SIG.getOrDefault(tk, ""))) {
            // Tactics changed: release this team's escorts and rebase so we re-offer to members.
            for (Map.Entry<String, Escort> e : new ArrayList<>(ESCORTS.entrySet())) {
                if (e.getValue().team().equals(tk)) releaseEscort(e.getKey());
            }
            // A fresh seen set means every member is offered the escort again under the new
            // signature.
            ESCORT_SEEN.put(tk, ConcurrentHashMap.newKeySet());
            ESCORT_SIG.put(tk, sig);
        }

        // Drop holds for bots that left the team or are now the boss.
        for (Map.Entry<String, Escort> e : new ArrayList<>(ESCORTS.entrySet())) {
            if (!e.getValue().team().equals(tk)) continue;
            String bot = e.getValue().bot();
            // A bot that became the boss loses its hold, since it can't escort itself.
            boolean stillOurs = TeamManager.isMemberOfTeam(team.getName(), bot)
                    && !bot.equalsIgnoreCase(tc.boss); // release any stale boss-hold on ourselves
            if (!stillOurs) releaseEscort(e.getKey());
        }

        if (!want) return;

        Set<String> seen = ESCORT_SEEN.computeIfAbsent(tk, k -> ConcurrentHashMap.newKeySet());
        for (String mate : team.getBotNames()) {
            if (mate.equalsIgnoreCase(tc.boss)) continue; // the boss paces itself — it can't follow itself
            // The member is marked seen before the follow check. So a member already following
            // something is never offered the escort later under this signature, even after its
            // follow clears. This is what makes a player cancel stick.
            if (!seen.add(key(mate))) continue;            // already offered once; the player owns it now
            if (BotManager.getFollowTarget(mate) != null) continue; // already escorting something
            BotManager.setFollowTarget(mate, tc.boss, tc.formation, tc.formationSize);
            ESCORTS.put(key(mate), new Escort(tk, tc.boss, mate));
        }
    }

    private static void releaseEscort(String botKey) {
        // Removed even when there is no escort record, so a stale detach flag never outlives its
        // escort.
        DETACHED.remove(botKey);
        Escort e = ESCORTS.remove(botKey);
        if (e == null) return;
        String now = BotManager.getFollowTarget(e.bot());
        // Clears the follow only while it still points at the boss we set. A leash the player
        // re-pointed stays as is.
        if (now != null && now.equalsIgnoreCase(e.boss())) {
            BotManager.clearFollowTarget(e.bot()); // still ours: stand down
        }
        // Otherwise the player re-pointed this leash elsewhere — leave it alone.
    }

    /** Resolve and (re)apply team combat targets. A target is never allowed to be an ally or a member. */
    private static void applyTargets(MinecraftServer server, TeamManager.BotTeam team, TeamTactics tc) {
        class_3222 boss = bossPlayer(server, tc);

        String chosen = null;
        // Protecting the boss comes first: fight whoever is attacking it.
        if (boss != null && tc.protectBoss) chosen = attackerOf(boss, team);
        if (chosen == null) {
            chosen = switch (tc.targetPriority) {
                case BOSS_TARGET -> boss != null ? bossTarget(tc, boss) : null;
                case BOSS_ATTACKER -> boss != null ? attackerOf(boss, team) : null;
                case INDEPENDENT -> (tc.focusBossTarget && boss != null) ? bossTarget(tc, boss) : null;
                case WEAKEST -> weakestEnemy(server, team, boss);
            };
        }
        // Every source of chosen goes through this filter. Even a boss target naming a teammate or
        // ally is dropped.
        if (chosen != null &&
                (TeamManager.isMemberOfTeam(team.getName(), chosen) || allied(team, chosen))) chosen = null;

        String tk = key(team.getName());
        for (String mate : team.getBotNames()) {
            // The boss is excluded from team targets, except under WEAKEST, where it joins the
            // attack.
            if (mate.equalsIgnoreCase(tc.boss) && tc.targetPriority != TeamTactics.TargetPriority.WEAKEST) {
                continue;
            }
            String mk = key(mate);
            String held = BotManager.getAttackTarget(mate);

            // With no valid target, every member's team lock is released. Player-set targets
            // survive, because releaseLock checks the tag.
            if (chosen == null) {
                releaseLock(mk);
                continue;
            }
            // Skipping here records no Lock. A target the player set that matches the team's
            // choice stays untagged, so a later release never clears it.
            if (held != null && chosen.equalsIgnoreCase(held)) continue; // already on it

            // With maintain-formation on, fight while keeping the escort. With it off, yield the escort
            // to fight; it is restored when the lock is released.
            if (!tc.maintainFormation && ESCORTS.containsKey(mk)) DETACHED.add(mk);
            BotManager.setAttackTarget(mate, chosen, tc.maintainFormation);
            // Replaces any earlier lock for this bot. The old target isn't cleared here because
            // setAttackTarget has just overwritten it.
            LOCKS.put(mk, new Lock(tk, chosen, mate));
        }

        // A member that left this team gives the order up.
        for (Map.Entry<String, Lock> e : new ArrayList<>(LOCKS.entrySet())) {
            if (!e.getValue().team().equals(tk)) continue;
            if (!TeamManager.isMemberOfTeam(team.getName(), e.getValue().bot())) releaseLock(e.getKey());
        }
    }

    /** True if {@code botName} is locked onto {@code target} by the team system (not a direct player order). */
    public static boolean isTeamOrder(String botName, String target) {
        Lock l = LOCKS.get(key(botName));
        return l != null && target != null && l.target().equalsIgnoreCase(target);
    }

    private static void releaseLock(String botKey) {
        Lock l = LOCKS.remove(botKey);
        if (l == null) return;
        String held = BotManager.getAttackTarget(l.bot());
        // Clears the attack only if the bot is still on the target we gave. A player-issued target
        // is left alone.
        if (held != null && held.equalsIgnoreCase(l.target())) BotManager.clearAttackTarget(l.bot());

        // If this hold paused the escort (maintain-formation off), bring it back now.
        Escort e = ESCORTS.get(botKey);
        // DETACHED.remove runs first, so the flag clears even when no escort is left to restore.
        // The escort comes back only if the bot isn't already following something the player chose
        // since.
        if (DETACHED.remove(botKey) && e != null && BotManager.getFollowTarget(e.bot()) == null) {
            TeamManager.BotTeam team = TeamManager.get(e.team());
            // With formation NONE the escort is not restored, even though the bot was detached
            // from one.
            if (team != null && team.tactics.formation != FollowFormation.Type.NONE) {
                BotManager.setFollowTarget(e.bot(), e.boss(), team.tactics.formation, team.tactics.formationSize);
            }
        }
    }

    private static String attackerOf(class_3222 boss, TeamManager.BotTeam team) {
        class_1309 a = boss.method_6065();
        // Only a live player qualifies as the attacker. It is rejected under the same method_68878
        // check that the weakest search applies for ignoreCreative.
        if (!(a instanceof class_3222 sp) || !sp.method_5805() || sp.method_7325() || sp.method_68878()) return null;
        String n = sp.method_5477().getString();
        return (TeamManager.isMemberOfTeam(team.getName(), n) || allied(team, n)) ? null : n;
    }

    /**
     * Lowest-total-HP enemy near the boss (or near the party centre when there is no boss).
     */
    private static String weakestEnemy(MinecraftServer server, TeamManager.BotTeam team, class_3222 boss) {
        // Anchor on the boss, else the first live member; measure from the boss or the party's centre.
        List<class_3222> mates = new ArrayList<>();
        if (boss == null) {
            for (String n : team.getBotNames()) {
                class_3222 p = BotManager.resolveTrackedBotPlayer(server, n);
                if (p != null && p.method_5805()) mates.add(p);
            }
        }
        // The anchor is only used for the same-world check. With no boss and no live tracked
        // member there is nothing to measure from.
        class_3222 anchor = boss != null ? boss : (mates.isEmpty() ? null : mates.get(0));
        if (anchor == null) return null;

        double cx, cy, cz;
        if (boss != null) { cx = boss.method_23317(); cy = boss.method_23318(); cz = boss.method_23321(); }
        else {
            cx = 0; cy = 0; cz = 0;
            for (class_3222 m : mates) { cx += m.method_23317(); cy += m.method_23318(); cz += m.method_23321(); }
            // mates is non-empty on this path because the anchor came from it, so there is no
            // division by zero.
            cx /= mates.size(); cy /= mates.size(); cz /= mates.size();
        }

        boolean ignoreCreative = team.ignoreCreative;
        boolean targetBots = team.targetBots;
        boolean targetPlayers = team.targetPlayers;

        String best = null;
        // The comparison is strict, so on equal HP the player earlier in the server list wins.
        double bestHp = Double.MAX_VALUE;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325() || p.method_51469() != anchor.method_51469()) continue;
            if (ignoreCreative && p.method_68878()) continue;
            String n = p.method_5477().getString();
            if (TeamManager.isMemberOfTeam(team.getName(), n) || allied(team, n)) continue;
            // The "tellarix" tag separates bots from human players for the targetBots and
            // targetPlayers switches.
            boolean isBot = McCompat.tags(p).contains("tellarix");
            if (isBot ? !targetBots : !targetPlayers) continue;
            double dx = p.method_23317() - cx, dy = p.method_23318() - cy, dz = p.method_23321() - cz;
            // Compared squared to avoid a square root: 32 blocks means a squared distance of at
            // most 1024.
            if (dx * dx + dy * dy + dz * dz > WEAKEST_RADIUS * WEAKEST_RADIUS) continue;
            // Ranked by the sum of the two health readings.
            double hp = p.method_6032() + p.method_6067();
            if (hp < bestHp) {
                bestHp = hp;
                best = n;
            }
        }
        return best;
    }

    private static boolean allied(TeamManager.BotTeam team, String name) {
        TeamManager.BotTeam other = TeamManager.getTeamForMember(name);
        if (other == null) return false;
        // Alliance is one-way here. Only this team's ally list is consulted, matched
        // case-insensitively by team name.
        for (String a : team.getAllies()) {
            if (a.equalsIgnoreCase(other.getName())) return true;
        }
        return false;
    }

    /** Tactics for the member's team, or null if it belongs to none. */
    public static TeamTactics tacticsFor(String botName) {
        TeamManager.BotTeam t = TeamManager.getTeamForBot(botName);
        return t == null ? null : t.tactics;
    }

    /**
     * The regroup snap distance for a bot following {@code followName}, or -1 to use the caller's default.
     * Only a boss-escort bot uses the team value; everything else keeps the existing behaviour.
     */
    public static double regroupDistance(String botName, String followName) {
        TeamTactics tc = tacticsFor(botName);
        // The team value applies only when maintainFormation is on and the bot is following the
        // boss itself.
        if (tc == null || !tc.hasBoss() || !tc.maintainFormation) return -1;
        if (followName == null || !tc.boss.equalsIgnoreCase(followName)) return -1;
        return tc.regroupDistance;
    }

    /**
     * If {@code bot} (which is following) should be drawn back to its boss rather than its explicit
     * target, the boss to follow instead; otherwise null (follow the real target as normal).
     *
     * <p>{@code returning} widens the allowance inward so a bot walking back doesn't stop the instant it
     * re-enters range (hysteresis), instead of ping-ponging at the radius.
     */
    public static class_3222 leashTarget(MinecraftServer server, class_3222 bot, boolean returning) {
        String name = bot.method_5820();
        TeamManager.BotTeam team = TeamManager.getTeamForBot(name);
        TeamTactics tc = team == null ? null : team.tactics;
        if (tc == null || !tc.hasBoss() || !tc.followBoss || name.equalsIgnoreCase(tc.boss)) return null;
        if (isStoodDown(team.getName())) return null; // cancelled escort no longer imposes a leash

        class_3222 boss = bossPlayer(server, tc);
        if (boss == null || boss.method_51469() != bot.method_51469()) return null;
        // The floor of 4 keeps limit - 4 non-negative. For example, with maxDistanceFromBoss 20 a
        // bot is pulled back beyond 20 blocks and keeps walking until it is within 16.
        double limit = Math.max(4.0, tc.maxDistanceFromBoss);
        return bot.method_5739(boss) > (returning ? limit - 4.0 : limit) ? boss : null;
    }

    // --- slot assignment: who fills which offset -----------------------------

    /**
     * Slot assignments shared across a leader group for one tick, so every member resolves the same plan.
     */
    private record SlotPlan(long tick, Map<String, Integer> index) {}

    /** Cache of the slot plan, keyed by leader + group + formation config. */
    private static final Map<String, SlotPlan> SLOT_PLANS = new ConcurrentHashMap<>();

    /**
     * The slot a {@code bot} fills in {@code group}. Without range-aware positioning this is the plain
     * {@code group.indexOf(bot)} (back-compat). With it, slots are ranked by {@code mode} (skipping the
     * centre when it is taken) and melee members fill the first-ranked slots, archers the rest.
     */
    public static int slotIndex(MinecraftServer server, String botName, String leaderName, List<String> group,
                                FollowFormation.Type formation, int rowWidth, boolean centreTaken) {
        int plain = -1;
        for (int i = 0; i < group.size(); i++) {
            // The first case-insensitive match wins. -1 means the bot isn't in the group.
            if (group.get(i).equalsIgnoreCase(botName)) { plain = i; break; }
        }
        TeamTactics tc = tacticsFor(botName);
        if (plain < 0 || tc == null
                || tc.rangedPositioning == TeamTactics.RangedPositioning.ANYWHERE
                || formation == FollowFormation.Type.NONE
                || group.size() < 2) {
            return plain;
        }

        // The whole ordered group is in the key, so groups that differ in membership or order
        // never share a plan.
        String k = key(leaderName) + "|" + formation + "|" + rowWidth + "|" + tc.rangedPositioning + "|" + String.join(",", group);
        long tick = server.method_3780();
        SlotPlan plan = SLOT_PLANS.get(k);
        // The plan is built once per server tick. Every member resolving in the same tick then
        // gets slots from the same plan and no two collide.
        if (plan == null || plan.tick() != tick) {
            // Past 64 entries the whole cache is dropped rather than evicted piecemeal.
            if (SLOT_PLANS.size() > 64) SLOT_PLANS.clear();
            plan = new SlotPlan(tick, plan(server, group, formation, rowWidth, tc.rangedPositioning, centreTaken));
            SLOT_PLANS.put(k, plan);
        }
        return plan.index().getOrDefault(key(botName), plain);
    }

    /** Compute the slot plan: rank slots by mode, then hand them to melees first and archers last. */
    private static Map<String, Integer> plan(MinecraftServer server, List<String> group, FollowFormation.Type formation,
                                             int rowWidth, TeamTactics.RangedPositioning mode, boolean centreTaken) {
        int n = group.size();
        // When the centre is taken, skip slot 0 and lay out n+1 positions.
        boolean shift = centreTaken && FollowFormation.reservesCentre(formation);

        double[] rank = new double[n];
        for (int i = 0; i < n; i++) {
            // With the centre reserved, offsets are taken for positions 1..n out of n+1. For
            // example, n = 3 uses positions 1, 2 and 3 of 4.
            double[] off = FollowFormation.localOffset(formation, shift ? i + 1 : i, shift ? n + 1 : n, rowWidth);
            rank[i] = (mode == TeamTactics.RangedPositioning.BEHIND_FRONTLINE)
                    ? off[0]                       // ascending by the first offset component
                    : -Math.hypot(off[0], off[1]); // outermost first, innermost last
        }
        Integer[] slots = new Integer[n];
        for (int i = 0; i < n; i++) slots[i] = i;
        // This sort on objects is stable, so slots with equal rank keep their index order.
        Arrays.sort(slots, (a, b) -> Double.compare(rank[a], rank[b]));

        // Melees first, then archers, each in group order — so the last-ranked slots go to the archers.
        List<String> ordered = new ArrayList<>(n);
        List<String> archers = new ArrayList<>();
        for (String g : group) {
            if (isArcher(server, g)) archers.add(g); else ordered.add(g);
        }
        ordered.addAll(archers);

        Map<String, Integer> out = new HashMap<>();
        // Keys are lowercased. Two names differing only in case collapse to one entry.
        for (int j = 0; j < n; j++) out.put(key(ordered.get(j)), slots[j]);
        return out;
    }

    /**
     * True if the bot is ranged-oriented (carries a bow/crossbow and no dedicated melee weapon), and so
     * belongs in the back row under "Ranged/Hybrid behind front line".
     */
    private static boolean isArcher(MinecraftServer server, String name) {
        class_3222 p = BotManager.resolveTrackedBotPlayer(server, name);
        if (p == null) return false;
        boolean bow = false, melee = false;
        // Only the nine hotbar slots are inspected.
        for (int i = 0; i < 9; i++) {
            class_1799 st = p.method_31548().method_5438(i);
            if (st.method_7960()) continue;
            if (st.method_31574(class_1802.field_8102) || st.method_31574(class_1802.field_8399)) bow = true;
            if (st.method_31573(class_3489.field_42611) || st.method_31573(class_3489.field_42612)
                    || st.method_31573(class_3489.field_63257)
                    || st.method_31574(class_1802.field_49814) || st.method_31574(class_1802.field_8547)) melee = true;
        }
        // Carrying any melee weapon keeps a bow user in the front ranks.
        return bow && !melee;
    }

    /**
     * Perform a {@link TeamTactics.GroupAction} on every active member at once, using existing
     * {@link BotCommands} primitives where available. Returns how many members were acted on
     * (offline/untracked members are skipped).
     */
    public static int groupAction(MinecraftServer server, String teamName, TeamTactics.GroupAction action) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) return 0;
        int n = 0;
        for (String botName : team.getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, botName);
            if (bot == null) continue; // skip offline/unloaded — can't act on what isn't there
            switch (action) {
                case JUMP -> BotCommands.jumpOnce(server, botName);
                case SWING -> McCompat.swing(bot, class_1268.field_5808);
                case WAVE -> { McCompat.swing(bot, class_1268.field_5808); BotCommands.jumpOnce(server, botName); }
                // This toggles the crouch rather than setting it, so repeating the action
                // alternates.
                case CROUCH -> bot.method_5660(!bot.method_5715());
                default -> { }
            }
            // A member counts as acted on even when the action hits the no-op default branch.
            n++;
        }
        return n;
    }
}
