package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3610;

import tellarix.EffectiveSettings;
import tellarix.compat.McCompat;
import tellarix.util.InventoryUtils;

/**
 * Scoops up a water source next to a target caught in a cobweb, using an empty
 * bucket.
 *
 * Activates only when:
 *  - web drain is enabled for the bot;
 *  - the current target is alive and webbed (target's feet cell is a cobweb, OR
 *    the cell above it is a cobweb);
 *  - the bot has an empty bucket in hotbar or inventory;
 *  - there's a water source near the target within reach of the bot.
 *
 * After a per-difficulty reaction delay the drain is rolled; a skipped or
 * completed drain starts a cooldown.
 */
public final class WebDrainController {

    private static final int WATER_SCAN_R = 2;
    private static final double REACH = 4.5;
    private static final int DRAIN_COOLDOWN = 8;
    private static final int SKIP_COOLDOWN = 16;

    private final class_3222 bot;
    private int cooldown = 0;

    /// Ticks remaining before the drain roll. -1 = no delay running.
    private int reactTicks = -1;

    public WebDrainController(class_3222 bot) {
        this.bot = bot;
    }

    /// Returns true on a drain tick. False if not in web, no bucket, no water, or
    /// on cooldown.
    public boolean tick(class_1309 target) {
        // Every early return clears reactTicks, so the delay starts over once all conditions hold
        // again.
        if (cooldown > 0) { cooldown--; reactTicks = -1; return false; }
        if (target == null || !target.method_5805()) { reactTicks = -1; return false; }
        if (!(bot.method_51469() instanceof class_3218 sl)) { reactTicks = -1; return false; }
        var es = EffectiveSettings.of(bot.method_5820());
        if (!es.useWebDrain()) { reactTicks = -1; return false; }
        if (!targetInCobweb(sl, target)) { reactTicks = -1; return false; }
        int bucketSlot = findEmptyBucket();
        if (bucketSlot < 0) { reactTicks = -1; return false; }

        class_2338 water = findDrainableWater(sl, target);
        if (water == null) { reactTicks = -1; return false; }

        // The delay is loaded once. A delay of 3 returns false on three qualifying ticks and rolls
        // on the fourth; a delay of 0 rolls at once.
        if (reactTicks < 0) {
            reactTicks = es.difficultyParams().webDrainDelayTicks();
        }
        if (reactTicks > 0) { reactTicks--; return false; }
        reactTicks = -1;

        // A skipped roll waits 16 ticks, twice the cooldown after a drain.
        if (!es.rollWebDrain()) { cooldown = SKIP_COOLDOWN; return false; }

        drain(sl, water, bucketSlot);
        cooldown = DRAIN_COOLDOWN;
        return true;
    }

    /**
     * Also true during the cooldown after a skipped roll.
     */
    public boolean isExecuting() { return cooldown > 0; }

    public void reset() { cooldown = 0; reactTicks = -1; }

    private boolean targetInCobweb(class_1937 level, class_1309 target) {
        class_2338 feet = target.method_24515();
        return level.method_8320(feet).method_27852(class_2246.field_10343)
            || level.method_8320(feet.method_10084()).method_27852(class_2246.field_10343);
    }

    private int findEmptyBucket() {
        class_1661 inv = bot.method_31548();
        // Slots 0-35 only; the off-hand is not searched. Hotbar slots come first.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8550)) return i;
        }
        return -1;
    }

    private class_2338 findDrainableWater(class_1937 level, class_1309 target) {
        class_2338 feet = target.method_24515();
        class_243 eye = bot.method_33571();
        class_2338 best = null;
        // Starting at REACH squared keeps only cells within 4.5 of the eye. With <=, a later cell
        // at equal distance wins. The box is 5x4x5, reaching 1 below the feet and 2 above.
        double bestD = REACH * REACH;

        for (int dx = -WATER_SCAN_R; dx <= WATER_SCAN_R; dx++) {
            for (int dy = -1; dy <= WATER_SCAN_R; dy++) {
                for (int dz = -WATER_SCAN_R; dz <= WATER_SCAN_R; dz++) {
                    class_2338 p = feet.method_10069(dx, dy, dz);
                    class_3610 fs = level.method_8316(p);
                    if (fs.method_15771() && fs.method_15767(class_3486.field_15517)) {
                        double d = eye.method_1028(p.method_10263() + 0.5, p.method_10264() + 0.5,
                                p.method_10260() + 0.5);
                        // within reach; prefer the closest
                        if (d <= bestD) {
                            bestD = d;
                            best = p;
                        }
                    }
                }
            }
        }
        return best;
    }

    private void drain(class_1937 level, class_2338 water, int bucketSlot) {
        class_1661 inv = bot.method_31548();
        int prevSel = InventoryUtils.selected(inv);
        // The bucket is used from the main hand; one outside the hotbar is swapped
        // into the selected slot for the use.
        int useSlot = bucketSlot;
        boolean swapped = false;
        int storedAt = -1;
        // A hotbar bucket is used in place.
        if (bucketSlot > 8) {
            // Bucket is in main inventory: swap it with the selected hotbar slot.
            storedAt = bucketSlot;
            useSlot = prevSel; // overwrite the slot we're about to restore to.
            class_1799 bucket = inv.method_5438(storedAt).method_7972();
            class_1799 held = inv.method_5438(useSlot).method_7972();
            inv.method_5447(useSlot, bucket);
            inv.method_5447(storedAt, held);
            swapped = true;
        }
        InventoryUtils.select(inv, useSlot);
        aimAt(water);

        var gm = bot.field_13974;
        gm.method_14256(bot, level, inv.method_5438(useSlot), class_1268.field_5808);
        McCompat.swing(bot, class_1268.field_5808);

        // Restore selection and bucket layout.
        if (swapped) {
            // The use result goes back to the bucket's old slot, and the original held item
            // returns. Example: a bucket in slot 20 with slot 2 selected puts slot 2's item in 20
            // during the use, then back in 2, with the result in 20.
            class_1799 nowWater = inv.method_5438(useSlot).method_7972();
            class_1799 original = inv.method_5438(storedAt).method_7972();
            inv.method_5447(useSlot, original);
            inv.method_5447(storedAt, nowWater);
        }
        // The selection is restored even when nothing was swapped.
        InventoryUtils.select(inv, prevSel);
    }

    private void aimAt(class_2338 water) {
        class_243 eye = bot.method_33571();
        double dx = water.method_10263() + 0.5 - eye.field_1352;
        double dy = water.method_10264() + 0.5 - eye.field_1351;
        double dz = water.method_10260() + 0.5 - eye.field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // Negated, so a cell below the eye gives a positive pitch. For example, 1 down and 1
        // across gives 45.
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, horiz)));
        bot.field_6241 = bot.method_36454();
    }
}
