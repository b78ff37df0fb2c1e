package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.compat.McCompat;
import tellarix.util.InventoryUtils;

/**
 * Water bucket clutch — places water under the bot while falling so it lands
 * in water, then scoops the water back up with the emptied bucket.
 *
 * <h3>Sequence</h3>
 * <ol>
 *   <li>Once per fall, decide whether to clutch; if so, select the water bucket.</li>
 *   <li>When the ground is within deploy height, aim straight down and place the water.</li>
 *   <li>After landing (or a timeout), aim at the placed water and scoop it up
 *       with an empty bucket, then restore the hotbar selection.</li>
 * </ol>
 *
 * <h3>Trigger conditions</h3>
 * <ul>
 *   <li>fallDistance ≥ 4b, falling (velocityY &lt; 0)</li>
 *   <li>not elytra-flying</li>
 *   <li>EffectiveSettings.waterBucketClutch() &amp;&amp; EffectiveSettings.rollClutch()</li>
 *   <li>water bucket present in inventory</li>
 * </ul>
 *
 * <p>Return {@code true} from {@link #tick()} to pause all other AI for the
 * current tick.
 *
 * <h3>Hotbar safety</h3>
 * Saves the currently selected hotbar slot and restores it once the clutch
 * is finished.
 */
public final class WaterBucketClutchController {

    private static final float MIN_FALL_DIST    = 4.0f;
    private static final int   DEPLOY_HEIGHT    = 2;
    private static final int   MAX_DEPLOY_HEIGHT= 3;
    private static final int   SCAN_DEPTH       = 30;
    // Ticks to stay airborne after placing the water before scooping it up anyway.
    private static final int   COLLECT_TIMEOUT  = 60;

    private final class_3222 bot;

    // ── Decision state ───────────────────────────────────────────────────────────
    private boolean rolledThisFall = false;
    private boolean willClutch     = false;
    private int     bucketSlot     = -1;
    private int     prevSelected   = -1;

    // ── Refill state machine ─────────────────────────────────────────────────────
    private boolean     collectingClutch = false;
    private class_2338  clutchWaterPos   = null;
    private int         clutchBucketSlot = -1;
    private int         clutchTimer      = 0;

    public WaterBucketClutchController(class_3222 bot) {
        this.bot = bot;
    }

    /**
     * @return {@code true} to pause all other AI pipeline layers this tick.
     *         Returns {@code false} when idle (so pipeline proceeds normally).
     */
    public boolean tick() {
        class_1661 inv = bot.method_31548();

        // ── Landed: scoop the water back up, or just restore the slot ─────────────
        if (bot.method_24828()) {
            if (collectingClutch) {
                collectClutchWater(inv);
            } else if (willClutch) {
                // Landed before the water was placed; just restore the slot.
                restoreSlot(inv);
            }
            // Per-fall state is cleared on every grounded tick so the next fall rolls again.
            // prevSelected is cleared only by restoreSlot.
            rolledThisFall = false;
            willClutch     = false;
            bucketSlot     = -1;
            return false;
        }

        // ── Water placed, still airborne: hold other AI until landing ─────────────
        if (collectingClutch) {
            clutchTimer++;
            // Gives up waiting for landing after 60 ticks from placement.
            if (clutchTimer >= COLLECT_TIMEOUT) {
                // Timed out — try to scoop now and restore the slot
                collectClutchWater(inv);  // handles restore internally
            }
            return true;  // pause AI while the clutch is in progress
        }

        // These guards run before the roll, so rolledThisFall stays false until the bot is
        // actually falling at least 4 blocks.
        if (bot.method_6128()) return false;
        if (bot.method_18798().field_1351 >= 0.0) return false;
        if (bot.field_6017 < MIN_FALL_DIST) return false;

        // ── Roll the dice ──────────────────────────────────────────────────────
        if (!rolledThisFall) {
            // Set before any check so that a declined or impossible clutch is not reconsidered
            // until landing clears it.
            rolledThisFall = true;
            EffectiveSettings es = EffectiveSettings.of(bot.method_5820());
            if (!es.waterBucketClutch() || !es.rollClutch()) return false;

            int slot = findWaterBucket(inv);
            if (slot < 0) return false;

            // Saved before switching so that restoreSlot can return to the player's own slot.
            prevSelected = InventoryUtils.selected(inv);
            bucketSlot   = slot;
            willClutch   = true;
            // Select water bucket now so it's ready to deploy.
            InventoryUtils.select(inv, slot);
        }

        if (!willClutch) return false;

        // Keep water bucket selected; fire once the ground is within deploy height
        InventoryUtils.select(inv, bucketSlot);
        // deployAt is ceil(-vy) + 1 clamped to 2..3. Example: vy -0.5 gives 2, vy -1.5 gives 3,
        // and vy -3 gives 4, which clamps to 3.
        int deployAt = Math.max(DEPLOY_HEIGHT,
                Math.min(MAX_DEPLOY_HEIGHT, (int) Math.ceil(-bot.method_18798().field_1351) + 1));
        // Returning true while above deploy height keeps other layers from changing slot or pitch.
        if (blocksToGround() > deployAt) return true;

        deployWater(inv);
        return true;
    }

    // ── Actions ──────────────────────────────────────────────────────────────────

    /**
     * Aim straight down and right-click to place the water bucket at the feet.
     * Records the spot so the water can be scooped up after landing.
     */
    private void deployWater(class_1661 inv) {
        // The slot may no longer hold a water bucket; abort and give the hotbar back.
        if (!inv.method_5438(bucketSlot).method_31574(class_1802.field_8705)) {
            willClutch = false;
            restoreSlot(inv);
            return;
        }

        bot.method_36457(90f);           // straight down
        bot.field_6241 = bot.method_36454();

        bot.field_13974.method_14256(
                bot, bot.method_51469(),
                inv.method_5438(bucketSlot),
                class_1268.field_5808);
        McCompat.swing(bot, class_1268.field_5808);

        // Remember where the water went so it can be scooped up later.
        clutchWaterPos   = class_2338.method_49638(bot.method_73189());
        clutchBucketSlot = bucketSlot;
        collectingClutch = true;
        clutchTimer      = 0;
        willClutch       = false;

        TellaRix.LOGGER.info("[TellaRix] '{}' water bucket clutch! (difficulty: {})",
                bot.method_5820(),
                EffectiveSettings.of(bot.method_5820()).difficulty());
    }

    /**
     * Aim at the placed water source and right-click with an empty bucket to
     * scoop it back up. Then restore the hotbar selection.
     */
    private void collectClutchWater(class_1661 inv) {
        class_1937 level = bot.method_51469();
        if (clutchWaterPos != null && clutchBucketSlot >= 0) {
            // Look for a water source we can collect from
            class_2338 waterAt = null;
            for (class_2338 candidate : new class_2338[]{
                    clutchWaterPos, clutchWaterPos.method_10074(), clutchWaterPos.method_10087(2)}) {
                if (level.method_8320(candidate).method_27852(class_2246.field_10382)) {
                    waterAt = candidate; break;
                }
            }

            // Find any empty bucket in the hotbar; it need not be in clutchBucketSlot.
            int emptySlot = -1;
            for (int i = 0; i < 9; i++) {
                if (inv.method_5438(i).method_31574(class_1802.field_8550)) { emptySlot = i; break; }
            }

            if (waterAt != null && emptySlot >= 0) {
                // A temporary restore; restoreSlot below then returns to the slot saved before the
                // clutch.
                int prevSel = InventoryUtils.selected(inv);
                InventoryUtils.select(inv, emptySlot);

                // Aim at the water source
                double dx = waterAt.method_10263() + 0.5 - bot.method_33571().field_1352;
                double dy = waterAt.method_10264() + 0.5 - bot.method_33571().field_1351;
                double dz = waterAt.method_10260() + 0.5 - bot.method_33571().field_1350;
                double h  = Math.sqrt(dx * dx + dz * dz);
                bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
                // Pitch is negated so a target below the eye gives positive pitch. Example: water
                // directly below gives 90.
                bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, h)));
                bot.field_6241 = bot.method_36454();

                bot.field_13974.method_14256(
                        bot, level,
                        inv.method_5438(emptySlot),
                        class_1268.field_5808);
                McCompat.swing(bot, class_1268.field_5808);
                InventoryUtils.select(inv, prevSel);
            }
        }
        restoreSlot(inv);
        collectingClutch = false;
        clutchWaterPos   = null;
        clutchBucketSlot = -1;
        clutchTimer      = 0;
    }

    // ── External hooks ───────────────────────────────────────────────────────────

    /** Call to abort clutch planning for the current fall. */
    public void suppressThisFall() {
        // Only blocks a new decision until landing clears rolledThisFall. A clutch already
        // collecting is unaffected.
        rolledThisFall = true;
        willClutch     = false;
    }

    // ── Inventory helpers ─────────────────────────────────────────────────────────

    private void restoreSlot(class_1661 inv) {
        // -1 marks nothing to restore, so repeated calls restore at most once.
        if (prevSelected >= 0) {
            InventoryUtils.select(inv, prevSelected);
            prevSelected = -1;
        }
    }

    /**
     * Returns a hotbar slot (0–8) containing a water bucket. Moves one to the
     * hotbar if needed. Returns −1 if no water bucket is in inventory.
     */
    private int findWaterBucket(class_1661 inv) {
        for (int i = 0; i < 9; i++)
            if (inv.method_5438(i).method_31574(class_1802.field_8705)) return i;
        for (int i = 9; i < 36; i++)
            if (inv.method_5438(i).method_31574(class_1802.field_8705))
                return InventoryUtils.moveToHotbarSafe(inv, i);
        return -1;
    }

    // ── Ground scan ───────────────────────────────────────────────────────────────

    private int blocksToGround() {
        class_2338 feet  = class_2338.method_49638(bot.method_73189());
        class_1937 level = bot.method_51469();
        // Starts at 1, the block directly below the feet, and the returned i is that block count.
        for (int i = 1; i <= SCAN_DEPTH; i++) {
            class_2338 below = feet.method_10087(i);
            if (!level.method_8320(below).method_26220(level, below).method_1110())
                return i;
        }
        // With no ground within 30 blocks the result is 30, which is always above deployAt, so no
        // water is placed.
        return SCAN_DEPTH;
    }

}
