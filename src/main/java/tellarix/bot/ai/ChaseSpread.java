package tellarix.bot.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import tellarix.bot.BotManager;

/**
 * Spreads several bots chasing the same target: the chasers nearest the target fan out sideways across
 * the approach axis, and further chasers are placed in ranks behind them. Only applies while a chaser is
 * outside {@link #NONE_AT}; the offset grows to full size at {@link #FULL_AT}.
 */
public final class ChaseSpread {

    private ChaseSpread() {}

    /** At or beyond this distance the offset is applied in full. */
    static final double FULL_AT = 17.0;
    /** At or inside this distance no offset is applied and the chaser is left out of the plan. */
    static final double NONE_AT = 7.0;

    /** Block spacing between lanes across a rank. */
    static final double SPACING = 2.2;
    /** Number of chasers per rank. */
    static final int PER_RANK = 12;
    /** Distance between successive ranks, backwards from the front. */
    static final double RANK_GAP = 2.5;
    /** If the chasers' bearings around the target span more than this, no spread is planned. */
    private static final double MAX_FAN_DEG = 90.0;

    // fx/fz: unit approach axis, chaser centroid -> target; slots: {perpOffset, backOffset} per chaser
    private record Plan(long tick, double fx, double fz, Map<UUID, double[]> slots) {}

    /**
     * This map is static and shared by every bot. It is keyed by target UUID, so all chasers of
     * one target in one tick read the same plan.
     */
    private static final Map<UUID, Plan> PLANS = new HashMap<>();

    /** This chaser's offset for this tick, or {@code null} when no spread applies. */
    public static class_243 offsetFor(class_3222 bot, class_1309 target, double dist) {
        if (target == null || dist <= NONE_AT) return null;
        long tick = bot.method_51469().method_75260();
        Plan plan = PLANS.get(target.method_5667());
        if (plan == null || plan.tick != tick) {
            // The whole map is cleared, live targets included. Their plans are rebuilt on the next
            // call.
            if (PLANS.size() > 256) PLANS.clear();      // bounded: stale targets are dropped
            plan = build(target, tick);
            PLANS.put(target.method_5667(), plan);
        }
        double[] slot = plan.slots().get(bot.method_5667());
        // There is no slot for a chaser left out of the plan: near, dead, in another world, or
        // when the plan is empty.
        if (slot == null) return null;
        // Blended to nothing at NONE_AT, full at FULL_AT, based on this bot's own distance.
        double scale = Math.min(1.0, (dist - NONE_AT) / (FULL_AT - NONE_AT));
        // Perp = +90° CCW of the approach axis.
        double px = -plan.fz, pz = plan.fx;
        // The back offset is subtracted along the approach axis, so it points away from the
        // target. With slot {2.2, 2.5} and axis (1,0), the full offset is (-2.5, 0, 2.2).
        double ox = (px * slot[0] - plan.fx * slot[1]) * scale;
        double oz = (pz * slot[0] - plan.fz * slot[1]) * scale;
        return new class_243(ox, 0.0, oz);
    }

    private static Plan build(class_1309 target, long tick) {
        List<class_3222> chasers = new ArrayList<>();
        for (SwordPvpController ai : BotManager.activeControllers()) {
            class_3222 b = ai.getBot();
            // The target is matched by object identity, not by UUID.
            if (ai.getTarget() != target || b == null || !b.method_5805()) continue;
            if (b.method_51469() != target.method_73183()) continue;
            // Chasers already within NONE_AT get no offset, so they take no slot.
            if (b.method_5739(target) <= NONE_AT) continue;
            chasers.add(b);
        }
        // Too few chasers, or their bearings around the target span more than MAX_FAN_DEG:
        // empty plan (no offset).
        Map<UUID, double[]> slots = new HashMap<>();
        // The empty plan is still cached, so it is not rebuilt again this tick.
        if (chasers.size() < 2) return new Plan(tick, 0, 1, slots);
        double minB = Double.MAX_VALUE, maxB = -Double.MAX_VALUE;
        double sumSin = 0, sumCos = 0;
        for (class_3222 b : chasers) {
            double a = Math.atan2(b.method_23321() - target.method_23321(),
                    b.method_23317() - target.method_23317());
            sumSin += Math.sin(a);
            sumCos += Math.cos(a);
        }
        // This is a circular mean of unit vectors. Bearings of 170° and -170° average to 180°, not
        // 0°.
        double mean = Math.atan2(sumSin, sumCos);
        for (class_3222 b : chasers) {
            double a = Math.atan2(b.method_23321() - target.method_23321(),
                    b.method_23317() - target.method_23317());
            // The difference from the mean is wrapped into the range -180° to 180°.
            double d = Math.toDegrees(Math.atan2(Math.sin(a - mean), Math.cos(a - mean)));
            minB = Math.min(minB, d);
            maxB = Math.max(maxB, d);
        }
        // Chasers at -50°, 0° and +50° span 100°, so no spread is planned.
        if (maxB - minB > MAX_FAN_DEG) return new Plan(tick, 0, 1, slots);

        double cx = 0, cz = 0;
        for (class_3222 b : chasers) { cx += b.method_23317(); cz += b.method_23321(); }
        cx /= chasers.size(); cz /= chasers.size();
        double fx = target.method_23317() - cx;
        double fz = target.method_23321() - cz;
        double len = Math.sqrt(fx * fx + fz * fz);
        // A centroid on top of the target gives no usable approach axis.
        if (len < 0.001) return new Plan(tick, 0, 1, slots);
        fx /= len; fz /= len;
        double perpSx = -fz, perpSz = fx;     // +90° CCW of the approach axis
        double ccx = cx, ccz = cz;            // effectively final copies for the sort lambdas below

        // Front PER_RANK by distance to target, then successive groups behind as further ranks.
        chasers.sort(Comparator.comparingDouble(c -> c.method_5858(target)));
        // 25 chasers form ranks of 12, 12 and 1.
        for (int r = 0; r * PER_RANK < chasers.size(); r++) {
            List<class_3222> rank = new ArrayList<>(
                    chasers.subList(r * PER_RANK, Math.min(chasers.size(), (r + 1) * PER_RANK)));
            // Lateral order within the rank = position along the perpendicular, relative to the centroid.
            rank.sort(Comparator.comparingDouble(c ->
                    (c.method_23317() - ccx) * perpSx + (c.method_23321() - ccz) * perpSz));
            // This centres the lanes. A rank of 3 gets -2.2, 0 and 2.2, and a single chaser gets
            // 0.
            double half = (rank.size() - 1) / 2.0;
            for (int k = 0; k < rank.size(); k++) {
                // Rank r sits r * 2.5 blocks back, so rank 2 sits 5 blocks behind the front.
                slots.put(rank.get(k).method_5667(), new double[]{(k - half) * SPACING, r * RANK_GAP});
            }
        }
        return new Plan(tick, fx, fz, slots);
    }

}
