/*
 * Rates items as armor for comparison. getSlot accepts an item only if it is equippable in one of
 * four slots and its modifiers give positive protection there. score reuses that slot to sum the
 * modifiers and per-enchantment bonuses. The class keeps no state, and isArmor is just getSlot's
 * non-null test.
 */
package tellarix.bot.ai;

import net.minecraft.class_10192;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Armor scoring. The base score comes from the item's armor and toughness
 * attribute modifiers (toughness counted twice); enchantments add a bonus
 * looked up by their vanilla identifier path, with a small default for any
 * enchantment not listed.
 */
public final class ArmorEvaluator {
    private ArmorEvaluator() {}

    public static double score(class_1799 stack) {
        // An empty stack scores 0, so an empty worn slot loses to any real armor piece.
        if (stack.method_7960()) return 0;

        class_1304 slot = getSlot(stack);
        // Routing through getSlot makes every non-armor item score 0, whatever its enchantments.
        if (slot == null) return 0;

        double score = 0;

        class_9285 modifiers = stack.method_58694(class_9334.field_49636);
        if (modifiers != null) {
            double armor = modifiers.method_57481(class_5134.field_23724, 0, slot);
            double toughness = modifiers.method_57481(class_5134.field_23725, 0, slot);
            score += armor;
            // Example: armor 8 and toughness 2 give 8 + 4 = 12 before enchantments.
            score += toughness * 2.0;
        }

        class_9304 enchants = stack.method_58694(class_9334.field_49633);
        if (enchants != null && !enchants.method_57543()) {
            for (class_6880<class_1887> holder : enchants.method_57534()) {
                // Each enchantment adds a bonus based on its level; Protection IV alone adds 12.
                score += enchantmentValue(holder, enchants.method_57536(holder));
            }
        }

        return score;
    }

    public static class_1304 getSlot(class_1799 stack) {
        if (stack.method_7960()) return null;
        class_10192 equippable = stack.method_58694(class_9334.field_54196);
        if (equippable == null) return null;
        class_1304 slot = equippable.comp_3174();
        if (!isArmorSlot(slot)) return null;
        class_9285 modifiers = stack.method_58694(class_9334.field_49636);
        if (modifiers == null) return null;
        // Only the sum must be positive, so a piece with toughness but no armor still counts as
        // armor.
        double protection = modifiers.method_57481(class_5134.field_23724, 0, slot)
            + modifiers.method_57481(class_5134.field_23725, 0, slot);
        return protection > 0 ? slot : null;
    }

    public static boolean isArmor(class_1799 stack) {
        return getSlot(stack) != null;
    }

    private static boolean isArmorSlot(class_1304 slot) {
        return slot == class_1304.field_6169
            || slot == class_1304.field_6174
            || slot == class_1304.field_6172
            || slot == class_1304.field_6166;
    }

    private static double enchantmentValue(class_6880<class_1887> holder, int level) {
        String id = holder.method_40230().map(k -> k.method_29177().method_12832()).orElse("");
        return switch (id) {
            case "protection"            -> 3.0 * level;
            case "fire_protection"       -> 1.5 * level;
            case "blast_protection"      -> 1.5 * level;
            case "projectile_protection" -> 1.5 * level;
            // Mending is a flat bonus that ignores level.
            case "mending"               -> 5.0;
            case "thorns"                -> 2.0 * level;
            case "unbreaking"            -> 0.5 * level;
            case "feather_falling"       -> 1.0 * level;
            case "depth_strider"         -> 1.0 * level;
            case "soul_speed"            -> 0.5 * level;
            // Unlisted enchantments still add a little, so level 3 gives 0.9.
            default                      -> 0.3 * level;
        };
    }
}
