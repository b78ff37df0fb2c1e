/*
 * While idle, tick scans every SCAN_GAP ticks for the nearest placed shulker box holding kit that
 * is at least TARGET_CLEAR from the target. It then walks toward the box each tick until within
 * REACH and takes one stack a tick through RestockController.takeOne. box is both the raid's goal
 * and its running flag. The raid ends when the setting is off, MAX_TICKS passes, the box is gone,
 * the target comes within 6 blocks of it or nothing more can be taken.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2627;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;

/**
 * Shulker raid ({@code shulkerSteal}): a placed shulker box nearby with kit in it, someone's regear,
 * is walked to and emptied of that kit one stack a tick. Only while the target keeps its distance
 * from the box; the caller cancels a raid while healing, crystalling or restocking.
 */
final class ShulkerRaidController {
    /** Boxes this far (each axis) from the bot are looked for. */
    static final int SCAN_RADIUS = 6;
    /** Items are taken from this close. */
    static final double REACH = 4.0;
    /** The target must be at least this far from the box. */
    static final double TARGET_CLEAR = 6.0;
    /** Ticks between scans while idle. */
    private static final int SCAN_GAP = 20;
    /** A raid ends after this many ticks in any case. */
    private static final int MAX_TICKS = 100;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private class_2338 box;
    private int ticks = 0;
    /**
     * Idle calls left until the next scan. It starts at 0, so the very first call scans.
     */
    private int scanIn = 0;

    ShulkerRaidController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5820();
    }

    boolean isExecuting() {
        return box != null;
    }

    boolean tick(class_1309 target) {
        if (!EffectiveSettings.of(botName).shulkerSteal()) {
            reset();
            return false;
        }
        class_1937 level = bot.method_51469();
        if (box == null) {
            // Pre-decrement: after scanIn is set to 20, the next 19 calls return early and the
            // 20th scans.
            if (--scanIn > 0) return false;
            scanIn = SCAN_GAP;
            box = findBox(level, target);
            if (box == null) return false;
            ticks = 0;
        }
        class_243 centre = class_243.method_24953(box);
        // The box and the target's distance are checked again every tick, so a broken box or a
        // target stepping close ends the raid at once.
        if (++ticks > MAX_TICKS || !(level.method_8321(box) instanceof class_2627 be)
                || (target != null && !targetClear(target.method_73189().method_1022(centre)))) {
            reset();
            return false;
        }
        GearUse.look(bot, centre);
        // Until the box centre is within REACH (4), the bot keeps walking and takes nothing.
        if (bot.method_33571().method_1022(centre) > REACH) {
            bot.method_5728(true);
            BotCommands.moveForward(server, botName);
            if (bot.field_5976 && bot.method_24828()) BotCommands.jumpOnce(server, botName);
            return true;
        }
        // takeOne returns false when no kit is left or nothing fits, and that ends the raid.
        if (!RestockController.takeOne(bot, be)) reset();
        return true;
    }

    void reset() {
        box = null;
        ticks = 0;
    }

    /** The nearest placed shulker box with kit in it, away from the target. */
    private class_2338 findBox(class_1937 level, class_1309 target) {
        class_2338 feet = bot.method_24515();
        class_2338 best = null;
        double bestDist = Double.MAX_VALUE;
        // The scan covers 13 × 5 × 13 = 845 blocks around the feet: 6 each way sideways and 2 up
        // and down.
        for (int dx = -SCAN_RADIUS; dx <= SCAN_RADIUS; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -SCAN_RADIUS; dz <= SCAN_RADIUS; dz++) {
                    class_2338 p = feet.method_10069(dx, dy, dz);
                    if (!(level.method_8321(p) instanceof class_2627 be) || !hasKit(be)) continue;
                    class_243 c = class_243.method_24953(p);
                    // Boxes within 6 blocks of the target are skipped, since tick would cancel a
                    // raid on them straight away.
                    if (target != null && !targetClear(target.method_73189().method_1022(c))) continue;
                    double d = bot.method_73189().method_1022(c);
                    if (d < bestDist) {
                        best = p;
                        bestDist = d;
                    }
                }
            }
        }
        return best;
    }

    private static boolean hasKit(class_2627 be) {
        for (int i = 0; i < be.method_5439(); i++) {
            if (RestockController.isRestockWorthy(be.method_5438(i))) return true;
        }
        return false;
    }

    /**
     * The bound is inclusive, so a target exactly 6.0 from the box counts as clear.
     */
    static boolean targetClear(double targetToBox) {
        return targetToBox >= TARGET_CLEAR;
    }
}
