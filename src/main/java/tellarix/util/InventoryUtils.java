package tellarix.util;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3489;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Small helpers for player inventory management.
 *
 * <p>Out-of-range hotbar selections are ignored and logged with the caller.</p>
 */
public final class InventoryUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger("TellaRix/InventoryUtils");

    private InventoryUtils() {}

    /** Returns the currently-selected hotbar slot (0-8). */
    public static int selected(final class_1661 inv) {
        return inv.method_67532();
    }

    /**
     * Select a hotbar slot. Ignores any slot outside [0..8] and logs the
     * request together with its caller.
     */
    public static void select(final class_1661 inv, final int slot) {
        // The hotbar is slots 0 to 8.
        if (slot < 0 || slot > 8) {
            // Detailed log so we catch future callers calling with invalid slots.
            StackTraceElement[] st = Thread.currentThread().getStackTrace();
            // st[0] is getStackTrace, st[1] is this method, and st[2] is the caller being
            // reported.
            String caller = st.length > 2 ? st[2].toString() : "?";
            VexLog.detail(LOGGER, "ignored out-of-range hotbar select {} from {}", slot, caller);
            return;
        }
        inv.method_61496(slot);
    }

    /**
     * Move a stack from {@code sourceSlot} to hotbar and return the chosen
     * hotbar slot. Prefers an empty hotbar slot, otherwise the rightmost
     * non-protected one, otherwise slot 8. The displaced stack goes to
     * {@code sourceSlot}.
     *
     * @return the hotbar slot the stack now lives in
     */
    public static int moveToHotbarSafe(final class_1661 inv, final int sourceSlot) {
        // Already in hotbar -> caller can just select(...) directly
        if (sourceSlot < 9) return sourceSlot;
        // Find destination: prefer empty hotbar slot, else rightmost non-protected.
        int dest = -1;
        // Leftmost empty slot wins. A source slot already in the hotbar (0 to 8) is returned
        // unchanged above.
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_7960()) {
                dest = i;
                break;
            }
        }
        if (dest < 0) {
            // No empty hotbar slot; evict from rightmost slot unless protected.
            for (int i = 8; i >= 0; i--) {
                class_1799 stack = inv.method_5438(i);
                if (!isProtected(stack)) {
                    dest = i;
                    break;
                }
            }
        }
        // Reached only when all nine hotbar stacks are protected. Slot 8's stack is still swapped
        // back to sourceSlot, not destroyed.
        if (dest < 0) dest = 8; // very last resort: clobber rightmost slot

        // Both copies are taken before either write, so the swap never reads a slot it just
        // overwrote. With an empty destination, sourceSlot ends up empty.
        class_1799 moving = inv.method_5438(sourceSlot).method_7972();
        class_1799 displaced = inv.method_5438(dest).method_7972();
        inv.method_5447(dest, moving);
        inv.method_5447(sourceSlot, displaced);
        return dest;
    }

    /**
     * Returns true if this stack should never be evicted from the hotbar.
     */
    public static boolean isProtected(final class_1799 stack) {
        // Empty stacks are never protected, so an empty slot can always be used as a destination.
        if (stack.method_7960()) return false;
        if (stack.method_31574(class_1802.field_49814)) return true;
        if (stack.method_31573(class_3489.field_42611)) return true;
        if (stack.method_31573(class_3489.field_42612)) return true;
        if (stack.method_31574(class_1802.field_8102)) return true;
        if (stack.method_31574(class_1802.field_8399)) return true;
        if (stack.method_31573(class_3489.field_63257)) return true;
        // Tridents with Riptide III+.
        if (stack.method_31574(class_1802.field_8547)
            && EnchantmentUtils.hasEnchantAtLeast(stack, "riptide", 3)) return true;
        if (stack.method_31574(class_1802.field_8833)) return true;
        // Anything with Lunge III+.
        if (EnchantmentUtils.hasEnchantAtLeast(stack, "lunge", 3)) return true;
        return false;
    }
}
