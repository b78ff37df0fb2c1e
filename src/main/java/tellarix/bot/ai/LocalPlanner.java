/*
 * Picks, each tick, a world point for the bot to steer at on its way to a goal. tick tries three
 * strategies in order: a straight-lane check that returns the goal itself, a cached A* path from
 * PathFinder followed waypoint by waypoint, and a beam-searched window of up to eight cells that
 * is either rebuilt or extended. Path, window, goal and progress counters persist between ticks. A
 * stall counter makes the path stale or forces a window rebuild. invalidate and reset clear this
 * state.
 */
package tellarix.bot.ai;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

import tellarix.fakeplayer.bot.pathing.BlockProbe;
import tellarix.fakeplayer.bot.pathing.MoveResult;
import tellarix.fakeplayer.bot.pathing.Moves;
import tellarix.fakeplayer.bot.pathing.PathFinder;
import tellarix.fakeplayer.bot.pathing.PathSettings;

/**
 * Local planner. Walks straight at the goal when the lane is clear, follows a short A* path when one is
 * found, and otherwise keeps a window of the next cells toward the goal; the beam expands successor
 * candidates from a costed {@link Moves#apply} edge and scores smooth, monotone progress.
 * {@link #hasWindow()} reports whether a path or window is currently held.
 */
public final class LocalPlanner {
    /**
     * Length the beam plans to on rebuild and the length slide refills the window to.
     */
    private static final int WINDOW_LEN = 8;
    /**
     * Number of best partial sequences kept after each beam depth.
     */
    private static final int BEAM_WIDTH = 3;
    /**
     * Squared, this gives 4, compared with the squared goal move since the previous window tick; a
     * jump of more than 2 blocks forces a rebuild.
     */
    private static final double REPLAN_GOAL_MOVE = 2.0;
    /**
     * Used as REPLAN_DISPLACE * 3.0 = 9 against a squared distance, so a rebuild happens once the
     * bot is more than 3 blocks from planAnchor.
     */
    private static final double REPLAN_DISPLACE = 3.0;
    /**
     * More than 12 ticks without getting closer to the current target makes the path stale or the
     * window rebuild.
     */
    private static final int NO_PROGRESS_REPLAN = 12;
    /**
     * A window cell counts as reached within 0.6 blocks horizontally and 1.25 vertically of the
     * bot's feet.
     */
    private static final double REACH_HORIZ = 0.6;
    private static final double REACH_VERT = 1.25;

    // Weights of the step score terms.
    private static final double W_PROGRESS = 3.0;
    private static final double W_MOVE = 1.0;
    private static final double W_TURN = 0.8;
    private static final double W_VERT = 0.6;
    private static final double W_OPEN = 0.25;

    /**
     * Multiplies blockDifficulty minus 1, so an ordinary cell costs nothing and a rank-10 cell
     * costs 9 * 1.2 = 10.8.
     */
    private static final double W_DIFFICULTY = 1.2;

    private final class_3222 bot;
    /**
     * Settings for every BlockProbe this class opens; the constructor drops from its avoid list
     * the block that webAt tests.
     */
    private final PathSettings settings = new PathSettings();
    /**
     * Shared output of every Moves.apply call in beam; it is reset before each call and read
     * straight after.
     */
    private final MoveResult scratch = new MoveResult();
    private final Moves[] moves = Moves.values();

    /**
     * Ordered cells still ahead; the first one is the current steering target.
     */
    private final ArrayDeque<class_2338> window = new ArrayDeque<>();
    private class_243 lastGoal = null;
    private class_2338 planAnchor = null;
    private int noProgressTicks = 0;
    /**
     * Best distance yet to the current target; a tick counts as progress only if it beats this by
     * more than 0.02.
     */
    private double lastFrontDist = Double.MAX_VALUE;

    private static final int ASTAR_BUDGET = 1500;
    /**
     * The bot's id & 3 adds 0 to 3, so bots wait 8 to 11 ticks between A* runs and spread their
     * searches across ticks.
     */
    private static final int ASTAR_MIN_INTERVAL = 8;
    private static final double ASTAR_MAX_DIST = 40.0;
    /**
     * A* runs only when the goal is more than 4.5 blocks away, and a path goes stale once its goal
     * has moved more than 3 blocks.
     */
    private static final double ASTAR_GOAL_MOVE = 3.0;

    /**
     * Looser than REACH_HORIZ, so path waypoints count as passed sooner than window cells do.
     */
    private static final double REACH_H_PATH = 0.9;
    /**
     * Default settings, so A* keeps the block that the window planner's settings stop avoiding.
     */
    private final PathSettings aStarSettings = new PathSettings();

    private List<class_2338> path = new ArrayList<>();
    private int pathIndex = 0;
    private class_243 pathGoal = null;
    private int aStarCooldown = 0;

    /**
     * The straight-lane result is cached and checked again every third tick.
     */
    private int directCooldown = 0;
    private boolean directOk = false;

    public LocalPlanner(class_3222 bot) {
        this.bot = bot;
        settings.removeAvoidedBlock(net.minecraft.class_2246.field_10343);
    }

    /**
     * Returns the goal itself, the centre of a cell at its floor height (x + 0.5, y, z + 0.5), or
     * null when no window can be built.
     */
    public class_243 tick(class_243 goal, boolean combat) {
        class_1937 level = bot.method_51469();
        class_2338 botCell = bot.method_24515();

        // Counting down before the checks means a cooldown set to 3 reaches 0 three ticks later.
        if (aStarCooldown > 0) aStarCooldown--;
        if (directCooldown > 0) directCooldown--;
        double distToGoal = bot.method_73189().method_1022(goal);

        if (directCooldown == 0) {
            directOk = directLaneClear(level, botCell, goal, distToGoal);
            directCooldown = 3;
        }
        if (directOk) {
            // Drops any path so it is not resumed once the lane stops being clear.
            path.clear();
            return goal;
        }

        if (!path.isEmpty()) {
            // Waypoints already reached are skipped before the staleness test, so only the next
            // unreached one is judged.
            advancePath();
            // Goal move is a squared distance against 3 * 3 = 9, that is, more than 3 blocks.
            boolean stale = pathIndex >= path.size()
                    || (pathGoal != null && goal.method_1025(pathGoal) > ASTAR_GOAL_MOVE * 3.0)
                    || offPath()
                    || noProgressTicks > NO_PROGRESS_REPLAN;
            if (!stale) {
                class_2338 wp = path.get(pathIndex);
                trackProgress(wp);
                return new class_243(wp.method_10263() + 0.5, wp.method_10264(), wp.method_10260() + 0.5);
            }
            path.clear();
        }

        if (aStarCooldown == 0 && distToGoal > ASTAR_GOAL_MOVE + 1.5 && distToGoal <= ASTAR_MAX_DIST) {
            // The cooldown is set before searching, so a failed search also waits before the next
            // try.
            aStarCooldown = ASTAR_MIN_INTERVAL + (bot.method_5628() & 3);
            List<class_2338> found = PathFinder.findPath(level, botCell, goal, aStarSettings, bot, ASTAR_BUDGET);
            // A null or empty result falls through to the beam window.
            if (found != null && !found.isEmpty()) {
                path = found;
                pathIndex = 0;
                pathGoal = goal;
                noProgressTicks = 0;
                // A new path starts fresh progress tracking so an earlier stall does not mark it
                // stale at once.
                lastFrontDist = Double.MAX_VALUE;
                advancePath();
                if (pathIndex < path.size()) {
                    class_2338 wp = path.get(pathIndex);
                    trackProgress(wp);
                    return new class_243(wp.method_10263() + 0.5, wp.method_10264(), wp.method_10260() + 0.5);
                }
                // Every waypoint is already within reach, so the path is dropped and the window
                // plans instead.
                path.clear();
            }
        }

        // && binds tighter than ||, so the displacement test applies only when planAnchor is set.
        boolean replan = window.isEmpty()
                || lastGoal == null || goal.method_1025(lastGoal) > REPLAN_GOAL_MOVE * REPLAN_GOAL_MOVE
                || planAnchor != null && bot.method_73189().method_1025(class_243.method_24953(planAnchor)) > REPLAN_DISPLACE * 3.0
                || noProgressTicks > NO_PROGRESS_REPLAN;

        // The probe is closed by try-with-resources once rebuild or slide finishes.
        try (BlockProbe probe = BlockProbe.open(level, settings)) {
            if (replan) rebuild(probe, botCell, goal);
            else slide(probe, botCell, goal);
        }
        // Set on every window tick, so REPLAN_GOAL_MOVE measures movement from one tick to the
        // next.
        lastGoal = goal;

        if (window.isEmpty()) return null;
        class_2338 front = window.peekFirst();
        double frontDist = bot.method_73189().method_1022(class_243.method_24953(front));
        // Same 0.02 progress rule as trackProgress, applied to the window front.
        if (frontDist < lastFrontDist - 0.02) { lastFrontDist = frontDist; noProgressTicks = 0; }
        else noProgressTicks++;

        return new class_243(front.method_10263() + 0.5, front.method_10264(), front.method_10260() + 0.5);
    }

    /**
     * Skips every waypoint already within REACH_H_PATH and REACH_VERT; each skip changes the
     * target, so progress tracking restarts.
     */
    private void advancePath() {
        while (pathIndex < path.size()) {
            class_2338 wp = path.get(pathIndex);
            double h = PathFinder.closestHDistToBlock(wp, bot.method_73189());
            double v = Math.abs(bot.method_23318() - wp.method_10264());
            if (h <= REACH_H_PATH && v <= REACH_VERT) { pathIndex++; lastFrontDist = Double.MAX_VALUE; noProgressTicks = 0; }
            else break;
        }
    }

    /**
     * The bot is off the path past the last waypoint or when more than 8 blocks sideways or 4
     * vertically from the current one.
     */
    private boolean offPath() {
        if (pathIndex >= path.size()) return true;
        class_2338 wp = path.get(pathIndex);
        double h = PathFinder.closestHDistToBlock(wp, bot.method_73189());
        double v = Math.abs(bot.method_23318() - wp.method_10264());
        return h > 8.0 || v > 4.0;
    }

    private void trackProgress(class_2338 wp) {
        double d = bot.method_73189().method_1022(class_243.method_24953(wp));
        if (d < lastFrontDist - 0.02) { lastFrontDist = d; noProgressTicks = 0; }
        else noProgressTicks++;
    }

    /**
     * Samples the straight line from the bot to the goal at 1-block spacing and follows the floor
     * up or down one block per sample. A sample where none of y, y + 1 and y - 1 is walkable fails
     * the lane. Goals beyond 24 blocks or 2.5 blocks vertically fail without sampling.
     */
    private boolean directLaneClear(class_1937 level, class_2338 botCell, class_243 goal, double dist) {
        if (dist > 24.0) return false;
        if (Math.abs(goal.field_1351 - bot.method_23318()) > 2.5) return false;
        double dx = goal.field_1352 - bot.method_23317(), dz = goal.field_1350 - bot.method_23321();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Within 1.5 blocks horizontally the lane is accepted without probing.
        if (horiz < 1.5) return true;
        double stepX = dx / horiz, stepZ = dz / horiz;
        int y = botCell.method_10264();
        // Example: a horizontal gap of 10.7 gives 10 samples, at 1 to 10 blocks along the line.
        int steps = (int) Math.min(horiz, 24.0);
        class_2338 goalCell = class_2338.method_49638(goal);
        try (BlockProbe probe = BlockProbe.open(level, settings)) {
            for (int i = 1; i <= steps; i++) {
                int x = class_3532.method_15357(bot.method_23317() + stepX * i), z = class_3532.method_15357(bot.method_23321() + stepZ * i);
                if (!probe.isWalkable(x, y, z)) {
                    if (probe.isWalkable(x, y + 1, z)) y++;
                    else if (probe.isWalkable(x, y - 1, z)) y--;
                    else return false;
                }
                // A webbed sample blocks the lane unless it is within 1 block sideways and 2
                // vertically of the goal cell.
                if (webAt(probe, x, y, z) && !nearGoal(x, y, z, goalCell)) return false;
            }
        }
        return true;
    }

    /**
     * Checks the feet and head cells of a standing spot.
     */
    private static boolean webAt(BlockProbe probe, int x, int y, int z) {
        return probe.state(x, y, z).method_27852(net.minecraft.class_2246.field_10343)
                || probe.state(x, y + 1, z).method_27852(net.minecraft.class_2246.field_10343);
    }

    private static boolean nearGoal(int x, int y, int z, class_2338 goalCell) {
        return Math.abs(x - goalCell.method_10263()) <= 1
                && Math.abs(z - goalCell.method_10260()) <= 1
                && Math.abs(y - goalCell.method_10264()) <= 2;
    }

    /**
     * Plans a full window from the anchor, then drops leading cells the bot already stands in.
     */
    private void rebuild(BlockProbe probe, class_2338 anchor, class_243 goal) {
        window.clear();
        planAnchor = anchor;
        noProgressTicks = 0;
        lastFrontDist = Double.MAX_VALUE;
        window.addAll(beam(probe, anchor, goal, WINDOW_LEN));
        prunePassed();
    }

    /**
     * Pops reached cells, then grows the window one greedy beam step at a time from its last cell.
     * It stops at eight cells, when no move exists, or when a step returns to the bot's cell or a
     * queued cell.
     */
    private void slide(BlockProbe probe, class_2338 botCell, class_243 goal) {
        boolean popped = false;
        while (!window.isEmpty() && reached(window.peekFirst())) { window.pollFirst(); popped = true; }
        if (popped) { lastFrontDist = Double.MAX_VALUE; noProgressTicks = 0; }
        while (window.size() < WINDOW_LEN) {
            class_2338 from = window.isEmpty() ? botCell : window.peekLast();
            List<class_2338> next = beam(probe, from, goal, 1);
            if (next.isEmpty()) break;
            class_2338 b = next.get(0);
            if (b.equals(botCell) || window.contains(b)) break;
            window.addLast(b);
        }
        // planAnchor is not moved here, so displacement is measured from the last rebuild.
        if (planAnchor == null) planAnchor = botCell;
    }

    private void prunePassed() {
        while (!window.isEmpty() && reached(window.peekFirst())) window.pollFirst();
    }

    private boolean reached(class_2338 cell) {
        double h = PathFinder.closestHDistToBlock(cell, bot.method_73189());
        double v = Math.abs(bot.method_23318() - cell.method_10264());
        return h <= REACH_HORIZ && v <= REACH_VERT;
    }

    /**
     * Beam search: each depth expands every Moves edge from each kept sequence's last cell. Edges
     * of infinite cost and repeated cells are dropped, and scores add up along the sequence.
     * Returns the best sequence of the deepest depth reached, which may be shorter than count or
     * empty.
     */
    private List<class_2338> beam(BlockProbe probe, class_2338 start, class_243 goal, int count) {
        int maxJump = maxJump(), maxFall = maxFall();
        List<Cand> beam = new ArrayList<>();
        // The seed heading is the bot's own, so the first step is charged for turning away from
        // its current motion.
        beam.add(new Cand(new ArrayList<>(), botHeading(), 0.0));
        List<class_2338> best = new ArrayList<>();

        for (int depth = 0; depth < count; depth++) {
            List<Cand> next = new ArrayList<>();
            for (Cand p : beam) {
                class_2338 frontier = p.cells.isEmpty() ? start : p.cells.get(p.cells.size() - 1);
                int fx = frontier.method_10263(), fy = frontier.method_10264(), fz = frontier.method_10260();
                for (Moves m : moves) {
                    scratch.reset();
                    m.apply(probe, fx, fy, fz, maxJump, maxFall, scratch);
                    if (scratch.cost >= Double.POSITIVE_INFINITY) continue;
                    class_2338 cand = new class_2338(scratch.x, scratch.y, scratch.z);
                    if (cand.equals(frontier) || p.cells.contains(cand) || window.contains(cand)) continue;

                    double[] dir = dir(frontier, cand);
                    double sc = p.score + score(probe, frontier, cand, scratch.cost, p.headDir, dir, goal);
                    List<class_2338> cells = new ArrayList<>(p.cells);
                    cells.add(cand);
                    next.add(new Cand(cells, dir, sc));
                }
            }
            if (next.isEmpty()) break;
            // Sorted descending, so the first BEAM_WIDTH entries are the highest scores.
            next.sort(Comparator.comparingDouble((Cand c) -> c.score).reversed());
            beam = new ArrayList<>(next.subList(0, Math.min(BEAM_WIDTH, next.size())));
            best = beam.get(0).cells;
        }
        return best;
    }

    /** Higher is better. */
    private double score(BlockProbe probe, class_2338 from, class_2338 to, double moveCost, double[] prevDir, double[] stepDir, class_243 goal) {
        double pFrom = PathFinder.closestHDistToBlock(from, goal) + Math.abs(from.method_10264() - goal.field_1351) * 0.5;
        double pTo = PathFinder.closestHDistToBlock(to, goal) + Math.abs(to.method_10264() - goal.field_1351) * 0.5;
        double progress = pFrom - pTo;
        // 0 for straight on, 1 for a right angle, 2 for reversing; a zero heading gives 1.
        double turn = 1.0 - (prevDir[0] * stepDir[0] + prevDir[1] * stepDir[1]);
        double vert = Math.abs(to.method_10264() - from.method_10264());
        double open = wallProximity(probe, to);
        double diff = blockDifficulty(probe, to) - 1;
        return W_PROGRESS * progress - W_MOVE * moveCost - W_TURN * turn
                - W_VERT * vert - W_OPEN * open - W_DIFFICULTY * diff;
    }

    /**
     * Worst rank among the feet block, the head block and the floor beneath.
     */
    private int blockDifficulty(BlockProbe probe, class_2338 cell) {
        int x = cell.method_10263(), y = cell.method_10264(), z = cell.method_10260();
        int d = bodyDifficulty(probe.state(x, y, z));
        d = Math.max(d, bodyDifficulty(probe.state(x, y + 1, z)));
        d = Math.max(d, floorDifficulty(probe.state(x, y - 1, z)));
        return d;
    }

    /**
     * Ranks blocks in the body space, higher being worse; unlisted blocks rank 1, and the block
     * webAt tests ranks highest at 10.
     */
    private static int bodyDifficulty(net.minecraft.class_2680 s) {
        if (s.method_27852(net.minecraft.class_2246.field_10343)) return 10;
        if (s.method_27852(net.minecraft.class_2246.field_27879)) return 9;
        if (s.method_27852(net.minecraft.class_2246.field_16999)) return 8;
        if (s.method_27852(net.minecraft.class_2246.field_10382)) return 6;
        if (s.method_27852(net.minecraft.class_2246.field_10211) || s.method_27852(net.minecraft.class_2246.field_10108)
                || s.method_27852(net.minecraft.class_2246.field_10424)) return 4;
        if (s.method_27852(net.minecraft.class_2246.field_16492)) return 3;
        if (s.method_27852(net.minecraft.class_2246.field_10477)) return 2;
        return 1;
    }

    /**
     * Ranks the block underfoot the same way; unlisted floors rank 1.
     */
    private static int floorDifficulty(net.minecraft.class_2680 s) {
        if (s.method_27852(net.minecraft.class_2246.field_21211)) return 7;
        if (s.method_27852(net.minecraft.class_2246.field_10114)) return 6;
        if (s.method_27852(net.minecraft.class_2246.field_10030)) return 5;
        if (s.method_27852(net.minecraft.class_2246.field_37576) || s.method_27852(net.minecraft.class_2246.field_37547)) return 5;
        if (s.method_27852(net.minecraft.class_2246.field_10295) || s.method_27852(net.minecraft.class_2246.field_10225)
                || s.method_27852(net.minecraft.class_2246.field_10384) || s.method_27852(net.minecraft.class_2246.field_10110)) return 4;
        if (s.method_27852(net.minecraft.class_2246.field_22090)) return 2;
        return 1;
    }

    /**
     * Counts the four side neighbours that are solid at feet or head height, giving 0 to 4.
     */
    private double wallProximity(BlockProbe probe, class_2338 cell) {
        int solid = 0;
        int x = cell.method_10263(), y = cell.method_10264(), z = cell.method_10260();
        for (int i = 0; i < 4; i++) {
            int nx = x + SIDE_X[i], nz = z + SIDE_Z[i];
            if (probe.isSolid(nx, y, nz) || probe.isSolid(nx, y + 1, nz)) solid++;
        }
        return solid;
    }

    /**
     * Paired offsets for the four horizontal neighbours.
     */
    private static final int[] SIDE_X = {0, 0, 1, -1};
    private static final int[] SIDE_Z = {-1, 1, 0, 0};

    /**
     * Unit horizontal direction of a step; a purely vertical step gives the zero vector.
     */
    private static double[] dir(class_2338 from, class_2338 to) {
        double dx = to.method_10263() - from.method_10263();
        double dz = to.method_10260() - from.method_10260();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1e-6) return new double[] {0.0, 0.0};
        return new double[] {dx / len, dz / len};
    }

    /**
     * Uses the direction of horizontal velocity above 0.05, else the facing from yaw as (-sin,
     * cos).
     */
    private double[] botHeading() {
        net.minecraft.class_243 v = bot.method_18798();
        double len = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        if (len > 0.05) return new double[] {v.field_1352 / len, v.field_1350 / len};
        double yaw = Math.toRadians(bot.method_36454());
        return new double[] {-Math.sin(yaw), Math.cos(yaw)};
    }

    /**
     * Launch speed 0.42 plus 0.1 per level of the status effect, squared over 0.16 and truncated.
     * Example: no effect gives 1.10, so 1 block; level 2 gives 0.62² / 0.16 = 2.40, so 2.
     */
    private int maxJump() {
        int lvl = bot.method_6059(net.minecraft.class_1294.field_5913)
                ? bot.method_6112(net.minecraft.class_1294.field_5913).method_5578() + 1 : 0;
        double velocity = 0.42 + lvl * 0.1;
        return (int) (velocity * velocity / 0.16);
    }
    /**
     * 256 in the matching game mode, otherwise the attribute value truncated to whole blocks.
     */
    private int maxFall() {
        if (bot.field_13974.method_14257() == net.minecraft.class_1934.field_9220) return 256;
        return (int) bot.method_45325(net.minecraft.class_5134.field_49079);
    }

    public boolean hasWindow() { return !path.isEmpty() || !window.isEmpty(); }

    /**
     * Clears plans and cooldowns so the next tick re-checks the lane and may run A* at once; the
     * progress counters remain, and reset clears them too.
     */
    public void invalidate() {
        window.clear();
        path.clear(); pathIndex = 0; pathGoal = null; lastGoal = null; planAnchor = null;
        aStarCooldown = 0; directCooldown = 0; directOk = false;
    }

    public void reset() { invalidate(); noProgressTicks = 0; lastFrontDist = Double.MAX_VALUE; }

    /**
     * A partial beam sequence: the cells after the start, the direction of its last step, and its
     * summed score. Each extension copies the list, so sibling candidates share no state.
     */
    private static final class Cand {
        final List<class_2338> cells;
        final double[] headDir;
        final double score;
        Cand(List<class_2338> cells, double[] headDir, double score) {
            this.cells = cells; this.headDir = headDir; this.score = score;
        }
    }
}
