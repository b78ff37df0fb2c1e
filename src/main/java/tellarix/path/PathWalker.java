/*
 * Turns a bot's assigned path into one goal per tick for a chase that the caller supplies.
 * Progress remembers, for each bot, the index of its next point together with the path that index
 * belongs to. A different path object, or no progress yet, starts from the point nearest the bot,
 * and reaching the goal moves the index on by one, wrapping at the end.
 */
package tellarix.path;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Walks an idle bot along the path {@link PathManager} set it on: point after point, and from the
 * last back to the first, round and round. A one-point path keeps the bot at that point.
 */
public final class PathWalker {
    private PathWalker() {}

    /** Within this horizontal distance (and 2 blocks of height) a point counts as reached. */
    private static final double REACH = 1.2;

    /** Where a bot is on its path: the point it walks to next. */
    private record Progress(PathManager.NamedPath path, int next) {}

    /** Lowercase bot name -> progress. */
    private static final Map<String, Progress> PROGRESS = new ConcurrentHashMap<>();

    /**
     * Gives {@code chase} the point the bot walks to this tick. Returns false (and does nothing)
     * when the bot has no path or its path lies in another dimension.
     */
    public static boolean tick(class_3222 bot, MinecraftServer server, Consumer<class_243> chase) {
        String key = bot.method_5477().getString().toLowerCase(Locale.ROOT);
        PathManager.NamedPath path = PathManager.pathOf(key);
        if (path == null) {
            // With no path, progress is forgotten so that a later assignment starts fresh.
            PROGRESS.remove(key);
            return false;
        }
        // In the wrong dimension progress is kept, so the bot resumes where it was once it
        // returns.
        if (!bot.method_51469().method_27983().method_29177().toString().equals(path.dimension())) return false;
        List<class_243> points = path.points();
        class_243 pos = bot.method_73189();
        Progress p = PROGRESS.get(key);
        // A new or changed path starts at the point nearest the bot.
        int next = p != null && p.path() == path ? p.next() : nearest(points, pos);
        class_243 goal = points.get(next);
        double dx = goal.field_1352 - pos.field_1352, dz = goal.field_1350 - pos.field_1350;
        // A goal is reached when the squared flat distance is under 1.44 (1.2 squared) and the
        // height difference is under 2. With three points and next at 2, reaching it makes next 0.
        // The index moves at most one point per tick, and a one-point path never moves.
        if (points.size() > 1 && dx * dx + dz * dz < REACH * REACH && Math.abs(goal.field_1351 - pos.field_1351) < 2) {
            next = (next + 1) % points.size();
            goal = points.get(next);
        }
        PROGRESS.put(key, new Progress(path, next));
        chase.accept(goal);
        return true;
    }

    private static int nearest(List<class_243> points, class_243 pos) {
        int best = 0;
        for (int i = 1; i < points.size(); i++) {
            // Comparing squared distances gives the same order as true distances, and a tie keeps
            // the earlier point.
            if (points.get(i).method_1025(pos) < points.get(best).method_1025(pos)) best = i;
        }
        return best;
    }
}
