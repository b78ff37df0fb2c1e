package tellarix.bot.ai;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_2960;
import net.minecraft.class_3489;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Stateless scorers for hand weapons, maces and offhand shields.
 *
 * <p>Weapons: items that boost mainhand attack damage, except the mace and the tagged items
 * excluded below. Score = attack damage + a flat value per enchant level. Maces are scored
 * separately, from a base of 6 plus their own enchant weighting.</p>
 */
public final class ItemEvaluator {
    private ItemEvaluator() {
    }

    // ---- weapons (maces are handled separately below) ----

    public static boolean isWeapon(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        // maces are equipped via the dedicated mace logic, not the melee slot
        if (stack.method_31574(class_1802.field_49814)) {
            return false;
        }
        // any untagged item that boosts the ATTACK_DAMAGE attribute in the mainhand
        if (!stack.method_31573(class_3489.field_42614)
                && !stack.method_31573(class_3489.field_42615)
                && !stack.method_31573(class_3489.field_42613)) {
            class_9285 mods = stack.method_58694(class_9334.field_49636);
            if (mods == null) {
                return false;
            }
            // Only a positive result counts; zero or negative is not a weapon.
            return mods.method_57481(class_5134.field_23721, 0.0, class_1304.field_6173) > 0.0;
        }
        return false;
    }

    public static double scoreWeapon(class_1799 stack) {
        if (!isWeapon(stack)) {
            return 0.0;
        }
        // mods is non-null here, because isWeapon returns true only after a non-null check.
        class_9285 mods = stack.method_58694(class_9334.field_49636);
        double damage = mods.method_57481(class_5134.field_23721, 0.0, class_1304.field_6173);
        // Example: damage 7 with sharpness 5 scores 7 + 12.5 = 19.5.
        double score = damage;

        class_9304 enchantments = stack.method_58694(class_9334.field_49633);
        if (enchantments != null && !enchantments.method_57543()) {
            for (class_6880<class_1887> holder : enchantments.method_57534()) {
                score += weaponEnchantValue(holder, enchantments.method_57536(holder));
            }
        }
        return score;
    }

    // ---- maces ----

    public static boolean isMace(class_1799 stack) {
        return !stack.method_7960() && stack.method_31574(class_1802.field_49814);
    }

    // base 6 plus enchant value.
    public static double scoreMace(class_1799 stack) {
        if (!isMace(stack)) {
            return 0.0;
        }
        // A plain mace scores 6; density 5 raises it to 56.
        double score = 6.0;
        class_9304 enchantments = stack.method_58694(class_9334.field_49633);
        if (enchantments != null && !enchantments.method_57543()) {
            for (class_6880<class_1887> holder : enchantments.method_57534()) {
                score += maceEnchantValue(holder, enchantments.method_57536(holder));
            }
        }
        return score;
    }

    // mace-specific enchant values: Density, Breach and Wind Burst are weighted highest.
    private static double maceEnchantValue(class_6880<class_1887> holder, int level) {
        // Only the key path is matched, not the namespace. A holder without a key maps to "" and
        // takes the default value.
        String path = holder.method_40230().map(class_5321::method_29177).map(class_2960::method_12832).orElse("");
        return switch (path) {
            case "density" -> 10.0 * level;
            case "breach" -> 4.0 * level;
            case "wind_burst" -> 6.0 * level;
            case "smite" -> 1.0 * level;
            case "fire_aspect" -> 1.5 * level;
            // Mending is a flat 5 whatever its level.
            case "mending" -> 5.0;
            case "unbreaking" -> 0.5 * level;
            // Any other enchant adds 0.3 per level.
            default -> 0.3 * level;
        };
    }

    // ---- offhand shields ----

    public static boolean isShield(class_1799 stack) {
        return !stack.method_7960() && stack.method_31574(class_1802.field_8255);
    }

    // Base value so any shield beats an empty offhand.
    public static double scoreShield(class_1799 stack) {
        if (!isShield(stack)) {
            return 0.0;
        }
        // A plain shield scores 2 against 0 for an empty offhand; unbreaking 3 raises it to 3.5.
        double score = 2.0;
        class_9304 enchantments = stack.method_58694(class_9334.field_49633);
        if (enchantments != null && !enchantments.method_57543()) {
            for (class_6880<class_1887> holder : enchantments.method_57534()) {
                score += shieldEnchantValue(holder, enchantments.method_57536(holder));
            }
        }
        return score;
    }

    // ---- enchantment weighting ----

    // melee weapon enchant weighting.
    private static double weaponEnchantValue(class_6880<class_1887> holder, int level) {
        String path = holder.method_40230().map(class_5321::method_29177).map(class_2960::method_12832).orElse("");
        return switch (path) {
            case "sharpness" -> 2.5 * level;
            case "smite" -> 1.0 * level;
            case "bane_of_arthropods" -> 0.8 * level;
            case "fire_aspect" -> 1.5 * level;
            case "looting" -> 1.0 * level;
            case "knockback" -> 1.0 * level;
            case "sweeping_edge" -> 1.0 * level;
            case "mending" -> 5.0;
            case "unbreaking" -> 0.5 * level;
            default -> 0.3 * level;
        };
    }

    private static double shieldEnchantValue(class_6880<class_1887> holder, int level) {
        String path = holder.method_40230().map(class_5321::method_29177).map(class_2960::method_12832).orElse("");
        return switch (path) {
            case "mending" -> 5.0;
            case "unbreaking" -> 0.5 * level;
            default -> 0.1 * level;
        };
    }
}
