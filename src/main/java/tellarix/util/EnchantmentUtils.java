package tellarix.util;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Tiny utility for reading enchantment levels off item stacks by resource
 * location path, using the enchantments data component.
 */
public final class EnchantmentUtils {
    private EnchantmentUtils() {}

    /**
     * Returns the enchantment level of the Enchantment identified by
     * {@code enchantPath} (e.g. "riptide", "lunge") on the given stack,
     * or 0 if the item isn't enchanted with that enchantment.
     */
    public static int getEnchantLevel(final class_1799 stack, final String enchantPath) {
        // An empty stack or a null or blank path gives 0, so these fail any minLevel of 1 or more.
        if (stack.method_7960() || enchantPath == null || enchantPath.isBlank()) return 0;
        class_9304 enc = stack.method_58694(class_9334.field_49633);
        if (enc == null || enc.method_57543()) return 0;
        for (class_6880<class_1887> holder : enc.method_57534()) {
            // Only the path is compared, so a match can come from any namespace. A holder without
            // a registry key yields "" and never matches, since blank paths were rejected above.
            String path = holder.method_40230()
                    .map(class_5321::method_29177)
                    .map(id -> id.method_12832())
                    .orElse("");
            if (path.equals(enchantPath)) {
                return enc.method_57536(holder);
            }
        }
        return 0;
    }

    /** Shorthand for "does the stack have this enchantment at or above min level". */
    public static boolean hasEnchantAtLeast(final class_1799 stack, final String enchantPath, final int minLevel) {
        // A minLevel of 0 or less is true for every stack, even an empty one.
        return getEnchantLevel(stack, enchantPath) >= minLevel;
    }
}
