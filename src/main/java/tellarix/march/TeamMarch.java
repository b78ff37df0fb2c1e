package tellarix.march;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;

/**
 * Walks a whole <b>team</b> (or a single bot) to one destination as a unit.
 *
 * <p>The destination is a fixed point or a live player that may move. Each
 * member gets a {@link FollowFormation} slot; while marching the slots are
 * laid out around an anchor ahead of the pack, and centred formations form
 * up around the destination itself. Arrival is judged on the team as a whole.
 * Each marcher may own a {@link MarchTunneler} that digs or climbs toward the
 * destination when mining is enabled.</p>
 */
public final class TeamMarch {

    /** How far ahead of the deepest slot the chase anchor sits. */
    private static final double FORWARD_PULL = 6.0;

    /** Lower bound of the arrival radius. */
    private static final double SOLO_ARRIVE = 1.6;

    /**
     * Within this distance of the destination, a non-centred formation's
     * slots are pulled in toward the destination in proportion to how close
     * the team is.
     */
    private static final double FORM_COLLAPSE_DIST = 10.0;

    /** Upper bound of the arrival radius. */
    private static final double ARRIVE_TEAM = 4.0;

    /**
     * Height above a fixed-point destination beyond which a bot or the pack
     * does not count as arrived.
     */
    private static final double VERTICAL_ARRIVE = 2.0;

    /** Distance from the destination beyond which marchers sprint. */
    private static final double WALK_IN_DIST = 6.0;

    /** Where the team is marching to: a fixed point, or a live player that may move. */
    public record Destination(class_243 pos, String playerName) {
        public static Destination at(class_243 pos) {
            return new Destination(pos, null);
        }

        public static Destination following(String playerName) {
            return new Destination(null, playerName);
        }

        public boolean isPlayer() {
            return playerName != null;
        }
    }

    /** What a team does once it has arrived. */
    public record Arrival(Arrival.Kind kind, String target) {
        public enum Kind {
            /** Stay at the destination. */
            HOLD,
            /** Attack the target on arrival. */
            ATTACK
        }

        public static Arrival hold() {
            return new Arrival(Arrival.Kind.HOLD, null);
        }

        public static Arrival attack(String target) {
            return new Arrival(Arrival.Kind.ATTACK, target);
        }
    }

    /** One active march. */
    public static final class March {
        public final String teamName;
        public final Destination destination;
        public final String dimension;
        public final FollowFormation.Type formation;
        public final int rowWidth;
        /** Marchers' names, sorted case-insensitively; a bot's index is its slot. */
        public final List<String> order;
        public final Arrival arrival;

        /** Set once the team has reassembled at the destination. */
        public boolean arrived = false;

        /** Depth of the deepest slot, cached on first use ({@code NaN} = unknown). */
        private double deepest = Double.NaN;

        /** Lowercase name -> slot, built on first use. */
        private Map<String, Integer> slotIndex;
        /** Whether every name in the order is ASCII, so the map lookup is exact. */
        private boolean slotIndexAscii;

        /** Server tick the cached {@link TeamView} was built for. */
        private int viewTick = Integer.MIN_VALUE;
        private TeamView view;

        March(String teamName, Destination destination, String dimension,
              FollowFormation.Type formation, int rowWidth, List<String> order, Arrival arrival) {
            this.arrival = arrival;
            this.teamName = teamName;
            this.destination = destination;
            this.dimension = dimension;
            this.formation = formation;
            this.rowWidth = rowWidth;
            this.order = order;
        }
    }

    /** teamName (lowercase) -> march. */
    private static final Map<String, March> MARCHES = new HashMap<>();

    /** botName (lowercase) -> solo march (no team involved). */
    private static final Map<String, March> SOLO = new HashMap<>();

    /** A marcher within this of its slot counts as in place. */
    private static final double SLOT_TOLERANCE = 1.6;

    /** Fraction of a team within {@link #SLOT_TOLERANCE} to call the team formed up. */
    private static final double FORMED_FRACTION = 0.8;

    private TeamMarch() {
    }

    private static String key(String teamName) {
        return teamName.toLowerCase(Locale.ROOT);
    }

    /* ---------------------------------------------------------------- start */

    /**
     * Begin marching {@code team} to {@code destination}. Slots follow the
     * team's bot names sorted case-insensitively.
     */
    public static March start(TeamManager.BotTeam team, Destination destination, String dimension,
                              FollowFormation.Type formation, int rowWidth, Arrival arrival) {
        List<String> order = new ArrayList<>(team.getBotNames());
        // Sorting makes slot indices independent of the order in which the team reports its names.
        order.sort(String.CASE_INSENSITIVE_ORDER);
        March m = new March(team.getName(), destination, dimension, formation, rowWidth, order,
                arrival == null ? Arrival.hold() : arrival);
        // This replaces any earlier march for the same team.
        MARCHES.put(key(team.getName()), m);
        return m;
    }

    /* ---------------------------------------------------------------- solo */

    /** Begin marching a single bot to a destination (no team required). */
    public static March startSolo(String botName, Destination destination, String dimension, Arrival arrival) {
        March m = new March(botName, destination, dimension,
                FollowFormation.Type.NONE, 0, List.of(botName),
                arrival == null ? Arrival.hold() : arrival);
        SOLO.put(key(botName), m);
        return m;
    }

    /** Stop the solo march for {@code botName}. */
    public static March stopSolo(String botName) {
        March m = SOLO.remove(key(botName));
        MarchTunneler d = DIGGERS.remove(key(botName));
        if (d != null) d.reset();
        return m;
    }

    /** Look up the active solo march for {@code botName}, if any. */
    public static March getSolo(String botName) {
        return SOLO.get(key(botName));
    }

    /** Stop the active march for {@code teamName}. */
    public static March stop(String teamName) {
        March m = MARCHES.remove(key(teamName));
        if (m != null) {
            // Release every marcher's tunneller.
            for (String bot : m.order) {
                MarchTunneler d = DIGGERS.remove(key(bot));
                if (d != null) d.reset();
            }
        }
        return m;
    }

    /** Look up the active march for {@code teamName}, if any. */
    public static March get(String teamName) {
        pruneDeadTeams();
        return MARCHES.get(key(teamName));
    }

    public static boolean any() {
        return !MARCHES.isEmpty();
    }

    /** Snapshot of the active team marches. */
    public static List<March> all() {
        pruneDeadTeams();
        return new ArrayList<>(MARCHES.values());
    }

    /**
     * Advance the march for one bot this tick. Returns {@code true} if the
     * march handled this bot's movement this tick.
     *
     * @param chase receives the position the bot should aim at this tick.
     */
    public static boolean tick(class_3222 bot, MinecraftServer server, Consumer<class_243> chase) {
        if (MARCHES.isEmpty() && SOLO.isEmpty()) {
            // With no marches left, any tunneller this bot still holds is reset, so a stopped
            // march never leaves one running.
            if (!DIGGERS.isEmpty()) releaseDigger(bot.method_5477().getString());
            return false;
        }
        String botName = bot.method_5477().getString();
        March m = marchFor(botName);
        if (m == null || m.arrived) {
            releaseDigger(botName);
            return false;
        }
        if (!bot.method_51469().method_27983().method_29177().toString().equals(m.dimension)) {
            releaseDigger(botName);
            return false;
        }
        TeamView v = teamView(server, m);
        if (v == null) {
            releaseDigger(botName);
            return false;
        }
        class_243 dest = v.dest();
        List<class_3222> marchers = v.marchers();

        // ---- arrival: the march ends once the team reaches the objective.
        class_243 centre = v.centre();
        double teamToDest = v.teamToDest();
        class_3222 destPlayer = v.destPlayer();
        boolean canReach = destPlayer == null || bot.method_6057(destPlayer);
        boolean teamCanReach = v.teamCanReach();
        class_243 heading = v.heading();
        float yaw = v.yaw();
        boolean centred = v.centred();
        float shapeYaw = v.shapeYaw();
        boolean atDest = v.atDest();
        // For a player destination, arrival also requires at least one marcher to pass the
        // method_6057 check against that player. Otherwise the team keeps marching, or digging.
        if (atDest && teamCanReach) {
            m.arrived = true;
            // On arrival every live marcher is stopped and its tunneller reset in the same tick.
            // Later marchers then return false because the march is flagged arrived.
            for (class_3222 p : marchers) {
                String n = p.method_5477().getString();
                BotCommands.stopMoving(server, n);
                MarchTunneler d = DIGGERS.remove(key(n));
                if (d != null) d.reset();
            }
            fireArrival(server, m);
            if (m.order.size() == 1) SOLO.remove(key(m.order.get(0)));
            return true;
        }

        // ---- goal: the bot's slot around the destination (centred formations)
        // or around an anchor ahead of the pack along the march heading.
        class_243 anchor = centre.method_1019(heading.method_1021(Math.min(deepestSlot(m) + FORWARD_PULL, teamToDest)));
        // A bot that joined the team after the march started has no slot and is not driven by the
        // march.
        int slot = slotOf(m, botName);
        if (slot < 0) {
            releaseDigger(botName);
            return false;
        }
        class_243 goal = m.formation == FollowFormation.Type.NONE
                ? dest // plain march: everyone converges on the point
                : FollowFormation.slotWorld(m.formation, slot, m.order.size(), m.rowWidth,
                        centred ? dest : anchor, centred ? shapeYaw : yaw);

        if (!centred && teamToDest < FORM_COLLAPSE_DIST) {
            // Shrink the slot's horizontal offset toward the destination as the team closes in.
            double keep = teamToDest / FORM_COLLAPSE_DIST; // 1 -> 0 as the point is neared
            goal = new class_243(dest.field_1352 + (goal.field_1352 - dest.field_1352) * keep, goal.field_1351,
                    dest.field_1350 + (goal.field_1350 - dest.field_1350) * keep);
        }
        // Every goal targets the destination's height.
        goal = new class_243(goal.field_1352, dest.field_1351, goal.field_1350);

        // This is the bot's own horizontal distance, unlike teamToDest, which is measured from the
        // pack centre.
        double myDist = horiz(bot.method_73189(), dest);
        // Only a fixed-point destination checks whether the bot is still above it.
        boolean above = !m.destination.isPlayer() && bot.method_23318() - dest.field_1351 > VERTICAL_ARRIVE;
        if (!BotSettings.gotoMining) {
            releaseDigger(bot.method_5820());
        } else if ((myDist > arriveRadius(m) || !canReach || above)
                && digger(bot, server).tick(dest, myDist)) {
            return true; // the tunneller handled this tick
        }
        chase.accept(goal);
        // Sprint while the team is far from the destination.
        bot.method_5728(teamToDest > WALK_IN_DIST);
        return true;
    }

    /* --------------------------------------------------------- tick context */

    /**
     * A march's live picture for one tick of {@link #tick}: who is marching,
     * where the destination is, and the geometry every decision downstream
     * needs. Built once per {@link March} per server tick by {@link #teamView}.
     */
    private record TeamView(class_243 dest, List<class_3222> marchers, class_243 centre,
                            double teamToDest, class_3222 destPlayer, boolean teamCanReach,
                            class_243 heading, float yaw, boolean centred, float shapeYaw,
                            boolean atDest) { }

    /**
     * The current {@link TeamView} for {@code m}, or {@code null} when the
     * march can't run this tick (objective gone, roster empty). Cached on
     * the {@link March} for one server tick.
     */
    private static TeamView teamView(MinecraftServer server, March m) {
        int now = server.method_3780();
        // Every marcher of one march reads the same view within a tick, so the pack geometry is
        // computed once. A null result is cached as well, so an infeasible march is not
        // re-evaluated by each remaining marcher.
        if (m.viewTick == now) return m.view; // may be null: infeasible is cached too
        m.viewTick = now;
        m.view = null;

        class_243 dest = destinationPos(server, m);
        if (dest == null) return null;
        List<class_3222> marchers = liveMarchers(server, m);
        if (marchers.isEmpty()) return null;
        class_243 centre = packCentre(marchers, dest);
        double teamToDest = horiz(centre, dest);
        class_3222 destPlayer = m.destination.isPlayer() ? findPlayer(server, m.destination.playerName()) : null;
        boolean teamCanReach = destPlayer == null;
        if (destPlayer != null) {
            for (class_3222 p : marchers) {
                if (p.method_6057(destPlayer)) { teamCanReach = true; break; }
            }
        }
        class_243 toDest = dest.method_1020(centre);
        double flat = Math.sqrt(toDest.field_1352 * toDest.field_1352 + toDest.field_1350 * toDest.field_1350);
        // When the pack is within 1e-3 of the destination horizontally, dividing by flat would
        // blow up. The code falls back to a heading of +Z instead.
        class_243 heading = flat < 1.0e-3 ? new class_243(0.0, 0.0, 1.0)
                : new class_243(toDest.field_1352 / flat, 0.0, toDest.field_1350 / flat);
        // The yaw is atan2(-x, z) in degrees: a heading of +Z gives 0 and a heading of +X gives
        // -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-heading.field_1352, heading.field_1350));
        boolean centred = FollowFormation.isCentred(m.formation);
        // World-aligned formations keep a fixed 0 yaw instead of turning with the march heading.
        float shapeYaw = FollowFormation.worldAligned(m.formation) ? 0.0f : yaw;
        // Centred formations arrive only when enough marchers stand on their slots around the
        // destination. Other formations arrive once the pack centre is within the arrival radius.
        boolean atDest = centred ? formedUp(marchers, m, dest, shapeYaw) : teamToDest <= arriveRadius(m);
        // A pack more than VERTICAL_ARRIVE above a fixed-point destination has not arrived, even
        // if it is horizontally there. A player destination skips this check.
        if (!m.destination.isPlayer() && centre.field_1351 - dest.field_1351 > VERTICAL_ARRIVE) atDest = false;
        m.view = new TeamView(dest, marchers, centre, teamToDest, destPlayer, teamCanReach,
                heading, yaw, centred, shapeYaw, atDest);
        return m.view;
    }

    /** Free a bot's tunneller once nothing is marching it. */
    private static void releaseDigger(String botName) {
        // Skips building a key when no tunnellers exist.
        if (DIGGERS.isEmpty()) return;
        MarchTunneler d = DIGGERS.remove(key(botName));
        if (d != null) d.reset();
    }

    /* --------------------------------------------------------------- helpers */

    /**
     * The march that governs {@code botName} — its solo march if it has
     * one, otherwise its team's march — or null.
     */
    private static March marchFor(String botName) {
        March solo = SOLO.get(key(botName));
        if (solo != null) return solo;
        TeamManager.BotTeam team = TeamManager.getTeamForBot(botName);
        return team == null ? null : MARCHES.get(key(team.getName()));
    }

    /** True when {@code botName} currently has an unfinished march, solo or team. */
    public static boolean hasOrder(String botName) {
        if (MARCHES.isEmpty() && SOLO.isEmpty()) return false;
        March m = marchFor(botName);
        return m != null && !m.arrived;
    }

    /** The destination's world position, or null if a player objective is gone or in another dimension. */
    public static class_243 destinationPos(MinecraftServer server, March m) {
        if (!m.destination.isPlayer()) return m.destination.pos();
        class_3222 p = findPlayer(server, m.destination.playerName());
        if (p == null) return null;
        if (!p.method_51469().method_27983().method_29177().toString().equals(m.dimension)) return null;
        return p.method_73189();
    }

    /** Marchers of {@code m} that are alive and in the right dimension. */
    private static List<class_3222> liveMarchers(MinecraftServer server, March m) {
        List<class_3222> out = new ArrayList<>(m.order.size());
        for (String n : m.order) {
            class_3222 p = findPlayer(server, n);
            // A bot now governed by another march belongs to that march.
            if (p != null && p.method_5805() && marchFor(n) == m
                    && p.method_51469().method_27983().method_29177().toString().equals(m.dimension)) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * Slot index of {@code botName} in the march order, or -1 if it is not a
     * marcher. ASCII names use a case-folded map; any non-ASCII name falls
     * back to a linear {@code equalsIgnoreCase} scan, since lower-case folding
     * and {@code equalsIgnoreCase} can disagree outside ASCII.
     */
    private static int slotOf(March m, String botName) {
        if (m.slotIndex == null) {
            Map<String, Integer> idx = new HashMap<>();
            boolean ascii = true;
            for (int i = 0; i < m.order.size(); i++) {
                String n = m.order.get(i);
                // On the first non-ASCII name the map is left partial. The flag then forces the
                // linear scan, so the partial map is never read.
                if (!isAscii(n)) { ascii = false; break; }
                // putIfAbsent keeps the first index for names that fold to the same key. This
                // matches the linear scan, which also returns the first match.
                idx.putIfAbsent(n.toLowerCase(Locale.ROOT), i);
            }
            m.slotIndex = idx;
            m.slotIndexAscii = ascii;
        }
        if (!m.slotIndexAscii || !isAscii(botName)) {
            for (int i = 0; i < m.order.size(); i++) {
                if (m.order.get(i).equalsIgnoreCase(botName)) return i;
            }
            return -1;
        }
        Integer i = m.slotIndex.get(botName.toLowerCase(Locale.ROOT));
        return i != null ? i : -1;
    }

    private static boolean isAscii(String s) {
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) >= 128) return false;
        return true;
    }

    private static class_3222 findPlayer(MinecraftServer server, String name) {
        // An exact-name lookup is tried first; a case-insensitive scan of all players is the
        // fallback.
        class_3222 exact = server.method_3760().method_14566(name);
        if (exact != null) return exact;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5477().getString().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    private static void fireArrival(MinecraftServer server, March m) {
        if (m.arrival == null || m.arrival.kind() == Arrival.Kind.HOLD) return;
        if (m.arrival.kind() == Arrival.Kind.ATTACK) {
            String target = m.arrival.target();
            for (String bot : m.order) {
                // Only bots whose governing march is still this one are given the target, and
                // allies of the target are skipped.
                if (marchFor(bot) != m) continue; // now governed by another march
                if (TeamManager.isAlliedWithBot(bot, target)) continue;
                BotManager.setAttackTarget(bot, target);
            }
            server.method_3760().method_43514(VexText.literal(
                    "[TellaRix] " + (SOLO.get(key(m.teamName)) == m ? "" : "Team ") + "§e" + m.teamName + "§r arrived — attacking §e" + target + "§r."), false);
        }
    }

    /**
     * True when at least {@link #FORMED_FRACTION} of the marchers are on
     * their formation slots around {@code dest}, so one straggler does not
     * block the team.
     */
    private static boolean formedUp(List<class_3222> marchers, March m, class_243 dest, float yaw) {
        if (marchers.isEmpty()) return false;
        int inPlace = 0;
        for (class_3222 p : marchers) {
            int slot = slotOf(m, p.method_5477().getString());
            if (slot < 0) continue;
            class_243 want = FollowFormation.slotWorld(m.formation, slot, m.order.size(), m.rowWidth, dest, yaw);
            if (horiz(p.method_73189(), want) <= SLOT_TOLERANCE) inPlace++;
        }
        // The threshold is ceil(live marchers × 0.8) and never below 1. For example, 5 marchers
        // need 4 in place, 3 need all 3, and 1 needs itself. Slot positions still use the full
        // order size, so dead or absent members keep their slots reserved.
        return inPlace >= Math.max(1, (int) Math.ceil(marchers.size() * FORMED_FRACTION));
    }

    /** Depth of the deepest slot — how far back the formation trails its anchor. Cached. */
    private static double deepestSlot(March m) {
        // NaN marks the value as not yet computed. The cache never goes stale because the
        // formation, order and row width are final.
        if (!Double.isNaN(m.deepest)) return m.deepest;
        // Take the largest back-offset over every slot.
        double deepest = 0.0;
        // An empty order still queries one slot, so the depth is defined.
        int n = Math.max(1, m.order.size());
        for (int i = 0; i < n; i++) {
            double back = FollowFormation.localOffset(m.formation, i, n, m.rowWidth)[0];
            if (back > deepest) deepest = back;
        }
        m.deepest = deepest;
        return deepest;
    }

    /** bot name (lowercase) -> its tunneller. */
    private static final Map<String, MarchTunneler> DIGGERS = new HashMap<>();

    private static MarchTunneler digger(class_3222 bot, MinecraftServer server) {
        String k = key(bot.method_5477().getString());
        MarchTunneler d = DIGGERS.get(k);
        // The stored tunneller is rebuilt when it fails isFor for this bot entity.
        if (d == null || !d.isFor(bot)) {
            d = new MarchTunneler(bot, server);
            DIGGERS.put(k, d);
        }
        return d;
    }

    /** Arrival radius scaled to team size: small teams can be tighter. */
    private static double arriveRadius(March m) {
        // 1 marcher gives 1.6, 2 give 2.2, 3 give 2.8 and 4 give 3.4. From 5 marchers on the
        // radius is capped at 4.0.
        return Math.max(SOLO_ARRIVE, Math.min(ARRIVE_TEAM, 1.0 + 0.6 * m.order.size()));
    }

    private static double horiz(class_243 a, class_243 b) {
        double dx = a.field_1352 - b.field_1352, dz = a.field_1350 - b.field_1350;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Mean position of the <em>pack</em>: the live marchers within a fixed
     * horizontal distance of the marcher nearest {@code dest}. Stragglers
     * further back do not drag the centre away from the front.
     */
    private static class_243 packCentre(List<class_3222> marchers, class_243 dest) {
        class_3222 front = null;
        double best = Double.POSITIVE_INFINITY;
        for (class_3222 p : marchers) {
            double d = horiz(p.method_73189(), dest);
            if (d < best) {
                best = d;
                front = p;
            }
        }
        // This is reached only with an empty list, which teamView never passes.
        if (front == null) return dest;
        // Marchers more than 32 blocks horizontally from the front marcher are left out. The front
        // marcher always counts, so n is at least 1.
        double pack = 32.0;
        double x = 0, y = 0, z = 0;
        int n = 0;
        for (class_3222 p : marchers) {
            if (horiz(p.method_73189(), front.method_73189()) > pack) continue;
            x += p.method_23317();
            y += p.method_23318();
            z += p.method_23321();
            n++;
        }
        return new class_243(x / n, y / n, z / n);
    }

    /** Drop marches whose team was deleted. */
    public static void pruneDeadTeams() {
        // The keys are copied because stop removes entries from MARCHES during the loop.
        for (String k : new ArrayList<>(MARCHES.keySet())) {
            if (!teamExists(k)) stop(k);
        }
    }

    private static boolean teamExists(String teamKey) {
        // MARCHES keys are lower-cased, so a direct lookup may miss a mixed-case team name; the
        // scan compares without case.
        if (TeamManager.get(teamKey) != null) return true;
        for (String t : TeamManager.teamNames()) {
            if (t.equalsIgnoreCase(teamKey)) return true;
        }
        return false;
    }
}
