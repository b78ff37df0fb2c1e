package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_9278;
import net.minecraft.class_9334;

import tellarix.util.InventoryUtils;

/**
 * Loaded-crossbow helpers: fire-if-charged (loose the held bolt) and clearing the
 * charged-projectiles component of the held crossbow.
 */
public final class CrossbowHelper {
    /** Ticks to wait after firing before the next shot. */
    public static final int POST_FIRE_COOLDOWN_TICKS = 35;

    private CrossbowHelper() {
    }

    /** The bot's selected-hotbar stack, whatever it is (may be empty/air). */
    public static class_1799 selectedStack(class_3222 bot) {
        // May return the empty stack when nothing is held.
        return bot.method_31548().method_5438(InventoryUtils.selected(bot.method_31548()));
    }

    /** True when the bot currently holds a crossbow with a bolt loaded and ready to fire. */
    public static boolean isCharged(class_3222 bot) {
        return class_1764.method_7781(selectedStack(bot));
    }

    /**
     * Clears the loaded charge on the crossbow in the bot's selected hotbar slot by replacing
     * it with a copy whose charged-projectiles component is empty.
     */
    public static void clearCharge(class_3222 bot) {
        int slot = InventoryUtils.selected(bot.method_31548());
        class_1799 stack = bot.method_31548().method_5438(slot);
        // This does nothing unless the held stack is a charged crossbow.
        if (stack.method_31574(class_1802.field_8399) && class_1764.method_7781(stack)) {
            // The slot receives a modified copy rather than the held stack being changed in place.
            class_1799 cleared = stack.method_7972();
            cleared.method_57379(class_9334.field_49649, class_9278.field_49298);
            bot.method_31548().method_5447(slot, cleared);
            return;
        }
    }

    /**
     * If the bot is holding a charged crossbow, fires it through the server-side item use,
     * then clears the charge on the held crossbow.
     *
     * @return true if it loosed a bolt
     */
    public static boolean fireIfCharged(class_3222 bot) {
        class_1799 stack = selectedStack(bot);
        if (stack.method_31574(class_1802.field_8399) && class_1764.method_7781(stack)) {
            // The charge is cleared after the use call regardless of what that call did, so the
            // held crossbow always ends uncharged.
            bot.field_13974.method_14256(bot, bot.method_51469(), stack, class_1268.field_5808);
            clearCharge(bot);
            return true;
        }
        return false;
    }
}
