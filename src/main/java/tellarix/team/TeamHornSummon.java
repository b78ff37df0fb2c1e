package tellarix.team;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.bot.ai.InvisibleSuitUp;
import tellarix.compat.McCompat;
import tellarix.i18n.VexText;

/**
 * Goat horns as team commands.
 *
 * A team can arm a horn variant (or {@link #ANY}) and optionally restrict it to one player. Blowing
 * that horn while looking at an enemy player sends the team to attack them; otherwise each blow
 * toggles the team between forming up on its leader and standing down.
 */
public final class TeamHornSummon {
    private TeamHornSummon() {}

    /** Goat horn instrument variants. */
    public static final List<String> VARIANTS =
            List.of("ponder", "sing", "seek", "feel", "admire", "call", "yearn", "dream");

    /** Wildcard: any horn variant works for the team. */
    public static final String ANY = "any";

    private static final long RESUMMON_COOLDOWN_MS = 1500L;
    private static final Map<String, Long> lastSummon = new ConcurrentHashMap<>();
    /** Team name -> the team is currently formed up (vs stood down). */
    private static final Map<String, Boolean> formedUp = new ConcurrentHashMap<>();

    /** Max distance (blocks) for looking at a player to charge. */
    private static final double CHARGE_RANGE = 64.0;

    /**
     * Lower-cases first so both strips match case-insensitively, then drops the namespace before
     * the suffix. For example " minecraft:Sing_Goat_Horn" becomes "sing". Null gives "", which
     * onUseItem treats as not a horn.
     */
    public static String normalise(String variant) {
        if (variant == null) return "";
        String v = variant.trim().toLowerCase(Locale.ROOT);
        if (v.startsWith("minecraft:")) v = v.substring("minecraft:".length());
        if (v.endsWith("_goat_horn")) v = v.substring(0, v.length() - "_goat_horn".length());
        return v;
    }

    /** True for one of the eight variants or the {@link #ANY} wildcard. */
    public static boolean isValidVariant(String variant) {
        String v = normalise(variant);
        return v.equals(ANY) || VARIANTS.contains(v);
    }

    // ---- summon trigger ----

    /**
     * A player used an item. If it is a horn armed by a team, charge or toggle that team.
     * No-op for any other item. Always returns false.
     */
    public static boolean onUseItem(class_3222 player, class_1799 stack) {
        if (player == null) return false;
        String blown = normalise(McCompat.instrumentId(stack));
        // Not a horn.
        if (blown.isEmpty()) return false;
        String who = player.method_5477().getString();

        // No early exit, so one blow can drive every team whose horn and player rules match.
        for (TeamManager.BotTeam team : TeamManager.allTeams()) {
            TeamTactics t = team.tactics;
            if (t == null || !t.hornArmed()) continue;
            // Only the designated horn player can call this team; empty = anyone.
            if (t.hornPlayer != null && !t.hornPlayer.isBlank()) {
                if (!t.hornPlayer.equalsIgnoreCase(who)) continue;
            }
            String want = normalise(t.hornType);
            if (!want.equals(ANY) && !want.equals(blown)) continue;

            long now = System.currentTimeMillis();
            // The throttle is per team, not per blower, and keyed by the lower-cased name so
            // forget() clears the same entry. The stamp is written before charge or toggle runs,
            // so a blow that ends up doing nothing still starts the window.
            String key = team.getName().toLowerCase(Locale.ROOT);
            Long prev = lastSummon.get(key);
            // A dropped blow does not refresh the stamp. With blows at 0, 1200 and 1600 ms, only
            // the first and third act.
            if (prev != null && (now - prev) < RESUMMON_COOLDOWN_MS) continue; // ignore repeated blows
            lastSummon.put(key, now);

            // Charging takes precedence over the form-up/stand-down toggle.
            class_3222 mark = lookedAt(player, team);
            // A null order (a team without bots) falls through to the toggle, which then reports a
            // count of 0 and stays quiet.
            if (mark != null) {
                String order = charge(team, mark, player.method_51469().method_8503());
                if (order != null) {
                    tell(player, VexText.literal("§6♪ §e" + team.getName()
                            + " §7heard the §e" + blown + " §7horn — §cattacking " + order + "§7."));
                    continue;
                }
            }

            Blow blow = toggle(team, who);
            if (blow.count() == 0) continue; // no assigned bots — stay quiet
            if (!blow.formedUp()) {
                tell(player, VexText.literal("§6♪ §e" + team.getName()
                        + " §7heard the §e" + blown + " §7horn — §a" + blow.count()
                        + " §7standing down."));
            } else {
                tell(player, VexText.literal("§6♪ §e" + team.getName()
                        + " §7heard the §e" + blown + " §7horn — §a" + blow.count()
                        + " §7forming up on §e" + blow.leader()
                        + " §7(§b" + t.hornFormation.name().toLowerCase(Locale.ROOT) + "§7)."));
            }
        }
        return false;
    }

    /**
     * The player the blower is looking at — within {@link #CHARGE_RANGE}, inside a narrow cone of
     * the view ray and in line of sight, nearest the ray when several qualify. null if none, or
     * only players on the team's own side.
     */
    private static class_3222 lookedAt(class_3222 blower, TeamManager.BotTeam team) {
        class_243 eye = blower.method_33571();
        class_243 dir = blower.method_5828(1.0f);
        class_3222 best = null;
        double bestAngle = Double.MAX_VALUE;
        for (class_3222 p : blower.method_51469().method_8503().method_3760().method_14571()) {
            if (p == blower || p.method_51469() != blower.method_51469()
                    || !p.method_5805() || p.method_7325()) continue;
            class_243 to = p.method_73189().method_1031(0.0, p.method_17682() * 0.5, 0.0).method_1020(eye);
            double dist = to.method_1033();
            // Players closer than one block never qualify.
            if (dist > CHARGE_RANGE || dist < 1.0) continue;
            // The dot product is clamped to [-1, 1] because rounding can push it just outside, and
            // acos would then return NaN.
            double angle = Math.toDegrees(Math.acos(Math.max(-1.0,
                    Math.min(1.0, to.method_1029().method_1026(dir)))));
            // At least 4 degrees; up close, wide enough to cover 0.9 blocks around the body's middle.
            double allow = Math.max(4.0, Math.toDegrees(Math.atan(0.9 / dist)));
            // A strict comparison keeps the first player found on a tie. The side check comes last
            // and does not update bestAngle, so an ally near the ray never hides an enemy behind
            // it.
            if (angle > allow || angle >= bestAngle) continue;
            if (!blower.method_6057(p)) continue;   // must be in line of sight too
            if (onSide(team, p.method_5820())) continue; // never aim at your own side
            best = p;
            bestAngle = angle;
        }
        return best;
    }

    /** Is this player on the team's own side (the team itself or one of its allies)? */
    private static boolean onSide(TeamManager.BotTeam team, String name) {
        TeamManager.BotTeam other = TeamManager.getTeamForMember(name);
        if (other == null) return false;
        if (other.getName().equalsIgnoreCase(team.getName())) return true;
        for (String a : team.getAllies()) {
            if (a.equalsIgnoreCase(other.getName())) return true;
        }
        return false;
    }

    /**
     * Charge the team at {@code mark}: target the mark's team, or the mark alone if it has none,
     * break any formation and call the bots to arms. Returns what was ordered, or null for a team
     * without bots.
     */
    private static String charge(TeamManager.BotTeam team, class_3222 mark, MinecraftServer server) {
        // Returning here leaves the team's targets unchanged.
        if (team.getBotNames().isEmpty()) return null;
        String markName = mark.method_5820();
        TeamManager.BotTeam markTeam = TeamManager.getTeamForMember(markName);
        String order;
        if (markTeam != null) {
            TeamManager.setTargetTeams(team.getName(), List.of(markTeam.getName()));
            order = "team §e" + markTeam.getName();
        } else {
            TeamManager.setTargets(team.getName(), List.of(markName));
            order = "§e" + markName;
        }
        // Chargers leave any formation.
        if (isFormedUp(team.getName())) {
            dismiss(team);
        } else {
            for (String botName : team.getBotNames()) BotManager.clearFollowTarget(botName);
        }
        // Without a server the targets are still set, but bots are not called to arms, sides are
        // not rebalanced and nothing is saved.
        if (server != null) {
            for (String botName : team.getBotNames()) {
                class_3222 bot = BotManager.resolveTrackedBotPlayer(server, botName);
                if (bot != null) InvisibleSuitUp.callToArms(bot);
            }
            TeamTargetBalancer.rebalance(server, team.getName());
            SettingsPersistence.save(server);
        }
        return order;
    }

    private static void tell(class_3222 player, class_2561 msg) {
        if (!BotSettings.silentCommands) player.method_64398(msg);
    }

    /** Result of a horn blow once the toggle resolves. */
    public record Blow(boolean formedUp, int count, String leader) {}

    /**
     * The horn toggle. Blow once → the team forms up on its leader.
     * Blow again → the team stands down.
     * Returns the resulting state for the feedback line.
     */
    public static Blow toggle(TeamManager.BotTeam team, String blower) {
        if (team == null) return new Blow(false, 0, blower);
        TeamTactics t = team.tactics;
        String key = team.getName().toLowerCase(Locale.ROOT);

        // Formed up: stand down. Otherwise form up; the state only flips when some bot followed.
        if (Boolean.TRUE.equals(formedUp.get(key))) {
            // The stand-down count is every bot, while a form-up count leaves out the leader.
            return new Blow(false, dismiss(team), leaderFor(team, blower));
        }
        String leader = leaderFor(team, blower);
        FollowFormation.Type shape = t == null ? FollowFormation.Type.LINE : t.hornFormation;
        int size = t == null ? 0 : t.formationSize;
        int n = summon(team, leader, shape, size);
        // With no followers (for example the only bot is the leader), the flag stays false so the
        // next blow tries to form up again.
        if (n > 0) formedUp.put(key, true);
        return new Blow(true, n, leader);
    }

    /**
     * Leader priority: the designated horn player, then the boss, then whoever blew.
     */
    private static String leaderFor(TeamManager.BotTeam team, String blower) {
        TeamTactics t = team.tactics;
        if (t != null) {
            if (t.hornPlayer != null && !t.hornPlayer.isBlank()) return t.hornPlayer;
            if (t.hasBoss()) return t.boss;
        }
        return blower;
    }

    /** Release the team's formation. Returns the bot count. */
    public static int dismiss(TeamManager.BotTeam team) {
        if (team == null) return 0;
        int n = 0;
        for (String botName : team.getBotNames()) {
            BotManager.clearFollowTarget(botName);
            n++;
        }
        // The flag is written even for a team with no bots.
        formedUp.put(team.getName().toLowerCase(Locale.ROOT), false);
        TeamFormationOrders.standDown(team.getName());
        return n;
    }

    /**
     * Record that the team was stood down by other means, so the next horn blow forms it up
     * instead of standing it down again.
     */
    public static void markStoodDown(String teamName) {
        if (teamName == null) return;
        formedUp.put(teamName.toLowerCase(Locale.ROOT), false);
        TeamFormationOrders.standDown(teamName);
    }

    /** Is the team currently formed up (blow the horn again to stand down)? */
    public static boolean isFormedUp(String teamName) {
        return teamName != null && Boolean.TRUE.equals(formedUp.get(teamName.toLowerCase(Locale.ROOT)));
    }

    /**
     * Record that the team was formed up by other means, so the next horn blow stands it down
     * instead of re-rallying it.
     */
    public static void markFormedUp(String teamName) {
        if (teamName == null) return;
        formedUp.put(teamName.toLowerCase(Locale.ROOT), true);
        TeamFormationOrders.resume(teamName);
    }

    /**
     * Call every team bot to arms and have all but the leader follow the leader in formation.
     * Returns how many bots now follow.
     */
    public static int summon(TeamManager.BotTeam team, String leader, FollowFormation.Type formation, int rowWidth) {
        if (team == null || leader == null) return 0;
        FollowFormation.Type f = formation == null ? FollowFormation.Type.LINE : formation;
        // Orders resume before any bot is given a follow target.
        TeamFormationOrders.resume(team.getName());
        int n = 0;
        MinecraftServer server = TellaRix.SERVER;
        for (String botName : team.getBotNames()) {
            if (server != null) {
                class_3222 bot = BotManager.resolveTrackedBotPlayer(server, botName);
                if (bot != null) InvisibleSuitUp.callToArms(bot);
            }
            // The leader is still called to arms above; only the follow order skips it. A team of
            // five that includes the leader returns 4.
            if (botName.equalsIgnoreCase(leader)) continue;  // the leader doesn't follow itself
            BotManager.setFollowTarget(botName, leader, f, rowWidth);
            n++;
        }
        return n;
    }

    /** Horn suggestions: the wildcard plus the eight variants. */
    public static String[] hornSuggestions() {
        // Nine slots, with the wildcard first.
        String[] out = new String[VARIANTS.size() + 1];
        out[0] = ANY;
        for (int i = 0; i < VARIANTS.size(); i++) out[i + 1] = VARIANTS.get(i);
        return out;
    }

    /** Forget a team's throttle and formation state. */
    public static void forget(String teamName) {
        if (teamName == null) return;
        String key = teamName.toLowerCase(Locale.ROOT);
        lastSummon.remove(key);
        // After forget, the next blow is not throttled and forms the team up.
        formedUp.remove(key);
    }
}
