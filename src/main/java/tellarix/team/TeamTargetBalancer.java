package tellarix.team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;

/**
 * Splits a team's bots across its current targets, one side per target player.
 *
 * Sides are first evened out by bot count, then by combat power through swaps between the
 * strongest and weakest side. Bots still pinned to a current target keep it, and swaps skip bots
 * moved within {@link #MOVE_COOLDOWN_MS}.
 *
 * The pins live in the team's per-bot target assignments.
 */
public final class TeamTargetBalancer {
    private TeamTargetBalancer() {}

    /** Swaps skip bots the balancer moved within this time. */
    private static final long MOVE_COOLDOWN_MS = 10_000L;

    /** Minimum relative power gap between two sides before a swap or a weaker-side placement. */
    private static final double GEAR_GAP = 0.15;

    /** Cap on power swaps per pass. */
    private static final int MAX_SWAPS_PER_PASS = 2;

    /** Weight of travel distance in move and swap scores, per block. */
    private static final double TRAVEL_WEIGHT = 0.05;

    /** bot name (lowercased) -> last time the balancer moved it. */
    private static final Map<String, Long> LAST_MOVED = new HashMap<>();

    /** Rebalance every team. */
    public static synchronized void rebalanceAll(MinecraftServer server) {
        for (TeamManager.BotTeam team : TeamManager.allTeams()) rebalance(server, team.getName());
    }

    /**
     * Rebalances every team in SPECIFIC or SPECIFIC_TEAMS mode, and any other team that still has
     * per-bot assignments (so they get cleared).
     */
    public static synchronized void tick(MinecraftServer server) {
        for (TeamManager.BotTeam team : TeamManager.allTeams()) {
            boolean splits = team.getMode() == TeamManager.TargetMode.SPECIFIC
                    || team.getMode() == TeamManager.TargetMode.SPECIFIC_TEAMS;
            // Non-splitting teams are visited only while they still hold assignments, so rebalance
            // can clear them.
            if (!splits && team.getBotTargetAssignments().isEmpty()) continue;
            rebalance(server, team.getName());
        }
    }

    /**
     * Re-pin each live bot of the team to one of the team's current targets. Teams with fewer
     * than two targets or bots to split are cleared so every bot uses the mode target again.
     */
    public static synchronized void rebalance(MinecraftServer server, String teamName) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) return;

        // Live bots; only the dimension holding most of them is split.
        List<class_3222> live = new ArrayList<>();
        for (String botName : team.getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, botName);
            if (bot == null || !bot.method_5805() || bot.method_7325()) continue;
            live.add(bot);
        }
        if (live.isEmpty()) {
            team.clearTargetAssignments();
            return;
        }
        Map<class_1937, Integer> perLevel = new HashMap<>();
        for (class_3222 b : live) perLevel.merge(b.method_51469(), 1, Integer::sum);
        // The level with the most live bots wins. On a tie the pick follows HashMap iteration
        // order.
        class_1937 home = Collections.max(perLevel.entrySet(), Map.Entry.comparingByValue()).getKey();

        // Only targets in that dimension count.
        List<class_3222> targetPlayers = new ArrayList<>();
        for (class_3222 t : resolveTargetPlayers(server, team)) {
            if (t.method_51469() == home) targetPlayers.add(t);
        }
        if (targetPlayers.size() < 2) {
            // A split needs at least two targets.
            team.clearTargetAssignments();
            return;
        }

        List<String> targets = new ArrayList<>();
        for (class_3222 t : targetPlayers) targets.add(t.method_5477().getString());

        List<ScoredBot> bots = new ArrayList<>();
        for (class_3222 b : live) {
            if (b.method_51469() != home) continue;
            double[] d = new double[targetPlayers.size()];
            for (int i = 0; i < d.length; i++) d[i] = b.method_5739(targetPlayers.get(i));
            bots.add(new ScoredBot(b.method_5820(), BotCombatScoring.score(b), d));
        }
        if (bots.size() < 2) {
            team.clearTargetAssignments();
            return;
        }

        int n = targets.size();
        Map<String, Integer> sideOf = new HashMap<>();
        Map<String, String> old = team.getBotTargetAssignments();

        // Bots still pinned to a current target keep their pin.
        List<ScoredBot> unplaced = new ArrayList<>();
        for (ScoredBot sb : bots) {
            // A pin survives only if it still names a current target, compared case-insensitively.
            // Pins to targets that left or changed level are dropped, and that bot is seated again
            // below.
            int side = indexOfTarget(targets, pinOf(old, sb.name));
            if (side >= 0) {
                sideOf.put(sb.name, side);
            } else {
                unplaced.add(sb);
            }
        }
        int[] count = new int[n];
        double[] power = new double[n];
        for (ScoredBot sb : bots) {
            Integer s = sideOf.get(sb.name);
            if (s != null) {
                count[s]++;
                power[s] += sb.power;
            }
        }
        // Seat the remaining bots, strongest first.
        unplaced.sort((first, second) -> Double.compare(second.power, first.power));
        for (ScoredBot sb : unplaced) {
            int s = placeSide(sb, count, power);
            sideOf.put(sb.name, s);
            count[s]++;
            power[s] += sb.power;
        }

        long now = System.currentTimeMillis();

        // Pass 1 — even out COUNTS: while the largest side has 2+ more bots than the smallest,
        // move one bot across, picking the one whose power is nearest half the power gap, with a
        // small preference for bots near the smaller side's target. Ignores the cooldown.
        for (int guard = 0; guard < bots.size(); guard++) {
            int big = 0;
            int small = 0;
            for (int i = 1; i < n; i++) {
                if (count[i] > count[big]) big = i;
                if (count[i] < count[small]) small = i;
            }
            // Counts 4 and 1 trigger a move; 3 and 2 stop.
            if (count[big] - count[small] <= 1) break;
            // Powers 30 and 10 give want 10. Moving a 10-power bot leaves 20 against 20.
            double want = (power[big] - power[small]) / 2.0; // halves the power gap
            ScoredBot pick = null;
            double pickScore = Double.MAX_VALUE;
            for (ScoredBot sb : bots) {
                // Every bot has a side by now (pinned or seated), so unboxing here cannot hit
                // null.
                if (sideOf.get(sb.name) != big) continue;
                // At 0.05 per block, a bot 20 blocks from the smaller side's target adds 1.0 to
                // its score.
                double score = Math.abs(sb.power - want) + TRAVEL_WEIGHT * sb.dist[small];
                if (score < pickScore) {
                    pickScore = score;
                    pick = sb;
                }
            }
            if (pick == null) break;
            sideOf.put(pick.name, small);
            count[big]--;
            count[small]++;
            power[big] -= pick.power;
            power[small] += pick.power;
            // Pass 1 ignores the cooldown but still stamps the move, so pass 2 will not swap this
            // bot back.
            LAST_MOVED.put(pick.name.toLowerCase(Locale.ROOT), now);
        }

        // Pass 2 — even out POWER by swapping bots between the strongest and weakest side,
        // keeping side sizes. A swap fires only when it brings the gap below 75% of what it was,
        // scored by the new gap plus a travel term, skipping recently moved bots, and at most
        // MAX_SWAPS_PER_PASS times.
        for (int swaps = 0; swaps < MAX_SWAPS_PER_PASS; swaps++) {
            int strong = 0;
            int weak = 0;
            for (int i = 1; i < n; i++) {
                if (power[i] > power[strong]) strong = i;
                if (power[i] < power[weak]) weak = i;
            }
            double gap = power[strong] - power[weak];
            double avg = 0;
            for (double p : power) avg += p;
            avg /= n;
            // Equal powers, zero total power, or a gap under 15% of the average all stop the
            // swaps. With an average of 20, the gap must reach 3.
            if (strong == weak || avg <= 0 || gap < GEAR_GAP * avg) break;

            ScoredBot bestA = null;          // the stronger bot, now on `strong`
            ScoredBot bestB = null;          // the weaker bot, now on `weak`
            // Because this starts at the current gap, the chosen swap's score must also beat the
            // gap itself.
            double bestGap = gap;
            for (ScoredBot a : bots) {
                if (sideOf.get(a.name) != strong || recentlyMoved(a.name, now)) continue;
                for (ScoredBot b : bots) {
                    if (sideOf.get(b.name) != weak || recentlyMoved(b.name, now)) continue;
                    double d = a.power - b.power;
                    if (d <= 0) continue;
                    // Swapping bots whose powers differ by d moves d each way, so the gap shrinks
                    // by 2d. With a gap of 10, d = 3 gives 4 and d = 6 gives 2; both pass the 7.5
                    // bar.
                    double newGap = Math.abs(gap - 2.0 * d);
                    // This is extra distance compared with staying put. A negative value is
                    // clamped to 0, so shorter routes never lower the score.
                    double travel = a.dist[weak] + b.dist[strong] - (a.dist[strong] + b.dist[weak]);
                    double score = newGap + TRAVEL_WEIGHT * Math.max(0, travel);
                    if (newGap < gap * 0.75 && score < bestGap) {
                        bestGap = score;
                        bestA = a;
                        bestB = b;
                    }
                }
            }
            if (bestA == null) break;
            sideOf.put(bestA.name, weak);
            sideOf.put(bestB.name, strong);
            power[strong] += bestB.power - bestA.power;
            power[weak] += bestA.power - bestB.power;
            LAST_MOVED.put(bestA.name.toLowerCase(Locale.ROOT), now);
            LAST_MOVED.put(bestB.name.toLowerCase(Locale.ROOT), now);
        }

        // Every assignment is rewritten, so bots outside the home level lose their pins.
        team.clearTargetAssignments();
        for (ScoredBot sb : bots) team.setTargetAssignment(sb.name, targets.get(sideOf.get(sb.name)));

        // Pruning happens only above 4096 entries and removes only stamps already past the
        // cooldown, which recentlyMoved ignores anyway.
        if (LAST_MOVED.size() > 4096) LAST_MOVED.values().removeIf(last -> now - last > MOVE_COOLDOWN_MS);
    }

    /**
     * True when the team splits its bots across two or more targets and {@code playerName} is one
     * of them.
     */
    public static synchronized boolean isSplitTarget(MinecraftServer server, TeamManager.BotTeam team,
                                                     String playerName) {
        if (team == null || playerName == null) return false;
        if (team.getMode() == TeamManager.TargetMode.SPECIFIC_TEAMS) {
            return isSplitTeamTarget(server, team, playerName);
        }
        List<String> targets = resolveTargets(server, team);
        // These targets are counted across every level, not only the bots' home level.
        return targets.size() >= 2 && indexOfTarget(targets, playerName) >= 0;
    }

    /**
     * SPECIFIC_TEAMS variant: true when the named player and at least one other live player are
     * on targeted, non-allied teams. Once two eligible players are counted, only the named player
     * is still checked.
     */
    private static boolean isSplitTeamTarget(MinecraftServer server, TeamManager.BotTeam team,
                                             String playerName) {
        Set<String> wanted = new HashSet<>();
        for (String t : team.getTargetTeamNames()) wanted.add(t.toLowerCase(Locale.ROOT));
        Set<String> allies = new HashSet<>();
        for (String a : team.getAllies()) allies.add(a.toLowerCase(Locale.ROOT));

        // The cache helps only when consecutive players share a team.
        TeamManager.BotTeam lastTeam = null; // team of the previous checked player, to reuse its result
        boolean lastWanted = false;
        int count = 0;
        boolean named = false;
        for (class_3222 p : server.method_3760().method_14571()) {
            boolean nameHit = !named && p.method_5820().equalsIgnoreCase(playerName);
            // Once two players are counted, only the named player can still change the answer.
            if (count >= 2 && !nameHit) continue;
            TeamManager.BotTeam theirs = TeamManager.getTeamForMember(p.method_5820());
            // Reference equality: the team's own members are never targets.
            if (theirs == null || theirs == team) continue;
            if (theirs != lastTeam) {
                String key = theirs.getName().toLowerCase(Locale.ROOT);
                lastWanted = wanted.contains(key) && !allies.contains(key);
                lastTeam = theirs;
            }
            if (!lastWanted || !p.method_5805() || p.method_7325()
                    || (team.ignoreCreative && p.method_68878())) continue;
            count++;
            if (nameHit) named = true;
            if (named && count >= 2) return true; // the named player plus one more
        }
        return false;
    }

    private static List<String> resolveTargets(MinecraftServer server, TeamManager.BotTeam team) {
        List<String> out = new ArrayList<>();
        for (class_3222 p : resolveTargetPlayers(server, team)) out.add(p.method_5477().getString());
        return out;
    }

    /**
     * Resolve the players a team should split its bots across, sorted by name.
     *
     * SPECIFIC is the team's named entries. SPECIFIC_TEAMS is every online player on a targeted
     * team that is not the team itself or an ally. Dead and spectating players are skipped, and
     * creative ones too when the team sets ignoreCreative.
     */
    private static List<class_3222> resolveTargetPlayers(MinecraftServer server, TeamManager.BotTeam team) {
        List<class_3222> out = new ArrayList<>();
        if (team.getMode() == TeamManager.TargetMode.SPECIFIC) {
            // A non-bot player of that name first, otherwise a tracked bot.
            for (String name : team.getTargetNames()) {
                class_3222 p = BotManager.resolveNonBotPlayerByName(server, name);
                if (p == null) p = BotManager.resolveTrackedBotPlayer(server, name);
                addIfLive(out, p, team.ignoreCreative);
            }
        } else if (team.getMode() == TeamManager.TargetMode.SPECIFIC_TEAMS) {
            Set<String> wanted = new HashSet<>();
            for (String t : team.getTargetTeamNames()) wanted.add(t.toLowerCase(Locale.ROOT));
            Set<String> allies = new HashSet<>();
            for (String a : team.getAllies()) allies.add(a.toLowerCase(Locale.ROOT));
            for (class_3222 p : server.method_3760().method_14571()) {
                TeamManager.BotTeam theirs = TeamManager.getTeamForMember(p.method_5820());
                if (theirs == null || theirs == team) continue; // never split targets onto own side
                String key = theirs.getName().toLowerCase(Locale.ROOT);
                if (!wanted.contains(key) || allies.contains(key)) continue;
                addIfLive(out, p, team.ignoreCreative);
            }
        }
        // Sorting by name fixes side order between passes, so ties in placement and swaps always
        // go to the same, lower index.
        out.sort(Comparator.comparing(p -> p.method_5477().getString()));
        return out;
    }

    private static void addIfLive(List<class_3222> out, class_3222 p, boolean ignoreCreative) {
        if (p == null || !p.method_5805() || p.method_7325()) return;
        if (ignoreCreative && p.method_68878()) return;
        // This skips a player listed twice, or one reached through two names.
        if (!out.contains(p)) out.add(p);
    }

    private static int indexOfTarget(List<String> targets, String pinned) {
        if (pinned == null) return -1;
        for (int i = 0; i < targets.size(); i++) {
            if (targets.get(i).equalsIgnoreCase(pinned)) return i;
        }
        return -1;
    }

    /** A bot reduced to the numbers the planner needs: its name, power score, and per-side distance. */
    private record ScoredBot(String name, double power, double[] dist) {}

    /**
     * A new bot's side: among the sides with the fewest bots, the nearest one — unless it has
     * more than GEAR_GAP of the average power (at least 1) over the weakest of them, then the
     * weakest.
     */
    private static int placeSide(ScoredBot sb, int[] count, double[] power) {
        // For example, counts [1,1,2] and powers [10,25,30] give an average of about 21.7 and a
        // threshold of 3.25. If side 1 is nearest, the 15 gap to side 0 sends the bot to side 0.
        // With zero total power the threshold is 0.15.
        int min = Integer.MAX_VALUE;
        for (int c : count) min = Math.min(min, c);
        int nearest = -1;
        int weakest = -1;
        double avg = 0;
        for (double p : power) avg += p;
        avg /= power.length;
        for (int i = 0; i < count.length; i++) {
            if (count[i] != min) continue;
            if (nearest < 0 || sb.dist[i] < sb.dist[nearest]) nearest = i;
            // The 1e-6 margin keeps the earlier index when powers are nearly equal.
            if (weakest < 0 || power[i] < power[weakest] - 1e-6) weakest = i;
        }
        return power[nearest] - power[weakest] > GEAR_GAP * Math.max(avg, 1)
                ? weakest : nearest;
    }

    private static boolean recentlyMoved(String botName, long now) {
        Long t = LAST_MOVED.get(botName.toLowerCase(Locale.ROOT));
        return t != null && now - t < MOVE_COOLDOWN_MS;
    }

    /**
     * This is a linear, case-insensitive scan that skips null keys.
     */
    private static String pinOf(Map<String, String> assignments, String botName) {
        for (Map.Entry<String, String> e : assignments.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(botName)) return e.getValue();
        }
        return null;
    }
}
