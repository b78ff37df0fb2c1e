package tellarix.march;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;

/**
 * Encirclement: a team surrounds a target player on a ring.
 *
 * <p>Members are placed on a circle around the target, spaced evenly in
 * bearing, and walk to their stations as the target moves. The team holds
 * until the target comes within the engage distance of a settled member, or
 * the target hits a member; either trigger turns every non-allied member on
 * the target and ends the surround.</p>
 *
 * <p>State is keyed by team name; one ring per team.</p>
 */
public final class TeamSurround {

    public static final double DEFAULT_RADIUS = 8.0;
    public static final double MIN_RADIUS = 4.0;
    public static final double MAX_RADIUS = 32.0;
    /** Default distance from a settled member at which the target springs the trap. */
    public static final double DEFAULT_ENGAGE = 4.0;

    /** Distance to the precise station that counts as "on the ring". */
    private static final double SLOT_ARRIVE = 1.2;

    /** Hit recency that springs the trap: the target struck a ring member within the last second. */
    private static final int HIT_TICKS = 20;

    /** Largest arc step toward the station per goal, so bots walk around the ring instead of across it. */
    private static final double ARC_STEP = Math.toRadians(40.0);

    public static final class Surround {
        public final String teamName;
        public final String target;
        public final double radius;
        public final double engageDist;
        /** Bot names in angular order around the ring. */
        final List<String> ring = new ArrayList<>();
        double baseAngle; // bearing of ring[0] from the target when placed
        boolean placed; // baseAngle/ring computed

        /** Lowercase names of members that have reached their station. */
        final Set<String> settled = new HashSet<>();
        /** Server tick of this surround's last trigger scan (-1 none). */
        int checkedTick = -1;

        Surround(String teamName, String target, double radius, double engageDist) {
            this.teamName = teamName;
            this.target = target;
            this.radius = radius;
            this.engageDist = engageDist;
        }
    }

    private static final Map<String, Surround> BY_TEAM = new ConcurrentHashMap<>();

    private TeamSurround() {
    }

    private static String key(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** Begin encircling {@code targetName} with {@code teamName}. */
    public static Surround start(String teamName, String targetName, double radius, double engageDist) {
        Surround s = new Surround(teamName, targetName, radius, engageDist);
        BY_TEAM.put(key(teamName), s);
        return s;
    }

    /** Stop encircling for {@code teamName}. */
    public static Surround stop(String teamName) {
        return BY_TEAM.remove(key(teamName));
    }

    /** The active surround for {@code teamName}, if any. */
    public static Surround get(String teamName) {
        return BY_TEAM.get(key(teamName));
    }

    /** The surround governing {@code botName}'s team, or null. */
    private static Surround forBot(String botName) {
        if (BY_TEAM.isEmpty()) return null;
        TeamManager.BotTeam t = TeamManager.getTeamForBot(botName);
        return t == null ? null : BY_TEAM.get(key(t.getName()));
    }

    /**
     * Drive this bot toward its station (or fire the engage trigger) this tick.
     * Returns true when surround owns this bot's movement.
     *
     * @param chase receives the position the bot should aim at this tick.
     */
    public static boolean tick(class_3222 bot, MinecraftServer server, Consumer<class_243> chase) {
        if (BY_TEAM.isEmpty()) return false;
        String name = bot.method_5477().getString();
        Surround s = forBot(name);
        if (s == null) return false;

        // Only an exact-name lookup is used here; there is no case-insensitive fallback.
        class_3222 target = server.method_3760().method_14566(s.target);
        if (target == null || !target.method_5805() || target.method_7325()) {
            // Target is gone — ring dissolves.
            BY_TEAM.remove(key(s.teamName));
            announce(server, "[TellaRix] Team §e" + s.teamName + "§r stopped surrounding §e"
                    + s.target + "§r — they're gone.");
            return false;
        }
        // A bot in another world does nothing this tick, but the surround is kept.
        if (target.method_51469() != bot.method_51469()) return false;

        // Build the ring from currently-alive members, in angular order.
        List<class_3222> ring = liveRing(server, s, target);
        if (ring.isEmpty()) return false;
        // Placement reruns whenever this bot's name is missing from the ring list. The comparison
        // is case-sensitive, and rerunning resets both the angular order and the base angle.
        // Settled names are kept.
        if (!s.placed || !s.ring.contains(name)) place(s, ring, target);

        // Trigger check, once per server tick for the whole team.
        int now = server.method_3780();
        // Every ring member calls tick, but the trigger scan runs only for the first one each
        // server tick.
        if (s.checkedTick != now) {
            s.checkedTick = now;
            for (class_3222 m : ring) {
                // Only a member that has reached its station counts for the proximity trigger.
                boolean close = s.settled.contains(m.method_5477().getString().toLowerCase(Locale.ROOT))
                        && m.method_5739(target) <= s.engageDist;
                boolean hit = m.method_6065() == target
                        && m.field_6012 - m.method_6117() <= HIT_TICKS;
                if (close || hit) {
                    engage(server, s, ring, target, close ? "came too close" : "attacked");
                    // engage has already removed the surround, so later members this tick find
                    // none and fall through to their attack target.
                    return false;
                }
            }
        }

        // A bot recently hurt by someone other than the target is left to deal with it.
        class_1309 hurtBy = bot.method_6065();
        // A bot recently hit by a different living attacker gives up ring movement until the
        // HIT_TICKS window passes.
        if (hurtBy != null && hurtBy != target && hurtBy.method_5805()
                && bot.field_6012 - bot.method_6117() <= HIT_TICKS) {
            return false;
        }

        // Stations are spaced over live members only, so a fallen bot leaves no gap.
        int i = 0, n = 0, mine = -1;
        for (String m : s.ring) {
            if (ring.stream().noneMatch(p -> p.method_5477().getString().equalsIgnoreCase(m))) continue;
            if (m.equalsIgnoreCase(name)) mine = i;
            i++;
            n++;
        }
        if (mine < 0 || n == 0) return false;
        double a = s.baseAngle + (2 * Math.PI * mine) / n;
        class_243 spot = onRing(target, a, s.radius);

        double dx = spot.field_1352 - bot.method_23317();
        double dz = spot.field_1350 - bot.method_23321();
        double away = Math.sqrt(dx * dx + dz * dz);
        if (away > SLOT_ARRIVE) {
            // Walk along the ring in steps of at most ARC_STEP rather than straight to the station.
            double cur = Math.atan2(bot.method_23321() - target.method_23321(),
                    bot.method_23317() - target.method_23317());
            // The difference is wrapped into (-π, π] so the bot goes the shorter way round. With a
            // station at 170° and the bot at -170°, diff is -20°, not 340°.
            double diff = Math.atan2(Math.sin(a - cur), Math.cos(a - cur));
            class_243 go = Math.abs(diff) > ARC_STEP
                    ? onRing(target, cur + Math.copySign(ARC_STEP, diff), s.radius)
                    : spot;
            // Sprints only while more than 4 blocks from the station.
            bot.method_5728(away > 4.0);
            chase.accept(go);
        } else {
            // arrived: hold and watch the target
            s.settled.add(name.toLowerCase(Locale.ROOT));
            BotCommands.stopMoving(server, name);
            bot.method_5728(false);
            face(bot, target);
        }
        return true;
    }

    /** Point on the ring around the target at the given angle. */
    private static class_243 onRing(class_3222 target, double angle, double radius) {
        return new class_243(target.method_23317() + Math.cos(angle) * radius,
                target.method_23318(),
                target.method_23321() + Math.sin(angle) * radius);
    }

    /** Live team members who can join the ring (in the target's world). */
    private static List<class_3222> liveRing(MinecraftServer server, Surround s, class_3222 target) {
        TeamManager.BotTeam team = TeamManager.get(s.teamName);
        List<class_3222> out = new ArrayList<>();
        if (team == null) return out;
        for (String b : team.getBotNames()) {
            class_3222 p = server.method_3760().method_14566(b);
            if (p != null && p.method_5805() && p.method_51469() == target.method_51469()) {
                out.add(p);
            }
        }
        return out;
    }

    /** Sort the members by bearing from the target and record the base angle of index 0. */
    private static void place(Surround s, List<class_3222> ring, class_3222 target) {
        List<class_3222> sorted = new ArrayList<>(ring);
        // Bearings run in (-π, π], so members are ordered counter-clockwise from -X when seen with
        // +Z as the second axis.
        sorted.sort(Comparator.comparingDouble(p -> bearing(p, target)));
        s.ring.clear();
        for (class_3222 p : sorted) s.ring.add(p.method_5477().getString());
        // Member 0 keeps its current bearing as its station, and the others are spaced from there.
        s.baseAngle = sorted.isEmpty() ? 0 : bearing(sorted.get(0), target);
        s.placed = true;
    }

    private static double bearing(class_3222 p, class_3222 target) {
        return Math.atan2(p.method_23321() - target.method_23321(), p.method_23317() - target.method_23317());
    }

    /** The trap sprang: turn every non-allied member on the target. */
    private static void engage(MinecraftServer server, Surround s, List<class_3222> ring,
                               class_3222 target, String why) {
        BY_TEAM.remove(key(s.teamName));
        String t = target.method_5477().getString();
        for (class_3222 m : ring) {
            String b = m.method_5477().getString();
            if (TeamManager.isAlliedWithBot(b, t)) continue; // never turn a bot on its ally
            BotManager.setAttackTarget(b, t);
        }
        announce(server, "[TellaRix] §e" + t + "§r " + why + " — team §e" + s.teamName
                + "§r closes in.");
    }

    /** Face the target from a settled station. */
    private static void face(class_3222 bot, class_3222 target) {
        double dx = target.method_23317() - bot.method_23317();
        double dz = target.method_23321() - bot.method_23321();
        double dy = target.method_23320() - bot.method_23320();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Pitch is negative when the target's method_23320 height is above the bot's.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        bot.method_36456(yaw);
        bot.method_36457(pitch);
        bot.field_6241 = yaw;
    }

    private static void announce(MinecraftServer server, String msg) {
        server.method_3760().method_43514(VexText.literal(msg), false);
    }
}
