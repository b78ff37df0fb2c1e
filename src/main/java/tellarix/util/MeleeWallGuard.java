/*
 * Filters movement input before it is applied. The bot's yaw turns the forward and strafe inputs
 * into world directions. Each direction is probed once at a point PROBE blocks from the bot's
 * centre, and the two axes are decided separately, so the result may drop one and keep the other.
 */
package tellarix.util;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

/**
 * Keeps melee footwork from pushing into walls. Each movement axis is checked on its own just
 * past the bot's side: a forward or backward input into a wall is dropped, and a strafe into a
 * wall bounces to the other side, or stops when both sides are walled.
 *
 * <p>A wall is a block at body height, or a block at the feet with one over the head (a plain
 * one-block step is not a wall: the bot steps up it).</p>
 */
public final class MeleeWallGuard {
    private MeleeWallGuard() {}

    /** How far past the bot's centre the probe looks: half its width plus a short step. */
    private static final double PROBE = 0.65;

    /** Returns {forward, strafe} with the parts that would run into a wall removed or turned. */
    public static float[] deflect(final class_3222 bot, final float forward, final float strafe) {
        // At yaw 0, forward is (0, 1), which is +z, matching BotMath's convention.
        final double yaw = Math.toRadians(bot.method_36454());
        final double sin = Math.sin(yaw), cos = Math.cos(yaw);
        float f = forward, s = strafe;
        // Forward is (-sin, cos) and positive strafe (left) is (cos, sin), as the input is turned.
        if (f != 0f && walled(bot, -sin * Math.signum(f), cos * Math.signum(f))) f = 0f;
        if (s != 0f && walled(bot, cos * Math.signum(s), sin * Math.signum(s))) {
            // Strafing left (s = 1) into a wall probes the right side: if it is open s becomes -1,
            // and if it is walled too s becomes 0.
            s = walled(bot, -cos * Math.signum(s), -sin * Math.signum(s)) ? 0f : -s;
        }
        return new float[] {f, s};
    }

    private static boolean walled(final class_3222 bot, final double dx, final double dz) {
        final class_1937 level = bot.method_51469();
        // Raising y by 0.1 keeps the probe inside the block the feet stand in, not the one below,
        // when the bot stands exactly on a block top.
        final class_2338 feet = class_2338.method_49637(bot.method_23317() + dx * PROBE,
                bot.method_23318() + 0.1, bot.method_23321() + dz * PROBE);
        // The block above the feet cell, at body height, is enough on its own.
        if (solid(level, feet.method_10084())) return true;
        // A block at the feet counts only when the block two above the feet cell is also solid, so
        // a step with headroom stays climbable.
        return solid(level, feet) && solid(level, feet.method_10086(2));
    }

    private static boolean solid(final class_1937 level, final class_2338 pos) {
        // Any non-empty collision shape counts, partial ones included.
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }
}
