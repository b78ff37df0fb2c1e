/*
 * Frees a server-side bot from cobwebs, one step per call to tick(). tick() acts as a small state
 * machine. It continues an active mining phase first, then an active water phase that waits and
 * scoops the placed water back up. Otherwise it looks for a web, waits out a reaction delay, and
 * picks shears, water, pearl or mining. The phases share state across ticks through instance
 * fields: the escaping and mining flags, the recorded positions, the counters and the saved hotbar
 * selection. The water path restores that selection in endWaterEscape, and the pearl path restores
 * it before returning.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;
import tellarix.util.WaterRules;
import tellarix.util.WebDetect;
import tellarix.util.WebPlacer;

/**
 * Gets the bot out of cobwebs, trying in order:
 * 
 * <ol>
 *   <li>If it holds shears, mine the cobwebs out of the way;
 *   <li>Place water over the web from a water bucket, then scoop it back up;
 *   <li>Throw an ender pearl to a nearby standable spot;
 *   <li>Otherwise mine the cobwebs with the web cutter.
 * </ol>
 */
public final class CobwebEscapeController {
    /**
     * Maximum wait, in ticks, before scooping while the web is still present; once the web is gone
     * the scoop starts at once.
     */
    private static final int PICKUP_DELAY = 10;
    /**
     * Cap on scoop attempts counted in scoopTicks; past it the water escape is abandoned.
     */
    private static final int SCOOP_TIMEOUT = 100;
    /**
     * Horizontal search radius for pearl landings, also the divisor in the distance score.
     */
    private static final int PEARL_RADIUS = 5;
    /**
     * Cooldown in ticks set after a successful pearl throw.
     */
    private static final int PEARL_RETRY = 40;
    /**
     * Pitch used when the aim point is almost straight above or below (horizontal distance 0.05 or
     * less).
     */
    private static final float PEARL_PITCH = -24;

    private final class_3222 bot;

    /**
     * True from startWaterEscape until endWaterEscape.
     */
    private boolean escaping = false;
    private int pickupTimer = 0;
    private int scoopTicks = 0;
    private class_2338 waterPos = null;
    private class_2338 cobwebPos = null;
    private int bucketSlot = -1;
    /**
     * Slot to restore after a water escape or pearl throw; -1 means nothing is saved.
     */
    private int prevSelected = -1;
    private int pearlRetry = 0;
    /**
     * -1 means no reaction delay is running; it is loaded from the difficulty settings when a web
     * is first seen.
     */
    private int reactTicks = -1;

    // Incremental mining escape: keeps mining webs while the bot is still touching one.
    private boolean mining = false;
    private class_2338 miningPos = null;
    private int miningTicks = 0;
    /**
     * Summed per-tick break progress for miningPos; at 1.0 or more a break is requested.
     */
    private float mineProgress = 0;

    public CobwebEscapeController(class_3222 bot) {
        this.bot = bot;
    }

    /** Returns true while busy escaping (caller should not set intent).
     *  Returns false when there is nothing to do or while waiting out the reaction delay. */
    public boolean tick() {
        // The pearl cooldown runs down on every call, whatever path is taken afterwards.
        if (pearlRetry > 0) pearlRetry--;
        // The setting is read only when no water escape is running, so one already started
        // finishes even if the setting is turned off, while mining is stopped.
        if (!escaping && !new EffectiveSettings(bot.method_5820()).webEscape()) {
            if (mining) endSwordMine();
            return false;
        }
        // Mining is checked before the water phase and continues only while the bot still touches
        // a web.
        if (mining) {
            class_1937 level = bot.method_51469();
            if (!isTrappedInCobweb(level)) {
                endSwordMine();
                return false;
            }
            return tickSwordMine(level);
        }
        if (escaping) {
            class_1937 level = bot.method_51469();
            boolean cobwebGone = cobwebPos == null || !level.method_8320(cobwebPos).method_27852(class_2246.field_10343);
            // Thanks to short-circuiting, the timer drops only while the web remains. With the
            // timer at 10, nine calls return true and the tenth falls through to scooping.
            if (!cobwebGone && --pickupTimer > 0) return true;
            class_2338 waterAt = findWaterSourceNearby(level);
            // No water found at any candidate means it was already picked up or has moved, so the
            // escape ends.
            if (waterAt == null) {
                endWaterEscape();
                return false;
            }
            if (++scoopTicks > SCOOP_TIMEOUT) {
                endWaterEscape();
                return false;
            }
            // If the stack checked here is already an empty bucket, it is used as is, with no
            // inventory moves.
            if (bot.method_6079().method_31574(class_1802.field_8550)) {
                aimAtBlock(waterAt);
                bot.field_13974.method_14256(bot, level, bot.method_6079(), class_1268.field_5810);
                return true;
            }
            // Otherwise an empty bucket is brought to the hotbar, selected and used. The slot
            // emptied in startWaterEscape normally supplies it.
            int emptyBucket = findEmptyBucket();
            if (emptyBucket < 0) {
                endWaterEscape();
                return false;
            }
            class_1661 inv = bot.method_31548();
            emptyBucket = InventoryUtils.moveToHotbarSafe(inv, emptyBucket);
            InventoryUtils.select(inv, emptyBucket);
            aimAtBlock(waterAt);
            bot.field_13974.method_14256(bot, level, inv.method_5438(emptyBucket), class_1268.field_5808);
            return true;
        }
        class_1937 level = bot.method_51469();
        class_2338 web = WebDetect.firstWeb(bot);
        if (web == null) {
            reactTicks = -1;
            return false;
        }
        // The delay is read once per sighting and counted down on later calls.
        if (reactTicks < 0) {
            reactTicks = new EffectiveSettings(bot.method_5820()).difficultyParams().webEscapeDelayTicks();
        }
        // Returning false while waiting leaves the caller free to set intent.
        if (reactTicks > 0) {
            reactTicks--;
            return false;
        }
        // Reset so the next web sighting gets a fresh delay.
        reactTicks = -1;
        // Shears cut the web directly; otherwise try water, then a pearl, then mining.
        if (WebPlacer.hasShears(bot)) return tickSwordMine(level);
        // No water is tried where WaterRules reports that it evaporates.
        class_2338 waterPlace = WaterRules.evaporates(level, web) ? null
                : findWaterPlacementPos(level, web);
        if (waterPlace != null && findWaterBucket() >= 0) {
            startWaterEscape(level, web, waterPlace);
            return true;
        }
        if (pearlRetry <= 0 && tryPearlEscape(level)) {
            pearlRetry = PEARL_RETRY;
            return true;
        }
        // Mining is used only when no pearl is held. With a pearl that is on cooldown or could not
        // be thrown, the bot returns true and does nothing until a throw succeeds.
        if (findPearl() < 0) return tickSwordMine(level);
        return true;
    }

    /**
     * Mines one cobweb incrementally with the web cutter, aiming at it and swinging every tick.
     * Restarts progress when a different web is picked.
     */
    private boolean tickSwordMine(class_1937 level) {
        String name = bot.method_5820();
        class_2338 web = pickCobwebToMine(level);
        if (web == null) {
            endSwordMine();
            return false;
        }
        // Progress restarts when a new web is chosen. The continuous-mining command is sent only
        // once, when mining begins.
        if (!mining || !web.equals(miningPos)) {
            miningPos = web;
            miningTicks = 0;
            mineProgress = 0;
            equipSword();
            if (!mining) {
                mining = true;
                BotCommands.mineContinuous(server(), name);
            }
        }
        miningTicks++;
        aimAtBlock(miningPos);
        McCompat.swing(bot, class_1268.field_5808);
        class_2680 webState = level.method_8320(miningPos);
        // Progress is added only while the block is still a cobweb, using the per-tick amount its
        // state reports for this bot.
        if (webState.method_27852(class_2246.field_10343)) {
            mineProgress += webState.method_26165(bot, level, miningPos);
            // Progress is not reset after the request, so the break is asked for on each tick
            // until the web is gone or another web is picked.
            if (mineProgress >= 1.0f) bot.field_13974.method_14266(miningPos);
        }
        return true;
    }

    private void endSwordMine() {
        // The stop command is sent only if mining was active, so repeated calls are harmless.
        if (mining) BotCommands.stopMining(server(), bot.method_5820());
        mining = false;
        miningPos = null;
        miningTicks = 0;
        mineProgress = 0;
    }

    /**
     * Returns the cobweb to cut: one on the side facing away from the nearest player, if any.
     * Falls back to the first web the bot touches.
     */
    private class_2338 pickCobwebToMine(class_1937 level) {
        // Nearest player within 16 blocks of the bot.
        class_1657 threat = level.method_18460(bot, 16.0D);
        if (threat != null) {
            double dx = bot.method_23317() - threat.method_23317();
            double dz = bot.method_23321() - threat.method_23321();
            double len = Math.hypot(dx, dz);
            // Skipped when the player stands in the same column, since the direction is undefined
            // there.
            if (len > 0.001) {
                dx /= len;
                dz /= len;
                class_2338 feet = bot.method_24515();
                // Blocks one step away from the threat, at feet height and at head height. Bot at
                // (0.5, 64, 0.5) with the player at (0.5, 64, -3.5) gives a direction of (0, 1),
                // so (0, 64, 1) and the block at head height above it are checked.
                class_2338[] outward = {
                        class_2338.method_49637(bot.method_23317() + dx, bot.method_23318() + 0.1,
                                bot.method_23321() + dz),
                        class_2338.method_49637(bot.method_23317() + dx, bot.method_23320(),
                                bot.method_23321() + dz)};
                for (class_2338 p : outward) {
                    // The bot's own feet block is excluded so that an outward web is preferred.
                    if (!p.equals(feet) && level.method_8320(p).method_27852(class_2246.field_10343)) return p;
                }
            }
        }
        return WebDetect.firstWeb(bot);
    }

    private void equipSword() {
        WebPlacer.equipWebCutter(bot);
    }

    private MinecraftServer server() {
        return bot.method_51469().method_8503();
    }

    /** True while the bot touches a cobweb. */
    private boolean isTrappedInCobweb(class_1937 level) {
        return WebDetect.touchingWeb(bot);
    }

    /** An air block to place a water source in: above the web, or above a second web stacked on it.
     *  Null if that spot is not air. */
    private class_2338 findWaterPlacementPos(class_1937 level, class_2338 web) {
        class_2338 above = web.method_10084();
        // Web at y=64 with another web at y=65: water goes to y=66 only if that block is air.
        if (level.method_8320(above).method_27852(class_2246.field_10343)) {
            return level.method_8320(above.method_10084()).method_26215() ? above.method_10084() : null;
        }
        return level.method_8320(above).method_26215() ? above : null;
    }

    private void startWaterEscape(class_1937 level, class_2338 web, class_2338 waterPlace) {
        // Checked again here because the bucket slot is needed below.
        bucketSlot = findWaterBucket();
        if (bucketSlot < 0) return;
        waterPos = waterPlace;
        cobwebPos = web;
        class_1661 inv = bot.method_31548();
        // Saved before the move so that endWaterEscape can restore it.
        prevSelected = InventoryUtils.selected(inv);
        bucketSlot = InventoryUtils.moveToHotbarSafe(inv, bucketSlot);
        InventoryUtils.select(inv, bucketSlot);
        aimAtBlock(waterPlace);
        // The water block is set directly in the level, and the bucket slot is then replaced with
        // an empty bucket to match.
        level.method_8501(waterPlace, class_2246.field_10382.method_9564());
        inv.method_5447(bucketSlot, new class_1799(class_1802.field_8550));
        McCompat.swing(bot, class_1268.field_5808);
        // A null player means the sound is not excluded for any player.
        level.method_8396(null, waterPlace, class_3417.field_14834, class_3419.field_15248, 1.0f, 1.0f);
        escaping = true;
        pickupTimer = PICKUP_DELAY;
    }

    private class_2338 findWaterSourceNearby(class_1937 level) {
        class_2338 feet = bot.method_24515();
        // With a recorded placement, the candidates are the placed spot, one and two blocks below
        // it, then the bot's feet and head. The first position whose fluid passes both checks is
        // returned.
        class_2338[] candidates = waterPos == null
                ? new class_2338[] {feet, feet.method_10084()}
                : new class_2338[] {waterPos, waterPos.method_10074(),
                        waterPos.method_10087(2), feet, feet.method_10084()};
        for (class_2338 p : candidates) {
            class_3610 fluid = level.method_8316(p);
            if (fluid.method_15771() && fluid.method_15767(class_3486.field_15517)) return p;
        }
        return null;
    }

    private int findEmptyBucket() {
        class_1661 inv = bot.method_31548();
        // Scans slots 0–35 and returns the first match.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8550)) return i;
        }
        return -1;
    }

    private void endWaterEscape() {
        // The selection is restored only if a slot was saved.
        if (prevSelected >= 0) {
            InventoryUtils.select(bot.method_31548(), prevSelected);
            prevSelected = -1;
        }
        escaping = false;
        waterPos = null;
        cobwebPos = null;
        bucketSlot = -1;
        scoopTicks = 0;
    }

    /** Throws an ender pearl at a nearby landing spot; restores the selected slot afterwards. */
    private boolean tryPearlEscape(class_1937 level) {
        // Fails at once while the pearl item is on cooldown.
        if (bot.method_7357().method_7904(new class_1799(class_1802.field_8634))) return false;
        int pearlSlot = findPearl();
        if (pearlSlot < 0) return false;
        class_243 target = findPearlTarget(level);
        if (target == null) return false;
        pearlSlot = InventoryUtils.moveToHotbarSafe(bot.method_31548(), pearlSlot);
        // The selection is saved after the move, and every exit below restores it and clears
        // prevSelected.
        prevSelected = InventoryUtils.selected(bot.method_31548());
        InventoryUtils.select(bot.method_31548(), pearlSlot);
        aimAtPoint(target);
        class_1799 pearl = bot.method_31548().method_5438(pearlSlot); // re-check in case the slot shifted
        if (!pearl.method_31574(class_1802.field_8634)) {
            InventoryUtils.select(bot.method_31548(), prevSelected);
            prevSelected = -1;
            return false;
        }
        try {
            bot.field_13974.method_14256(bot, level, pearl, class_1268.field_5808); // throw the pearl
        } catch (Exception ignored) {
            InventoryUtils.select(bot.method_31548(), prevSelected);
            prevSelected = -1;
            return false;
        }
        InventoryUtils.select(bot.method_31548(), prevSelected);
        prevSelected = -1;
        // A true result makes tick start the PEARL_RETRY cooldown.
        return true;
    }

    /** The landing spot within PEARL_RADIUS: prefers about 4 blocks away and in the away-from-wall
     * direction, among standable spots. Falls back to a point straight away from the wall. */
    private class_243 findPearlTarget(class_1937 level) {
        class_2338 origin = bot.method_24515();
        float awayYaw = awayFromWallYaw(level);
        class_243 best = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int dx = -PEARL_RADIUS; dx <= PEARL_RADIUS; dx++) {
            for (int dz = -PEARL_RADIUS; dz <= PEARL_RADIUS; dz++) {
                double horizSq = (double) dx * dx + (double) dz * dz;
                // Skips the bot's own column and cells outside the circle. For example, (4, 4)
                // gives 32 > 25 and is skipped.
                if (horizSq < 1 || horizSq > PEARL_RADIUS * PEARL_RADIUS) continue;
                // Heights go from +2 down to -2; since only a strictly higher score replaces the
                // best, the higher spot wins a tie.
                for (int dy = 2; dy >= -2; dy--) {
                    class_2338 stand = origin.method_10069(dx, dy, dz);
                    if (!isStandableLanding(level, stand)) continue;
                    double dist = Math.sqrt(horizSq);
                    // Distance 4 scores 1.0, distance 1 scores 0.4, distance 5 scores 0.8.
                    double distScore = 1.0 - Math.abs(dist - 4.0) / PEARL_RADIUS; // ~4 blocks away is best
                    double dirX = dx / dist;
                    double dirZ = dz / dist;
                    double awayRad = Math.toRadians(awayYaw);
                    double awayX = -Math.sin(awayRad);
                    // Turns the yaw into a direction: yaw 0 gives (0, 1), yaw 90 gives (-1, 0),
                    // the inverse of the formula in aimAtPoint.
                    double awayZ = Math.cos(awayRad);
                    double alignScore = dirX * awayX + dirZ * awayZ; // prefer heading away from the wall
                    // Alignment runs from -1 to 1 and is weighted by 1.5, so direction outweighs
                    // distance. A spot 4 blocks away scores 2.5 if aligned with the away direction
                    // and -0.5 if opposite.
                    double score = distScore + alignScore * 1.5;
                    if (score > bestScore) {
                        bestScore = score;
                        best = class_243.method_24953(stand);
                    }
                }
            }
        }
        if (best != null) return best;
        return fallbackPearlTarget();
    }

    /** The yaw pointing away from the nearest wall.
     *  Counts solid blocks at foot/head height up to 2 blocks out in each horizontal direction and
     *  returns the opposite of the most solid one. */
    private float awayFromWallYaw(class_1937 level) {
        class_2338 feet = bot.method_24515();
        float bestWallYaw = bot.method_36454();
        int bestSolid = -1;
        for (class_2350 dir : class_2350.class_2353.field_11062) {
            int solid = 0;
            // Starting at d=0 includes the bot's own column, so a solid block there counts for
            // every direction.
            for (int d = 0; d <= 2; d++) {
                class_2338 check = feet.method_10079(dir, d);
                if (isSolidAt(level, check) || isSolidAt(level, check.method_10084())) solid++;
            }
            // Only a strictly higher count wins, so on a tie the earliest direction in iteration
            // order is kept.
            if (solid > bestSolid) {
                bestSolid = solid;
                bestWallYaw = dir.method_10144();
            }
        }
        if (bestSolid <= 0) return bot.method_36454(); // open all around
        // The result may exceed 180 degrees; the sine and cosine users handle that.
        return bestWallYaw + 180; // opposite of the wall direction
    }

    /** Fallback: the point 4 blocks along the away-from-wall direction. */
    private class_243 fallbackPearlTarget() {
        float awayYaw = awayFromWallYaw(bot.method_51469());
        double rad = Math.toRadians(awayYaw);
        // Uses the same yaw-to-direction mapping as the scoring and keeps the bot's current
        // height.
        return new class_243(bot.method_23317() - Math.sin(rad) * 4.0, bot.method_23318(),
                bot.method_23321() + Math.cos(rad) * 4.0);
    }

    /** A standable spot: block below solid and not a cobweb, feet AND head passable, not in a cobweb. */
    private boolean isStandableLanding(class_1937 level, class_2338 stand) {
        class_2338 below = stand.method_10074();
        // Uses the same shape test as isSolidAt: the block below must count as solid, while the
        // feet and head blocks must not.
        if (level.method_8320(below).method_26220(level, below).method_1110()) return false;
        if (level.method_8320(below).method_27852(class_2246.field_10343)) return false;
        if (level.method_8320(stand).method_27852(class_2246.field_10343)) return false;
        if (!level.method_8320(stand).method_26220(level, stand).method_1110()) return false;
        if (!level.method_8320(stand.method_10084()).method_26220(level, stand.method_10084()).method_1110()) {
            return false;
        }
        return !level.method_8320(stand.method_10084()).method_27852(class_2246.field_10343);
    }

    private void aimAtBlock(class_2338 pos) {
        aimAtPoint(class_243.method_24953(pos));
    }

    private void aimAtPoint(class_243 point) {
        // Horizontal offsets are measured from one position vector and the vertical offset from a
        // separate height value.
        double dx = point.field_1352 - bot.method_33571().field_1352;
        double dy = point.field_1351 - bot.method_23320();
        double dz = point.field_1350 - bot.method_33571().field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // A target at +Z gives yaw 0, and one at -X gives yaw 90.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Negative pitch for targets above the aim origin.
        float pitch = horiz > 0.05 ? (float) -Math.toDegrees(Math.atan2(dy, horiz)) : PEARL_PITCH;
        bot.method_36456(yaw);
        bot.method_36457(pitch);
        // The extra yaw field gets the same value, so all three agree.
        bot.field_6241 = yaw;
    }

    private static boolean isSolidAt(class_1937 level, class_2338 pos) {
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }

    private int findWaterBucket() {
        // Scans slots 0–35, the same range as findEmptyBucket.
        for (int i = 0; i < 36; i++) {
            if (bot.method_31548().method_5438(i).method_31574(class_1802.field_8705)) return i;
        }
        return -1;
    }

    private int findPearl() {
        class_1661 inv = bot.method_31548();
        // Hotbar slots are searched first, so a pearl already there needs no move before it is
        // thrown.
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8634)) return i;
        }
        for (int i = 9; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8634)) return i;
        }
        return -1;
    }
}
