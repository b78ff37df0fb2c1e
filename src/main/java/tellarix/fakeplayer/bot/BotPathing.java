/*
 * Steers one bot toward a fixed goal, one tick at a time. tick computes a path of block cells when
 * asked to, skips the cells already reached, then points the action pack at the next cell's centre
 * and holds forward. Once stop sets done, tick does nothing more, so walking again needs a new
 * BotPathing.
 */
package tellarix.fakeplayer.bot;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_243;

import tellarix.fakeplayer.bot.pathing.PathFinder;
import tellarix.platform.Internals;
import tellarix.util.BotMath;

/**
 * Walks a bot to a goal along a {@link PathFinder} path, through the bot's action pack: it
 * faces the next cell, walks forward, and jumps when that cell is higher.
 */
public class BotPathing {
    /**
     * The search budget handed to PathFinder.findPath on each recalculation.
     */
    private static final int BUDGET = 2000;
    /** Horizontal reach at which a cell counts as passed. */
    private static final double REACH = 0.35;

    private final BotPlayer bot;
    private final class_243 goal;
    private List<class_2338> path;
    private int index;
    private boolean recalc = true;
    private boolean done;

    public BotPathing(final BotPlayer bot, final class_243 goal) {
        this.bot = bot;
        this.goal = goal;
    }

    public void tick() {
        if (done) return;
        // recalcPath calls stop itself when no path is found, hence the second done check.
        if (recalc) recalcPath();
        if (done) return;
        while (index < path.size() && reached(path.get(index))) index++;
        if (index >= path.size()) {
            // The last cell is the goal's, or the nearest reachable one: either way we are there.
            stop();
            return;
        }
        final class_2338 next = path.get(index);
        final BotPlayerActionPack ap = Internals.get().actionPack(bot);
        // Both heights are passed as 0, so only the yaw is used and the bot's pitch is kept.
        final float[] angles = BotMath.getAngles(bot.method_23317(), 0, bot.method_23321(),
                next.method_10263() + 0.5, 0, next.method_10260() + 0.5);
        ap.look(angles[0], bot.method_36455());
        ap.setForward(1.0F);
        // e.g. with the bot at y 64.0 and the next cell at 65: 65 > 64.5, so it jumps if
        // method_24828 also holds.
        if (next.method_10264() > bot.method_23318() + 0.5 && bot.method_24828()) {
            ap.start(BotPlayerActionPack.ActionType.JUMP, BotPlayerActionPack.Action.once());
        }
    }

    public boolean isDone() {
        return done;
    }

    /** Stops walking; the pathing is then done. */
    public void stop() {
        done = true;
        final BotPlayerActionPack ap = Internals.get().actionPack(bot);
        if (ap != null) ap.stopMovement();
    }

    /** Finds the path again from where the bot stands now. */
    public void recalcPath() {
        recalc = false;
        path = PathFinder.findPath(bot.method_51469(), bot.method_24515(), goal, bot.getPathSettings(), bot, BUDGET);
        index = 0;
        if (path == null || path.isEmpty()) stop();
    }

    /** Finds the path again on the next tick. */
    public void requestRecalc() {
        recalc = true;
    }

    private boolean reached(final class_2338 cell) {
        final double dx = bot.method_23317() - (cell.method_10263() + 0.5);
        final double dz = bot.method_23321() - (cell.method_10260() + 0.5);
        // e.g. bot at x 10.2, z 5.5 and cell 10, 5: dx is -0.3, dz is 0, and 0.09 <= 0.1225, so
        // the cell is reached if the heights differ by at most one block.
        return dx * dx + dz * dz <= REACH * REACH && Math.abs(bot.method_23318() - cell.method_10264()) <= 1.0;
    }
}
