package tellarix.util;

import net.minecraft.class_3222;

import tellarix.platform.Internals;

/**
 * Forces equipment-change detection to run for a bot immediately instead of
 * waiting for the next tick.
 *
 * <p>Call {@link #syncNow(class_3222)} from any place that has just
 * changed a bot's selected slot or equipment.</p>
 */
public final class EquipmentSync {
    private EquipmentSync() {}

    /**
     * Run equipment detection on the bot immediately.
     */
    public static void syncNow(final class_3222 bot) {
        // Pushes the bot's equipment change through the platform SPI this tick instead of waiting
        // for the next tick's detection.
        Internals.get().detectEquipmentUpdates(bot);
    }
}
