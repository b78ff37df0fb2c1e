/*
 * Performs the whole swap, hit and restore inside one call. That way the selected slot the rest of
 * the game sees is unchanged afterwards, except for the two syncs sent in between.
 */
package tellarix.util;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_3222;

import tellarix.compat.McCompat;

/**
 * One-hit hotbar swaps: switch to a slot, hit, switch back, all in one tick, with the
 * equipment synced after each switch so the hit is dealt with the swapped-in item.
 */
public final class SwapEngine {
    private SwapEngine() {}

    /** Hits {@code target} once with the item in hotbar slot {@code slot}, then reselects the old slot. */
    public static void syncedAttack(final class_3222 bot, final int slot, final class_1309 target) {
        // Only hotbar slots 0-8 are accepted; anything else, or a null target, does nothing.
        if (slot < 0 || slot > 8 || target == null) return;
        final class_1661 inv = bot.method_31548();
        final int prev = InventoryUtils.selected(inv);
        // When the slot is already selected, no use is ended and no sync is sent.
        final boolean swap = prev != slot;
        if (swap) {
            // Changing the selected slot ends a main-hand use, as it does for a player.
            if (bot.method_6115() && bot.method_6058() == class_1268.field_5808) bot.method_6075();
            InventoryUtils.select(inv, slot);
            // Synced before the attack so the hit is dealt with the new item, not the one the
            // equipment held before.
            EquipmentSync.syncNow(bot);
        }
        bot.method_7324(target);
        McCompat.swing(bot, class_1268.field_5808);
        bot.method_7350();
        if (swap) {
            // Restores the slot noted before the swap and syncs again, so the old item is back in
            // hand for the rest of the tick.
            InventoryUtils.select(inv, prev);
            EquipmentSync.syncNow(bot);
        }
    }
}
