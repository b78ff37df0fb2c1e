/*
 * Swaps a totem into the bot's selected hotbar slot when a forecast mace dive looks lethal, and
 * restores the earlier selection once the danger has passed. tick runs a two-state machine over
 * the shared fields holding, restoreSlot, holdTicks and quietTicks. When idle, it arms only if the
 * soonest dive lands within RAISE_TICKS, is lethal, is not shield-covered, no offhand totem is
 * present, the maceTotem setting is on and a totem is found. While holding, it re-raises the totem
 * every tick until one of the release conditions fires. reassert re-applies the selection between
 * ticks, and reset drops out of holding.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.util.InventoryUtils;
import tellarix.util.VexLog;

final class MaceTotemGuard {

    private static final int RAISE_TICKS = 6;
    /**
     * Forecast damage is scaled by this before comparing with health, e.g. 18 damage becomes 20.7,
     * which counts as lethal at 20 health.
     */
    private static final double DAMAGE_MARGIN = 1.15;
    /**
     * The hold ends after 60 ticks even if dives keep arriving.
     */
    private static final int MAX_HOLD_TICKS = 6 * 10;
    /**
     * Release needs this many consecutive ticks with no incoming dive.
     */
    private static final int RELEASE_TICKS = 4;

    private final class_3222 bot;
    private final String botName;
    private final MaceDiveForecast forecast;

    private boolean holding = false;
    /**
     * -1 means nothing to restore, and release only restores values from 0 to 8.
     */
    private int restoreSlot = -1;
    private int holdTicks = 0;
    private int quietTicks = 0;

    MaceTotemGuard(class_3222 bot, String botName, MaceDiveForecast forecast) {
        this.bot = bot;
        this.botName = botName;
        this.forecast = forecast;
    }

    boolean isHolding() {
        return holding;
    }

    /**
     * Returns true when the totem is held after this tick. dive may be null, and then nothing
     * counts as incoming.
     */
    boolean tick(int tickCount) {
        MaceDiveForecast.Dive dive = forecast.soonest();
        boolean shieldCovers = bot.method_6039()
                && dive != null && !dive.axe();
        boolean incoming = dive != null && dive.ticks() <= RAISE_TICKS
                && lethal(dive) && !shieldCovers;

        if (holding) {
            holdTicks++;
            // Any incoming tick resets the count, so only an unbroken quiet stretch leads to
            // release.
            quietTicks = incoming ? 0 : quietTicks + 1;
            if (quietTicks >= RELEASE_TICKS || holdTicks >= MAX_HOLD_TICKS
                    || hasOffhandTotem() || !EffectiveSettings.of(botName).maceTotem()) {
                release();
                return false;
            }
            // The totem is searched for again every tick, because it may have moved or be gone.
            int slot = findTotemSlot();
            if (slot < 0) {
                release();
                return false;
            }
            raise(slot);
            return true;
        }

        if (!incoming || hasOffhandTotem()
                || !EffectiveSettings.of(botName).maceTotem()) {
            return false;
        }
        int slot = findTotemSlot();
        if (slot < 0) return false;

        holding = true;
        holdTicks = 0;
        quietTicks = 0;
        // The selection is saved before raise changes it, so release can switch back.
        restoreSlot = InventoryUtils.selected(bot.method_31548());
        raise(slot);
        VexLog.detail(TellaRix.LOGGER, "[TellaRix] '{}' totem in main hand: {} lands in {} ticks for ~{} damage",
                botName, dive.diver().method_5820(), dive.ticks(),
                String.format("%.1f", dive.damage()));
        return true;
    }

    void reassert() {
        if (!holding) return;
        int slot = findTotemSlot();
        if (slot >= 0) raise(slot);
    }

    void reset() {
        if (holding) release();
    }

    /**
     * Health is the sum of method_6032 and method_6067. With 12 + 4 = 16, a 14-damage dive scales
     * to 16.1 and counts as lethal.
     */
    private boolean lethal(MaceDiveForecast.Dive dive) {
        double hp = bot.method_6032() + bot.method_6067();
        return dive.damage() * DAMAGE_MARGIN >= hp;
    }

    private boolean hasOffhandTotem() {
        return bot.method_6079().method_31574(class_1802.field_8288);
    }

    /**
     * The currently selected slot wins, so no switch is needed. Otherwise slots 0 to 35 are
     * scanned and the first match is returned.
     */
    private int findTotemSlot() {
        class_1661 inv = bot.method_31548();
        int held = InventoryUtils.selected(inv);
        if (inv.method_5438(held).method_31574(class_1802.field_8288)) return held;
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8288)) return i;
        }
        return -1;
    }

    private void raise(int slot) {
        class_1661 inv = bot.method_31548();
        // Slots 9 to 35 are moved into the hotbar first, and a result outside 0 to 8 aborts the
        // raise.
        int hotbar = slot < 9 ? slot : InventoryUtils.moveToHotbarSafe(inv, slot);
        if (hotbar < 0 || hotbar > 8) return;
        if (InventoryUtils.selected(inv) != hotbar) InventoryUtils.select(inv, hotbar);
        if (bot.method_6115() && bot.method_6058() == class_1268.field_5808) {
            bot.method_6021();
        }
    }

    /**
     * Restoring only happens for a valid hotbar index that differs from the current selection. The
     * counters are cleared, so the next hold starts fresh.
     */
    private void release() {
        holding = false;
        class_1661 inv = bot.method_31548();
        if (restoreSlot >= 0 && restoreSlot <= 8
                && InventoryUtils.selected(inv) != restoreSlot) {
            InventoryUtils.select(inv, restoreSlot);
        }
        restoreSlot = -1;
        holdTicks = 0;
        quietTicks = 0;
    }
}
