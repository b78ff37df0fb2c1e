package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

import tellarix.util.InventoryUtils;

/**
 * Charges an uncharged hotbar crossbow by holding use-item on it, so a loaded crossbow is
 * ready for {@link CrossbowHelper#fireIfCharged}. Charging only runs while the bot carries
 * arrows and is bounded by {@link #MAX_CHARGE_TICKS} per crossbow.
 */
public final class CrossbowChargeController {
    /** Upper bound (~2s) on ticks spent charging one crossbow. */
    private static final int MAX_CHARGE_TICKS = 40;

    private final class_3222 bot;

    private int chargingSlot = -1;
    private int chargeTicks = 0;

    public CrossbowChargeController(class_3222 bot) {
        this.bot = bot;
    }

    public boolean isCharging() {
        return chargingSlot >= 0;
    }

    /**
     * Advances the charge. Returns true while charging this tick (the caller should
     * then skip firing / other item use).
     */
    public boolean tick() {
        // Arrows are checked every tick, so running out ends an ongoing charge.
        if (!hasArrows()) {
            stop();
            return false;
        }
        if (chargingSlot < 0) {
            int slot = findUnchargedHotbarCrossbow();
            if (slot < 0) return false;
            // The chosen slot is kept until stop(); other crossbows are not considered meanwhile.
            chargingSlot = slot;
            chargeTicks = 0;
        }
        class_1799 cb = bot.method_31548().method_5438(chargingSlot);
        // The pre-increment stops charging on tick 41, so one crossbow is held for at most 40
        // ticks.
        if (!cb.method_31574(class_1802.field_8399) || class_1764.method_7781(cb)
                || ++chargeTicks > MAX_CHARGE_TICKS) {
            stop();
            return false;
        }
        // Using another item: give up unless it is in the off hand, in which case drop that use.
        if (bot.method_6115() && !bot.method_6030().method_31574(class_1802.field_8399)) {
            if (bot.method_6058() != class_1268.field_5810) {
                stop();
                return false;
            }
            // An off-hand use is dropped so the main-hand crossbow can be used instead.
            bot.method_6021();
        }
        InventoryUtils.select(bot.method_31548(), chargingSlot);
        // Use is started only when nothing is in use, so an ongoing charge keeps going rather than
        // restarting.
        if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
        return true;
    }

    public void reset() {
        stop();
    }

    private void stop() {
        // Only an active crossbow use is interrupted; any other item use is left alone.
        if (chargingSlot >= 0 && bot.method_6115()
                && bot.method_6030().method_31574(class_1802.field_8399)) {
            bot.method_6075();
        }
        chargingSlot = -1;
        chargeTicks = 0;
    }

    private int findUnchargedHotbarCrossbow() {
        for (int i = 0; i < 9; i++) {
            class_1799 s = bot.method_31548().method_5438(i);
            if (s.method_31574(class_1802.field_8399) && !class_1764.method_7781(s)) return i;
        }
        return -1;
    }

    private boolean hasArrows() {
        for (int i = 0; i < 36; i++) {
            if (bot.method_31548().method_5438(i).method_31573(class_3489.field_18317)) return true;
        }
        // Slots 0..35 and slot 40 are searched for the item tag; other slots are not.
        return bot.method_31548().method_5438(40).method_31573(class_3489.field_18317);
    }
}
