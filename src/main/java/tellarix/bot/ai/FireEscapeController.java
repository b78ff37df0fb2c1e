/*
 * Each tick re-checks the danger at the bot's feet and, while it lasts, steers the bot through
 * `BotCommands` toward a goal block chosen by a box search around the feet. The goal is kept
 * between ticks and searched again only once it stops fitting the current mode: ground while in a
 * hazard, water while only burning. `active` records that movement commands were issued, so `stop`
 * sends stop-moving only when one is owed. `ticks` caps a single escape at `MAX_TICKS`.
 */
package tellarix.bot.ai;

import net.minecraft.class_1294;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;

/**
 * Gets the bot out of fire and lava. Standing in lava or a fire block, it heads for the nearest
 * safe ground within {@link #SEARCH} blocks, jumping as it goes (which also swims it up through
 * lava); when it is only burning, it heads into water within reach to put itself out. Fire
 * resistance makes all of this unnecessary. An escape that has started runs until the bot is safe
 * or {@link #MAX_TICKS} pass.
 */
final class FireEscapeController {
    /** Search radius for safe ground or water, in blocks. */
    private static final int SEARCH = 5;
    /**
     * Cap on one escape, counted only on ticks that would otherwise steer; the counter returns to
     * 0 only in `stop`.
     */
    private static final int MAX_TICKS = 100;

    private final class_3222 bot;
    private boolean active = false;
    private int ticks = 0;
    private class_2338 goal;

    FireEscapeController(class_3222 bot) {
        this.bot = bot;
    }

    boolean isActive() {
        return active;
    }

    /** True while it steers the bot out; false once safe (or with nowhere to go while only burning). */
    boolean tick() {
        class_3218 level = bot.method_51469();
        boolean hazard = inHazard(level, bot.method_24515());
        boolean burning = bot.method_5809() && !bot.method_5799();
        // Short-circuiting means `ticks` is bumped only when the first two checks pass. A bot out
        // of danger never uses up the budget, and on the 101st running tick the escape gives up.
        if (bot.method_6059(class_1294.field_5918) || (!hazard && !burning) || ++ticks > MAX_TICKS) {
            stop();
            return false;
        }
        // A kept goal is dropped when it no longer qualifies, for example when water drained or
        // ground caught fire, or when the bot moved between hazard and burning-only mode.
        if (goal == null || !(hazard ? safeGround(level, goal) : isWater(level, goal))) {
            goal = find(level, hazard);
        }
        MinecraftServer server = level.method_8503();
        String name = bot.method_5820();
        if (goal == null) {
            // Only burning and no water near: nothing to steer for, so fight on.
            if (!hazard) { stop(); return false; }
            // In lava with no ground in sight: swim up.
            BotCommands.jumpOnce(server, name);
            active = true;
            return true;
        }
        // Offsets run to the goal's block centre. `atan2(-dx, dz)` in degrees gives 0 for a goal
        // due +z and 90 for one due -x (dx = -1, dz = 0).
        double dx = goal.method_10263() + 0.5 - bot.method_23317();
        double dz = goal.method_10260() + 0.5 - bot.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        BotCommands.setSprinting(server, name, true);
        BotCommands.moveForward(server, name);
        // Jumps every tick in a hazard, and also when the goal sits above the feet, so the bot can
        // climb out onto it.
        if (hazard || goal.method_10264() > bot.method_24515().method_10264()) BotCommands.jumpOnce(server, name);
        active = true;
        return true;
    }

    private void stop() {
        // A stop command is sent only if this controller had been steering; the state is cleared
        // either way.
        if (active) BotCommands.stopMoving(bot.method_51469().method_8503(), bot.method_5820());
        active = false;
        ticks = 0;
        goal = null;
    }

    /** The nearest safe ground (in a hazard) or water (when burning), or null. */
    private class_2338 find(class_1937 level, boolean hazard) {
        class_2338 feet = bot.method_24515();
        class_2338 best = null;
        double bestSq = Double.MAX_VALUE;
        // Scans an 11 by 11 square from one block below to two above the feet, 484 positions,
        // keeping the smallest squared offset. On a tie the first found wins: lowest dx, then dz,
        // then dy.
        for (int dx = -SEARCH; dx <= SEARCH; dx++) {
            for (int dz = -SEARCH; dz <= SEARCH; dz++) {
                for (int dy = -1; dy <= 2; dy++) {
                    class_2338 p = feet.method_10069(dx, dy, dz);
                    if (!(hazard ? safeGround(level, p) : isWater(level, p))) continue;
                    double sq = (double) dx * dx + (double) dz * dz + (double) dy * dy;
                    if (sq < bestSq) { bestSq = sq; best = p; }
                }
            }
        }
        return best;
    }

    /** Feet and head free of fire and lava, on a solid block that is not lava. */
    private static boolean safeGround(class_1937 level, class_2338 feet) {
        class_2338 below = feet.method_10074();
        class_2680 floor = level.method_8320(below);
        // An empty collision shape below means nothing to stand on, and fire or lava below is
        // ruled out as a floor.
        if (floor.method_26220(level, below).method_1110() || inHazard(level, below)) return false;
        return level.method_8320(feet).method_26215() && level.method_8320(feet.method_10084()).method_26215();
    }

    private static boolean inHazard(class_1937 level, class_2338 p) {
        class_2680 s = level.method_8320(p);
        return s.method_27852(class_2246.field_10164) || s.method_27852(class_2246.field_10036);
    }

    private static boolean isWater(class_1937 level, class_2338 p) {
        return level.method_8320(p).method_27852(class_2246.field_10382);
    }
}
