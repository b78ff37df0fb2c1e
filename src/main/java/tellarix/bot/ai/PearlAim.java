package tellarix.bot.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

/**
 * Ender-pearl aim solver. Scans pitches against a drag simulation of the
 * pearl's flight, then replays each candidate throw against the world. The
 * pearl starts 0.1 below the bot's eyes and carries the bot's current
 * velocity (vertical velocity ignored while on the ground).
 */
final class PearlAim {
    /**
     * Each simulated tick subtracts gravity, then applies drag to all axes, then moves; missAt,
     * landing and replay all share this order.
     */
    private static final double SPEED = 1.5;
    private static final double GRAVITY = 0.03;
    private static final double DRAG = 0.99;
    private static final int MAX_TICKS = 120;
    /** Horizontal distance from the aim point a block hit may land within. */
    private static final double LAND_SLACK = 1.6;

    record Shot(float yaw, float pitch, int ticks, class_243 landing) {}

    private PearlAim() {}

    /** Solve a throw that should finish near the aim point, trying the
     *  highest fitting pitch first. Null if no clean solution. */
    static Shot solve(class_3222 bot, class_243 aim) {
        class_243 eye = new class_243(bot.method_23317(), bot.method_23320() - 0.1, bot.method_23321());
        class_243 known = bot.method_60478();
        // On the ground the vertical part of the carried velocity is dropped.
        class_243 cur = new class_243(known.field_1352, bot.method_24828() ? 0 : known.field_1351, known.field_1350);

        double dx = aim.field_1352 - eye.field_1352;
        double dz = aim.field_1350 - eye.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Below 0.3 blocks horizontally there is no usable aim line, and ux and uz would divide by
        // near zero.
        if (dist < 0.3) return null;
        double ux = dx / dist, uz = dz / dist;
        // Split the carried velocity into the part along the aim line and the
        // part across it; the launch has to cancel the sideways part.
        double along = cur.field_1352 * ux + cur.field_1350 * uz;
        double sideX = cur.field_1352 - along * ux, sideZ = cur.field_1350 - along * uz;
        double side = Math.sqrt(sideX * sideX + sideZ * sideZ);
        double dy = aim.field_1351 - eye.field_1351;

        double prevPitch = Double.NaN, prevMiss = Double.NaN;
        List<Double> roots = new ArrayList<>();
        // Whole-degree scan from -89 to 89. A sign change between neighbours brackets a root, and
        // a NaN on either side skips that bracket.
        for (double p = -89; p <= 89; p += 1) {
            double miss = missAt(p, dist, dy, side, along, cur.field_1351);
            if (!Double.isNaN(miss) && !Double.isNaN(prevMiss) && Math.signum(miss) != Math.signum(prevMiss)) {
                roots.add(refine(prevPitch, p, dist, dy, side, along, cur.field_1351));
            }
            prevPitch = p;
            prevMiss = miss;
        }

        // Positive pitch throws downward, so descending order tries the flattest root first.
        roots.sort(Comparator.reverseOrder());
        for (double p : roots) {
            // Rebuild the launch direction for this pitch so that the carried
            // sideways velocity is cancelled.
            double cosP = Math.cos(Math.toRadians(p));
            double horiz = SPEED * cosP;
            double disc = horiz * horiz - side * side;
            // The carried sideways speed exceeds the horizontal launch speed at this pitch, so it
            // cannot be cancelled.
            if (disc < 0) continue;
            double vh = Math.sqrt(disc);
            // The launch's horizontal part is u*vh - side. Adding the carried velocity (along*u +
            // side) leaves (vh + along)*u, which is purely along the aim line. Its length is
            // sqrt(vh² + side²) = horiz because side is perpendicular to u.
            double vx = ux * vh - sideX, vz = uz * vh - sideZ;
            float yaw = (float) Math.toDegrees(Math.atan2(-vx, vz));
            class_243 launch = new class_243(-Math.sin(Math.toRadians(yaw)) * cosP, -Math.sin(Math.toRadians(p)),
                    Math.cos(Math.toRadians(yaw)) * cosP).method_1021(SPEED).method_1019(cur);

            // Replay against the world's blocks.
            Shot shot = replay(bot.method_51469(), bot, eye, launch, aim, dist, yaw, (float) p);
            if (shot != null) return shot;
        }
        return null;
    }

    /** Where the bot's pearl would hit if thrown now at (yaw, pitch). */
    static class_243 landing(class_3222 bot, float yaw, float pitch) {
        class_243 eye = new class_243(bot.method_23317(), bot.method_23320() - 0.1, bot.method_23321());
        class_243 known = bot.method_60478();
        class_243 cur = new class_243(known.field_1352, bot.method_24828() ? 0 : known.field_1351, known.field_1350);
        double cosP = Math.cos(Math.toRadians(pitch));
        class_243 vel = new class_243(-Math.sin(Math.toRadians(yaw)) * cosP, -Math.sin(Math.toRadians(pitch)),
                Math.cos(Math.toRadians(yaw)) * cosP).method_1021(SPEED).method_1019(cur);
        class_243 pos = eye;
        class_1937 level = bot.method_51469();
        for (int t = 0; t < MAX_TICKS; t++) {
            vel = new class_243(vel.field_1352 * DRAG, (vel.field_1351 - GRAVITY) * DRAG, vel.field_1350 * DRAG);
            class_243 next = pos.method_1019(vel);
            class_3965 hit = level.method_17742(new class_3959(pos, next,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, bot));
            if (hit.method_17783() != class_239.class_240.field_1333) return hit.method_17784();
            // Below the world's minimum height nothing can be hit.
            if (next.field_1351 < level.method_31607()) return null; // fell below the world
            pos = next;
        }
        return null; // never lands
    }

    /** Signed vertical miss where the flight crosses the target distance;
     *  NaN if the pitch can't get there. */
    private static double missAt(double pitch, double dist, double targetDy, double side, double along, double curY) {
        double cosP = Math.cos(Math.toRadians(pitch));
        double horiz = SPEED * cosP;
        double disc = horiz * horiz - side * side;
        if (disc < 0) return Double.NaN;
        double vh = Math.sqrt(disc) + along;
        // The net forward speed, launch plus carried, must be positive to ever reach dist.
        if (vh <= 0.0001) return Double.NaN;
        double vy = -SPEED * Math.sin(Math.toRadians(pitch)) + curY;

        double x = 0, y = 0;
        for (int t = 0; t < MAX_TICKS; t++) {
            vy = (vy - GRAVITY) * DRAG;
            vh *= DRAG;
            double nx = x + vh, ny = y + vy;
            if (nx >= dist) {
                // Linear interpolation gives the height at exactly dist between two ticks.
                double frac = (dist - x) / (nx - x);
                return y + (ny - y) * frac - targetDy;
            }
            x = nx; y = ny;
            // The flight is abandoned once it falls more than 64 below the target height.
            if (y - targetDy < -64) return Double.NaN;
        }
        return Double.NaN;
    }

    private static double refine(double lo, double hi, double dist, double targetDy, double side, double along, double curY) {
        double missLo = missAt(lo, dist, targetDy, side, along, curY);
        // 24 halvings of a 1-degree bracket leave about 6e-8 degrees. A NaN midpoint stops early
        // and keeps the current bracket.
        for (int i = 0; i < 24; i++) {
            double mid = (lo + hi) / 2;
            double ms = missAt(mid, dist, targetDy, side, along, curY);
            if (Double.isNaN(ms)) break;
            if (Math.signum(ms) == Math.signum(missLo)) { lo = mid; missLo = ms; }
            else hi = mid;
        }
        return (lo + hi) / 2;
    }

    private static Shot replay(class_1937 world, class_3222 bot, class_243 eye, class_243 vel, class_243 aim, double dist, float yaw, float pitch) {
        class_243 pos = eye;
        class_243 v = vel;
        for (int t = 1; t <= MAX_TICKS; t++) {
            v = new class_243(v.field_1352 * DRAG, (v.field_1351 - GRAVITY) * DRAG, v.field_1350 * DRAG);
            class_243 next = pos.method_1019(v);
            class_3965 hit = world.method_17742(new class_3959(pos, next,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, bot));
            if (hit.method_17783() != class_239.class_240.field_1333) {
                class_243 land = hit.method_17784();
                double hd = Math.hypot(land.field_1352 - aim.field_1352, land.field_1350 - aim.field_1350);
                // A block hit counts only close to the aim point.
                if (hd <= LAND_SLACK && Math.abs(land.field_1351 - aim.field_1351) <= 2.5) return new Shot(yaw, pitch, t, land);
                return null;
            }
            double moved = Math.hypot(next.field_1352 - eye.field_1352, next.field_1350 - eye.field_1350);
            // Reaching the target distance without a block hit is accepted without checking the
            // height, and the landing is the position on that tick.
            if (moved >= dist) return new Shot(yaw, pitch, t, next);
            pos = next;
        }
        return null;
    }
}
