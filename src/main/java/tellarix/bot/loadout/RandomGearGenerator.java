/*
 * Builds one FFA chest's loot from a RandomGearConfig. populateFfaChest rolls four armour pieces
 * and two weapons, each with its own tier, and may enchant each piece. It then rolls four extras
 * independently, each at extrasChance. Items are looked up by id in the registries. Any id that
 * does not resolve yields a stack that is removed before placing. The loot goes into the chest's
 * free slots in shuffled order.
 */
package tellarix.bot.loadout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1263;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_7924;

/**
 * Rolls loot from a {@link RandomGearConfig}. An FFA chest gets a full armour set and a sword and
 * an axe, each piece of its own tier within the config's range and enchanted at its
 * enchant chance, plus each extra (a totem, pearls, golden apples, food) at the extras chance,
 * scattered over random free slots.
 */
public final class RandomGearGenerator {
    private RandomGearGenerator() {
    }

    /** Material names by tier (see {@link RandomGearConfig#minTier}). */
    static final String[] ARMOUR_TIERS = {"leather", "golden", "chainmail", "iron", "diamond", "netherite"};
    /**
     * Must stay as long as ARMOUR_TIERS, because clampTier bounds both arrays by that length.
     */
    static final String[] WEAPON_TIERS = {"wooden", "golden", "stone", "iron", "diamond", "netherite"};
    private static final String[] PIECES = {"helmet", "chestplate", "leggings", "boots"};

    /** Fills the free slots of {@code chest} with one rolled FFA loot set. */
    public static void populateFfaChest(class_1263 chest, class_5455 registries, RandomGearConfig cfg, Random rng) {
        // Ids are built from material and piece, such as "iron" + "_" + "helmet" giving
        // iron_helmet.
        class_2378<class_1792> items = registries.method_30530(class_7924.field_41197);
        List<class_1799> loot = new ArrayList<>();
        for (String piece : PIECES) {
            loot.add(gear(registries, items, ARMOUR_TIERS[tier(cfg, rng)] + "_" + piece, "protection", 4, cfg, rng));
        }
        loot.add(gear(registries, items, WEAPON_TIERS[tier(cfg, rng)] + "_sword", "sharpness", 5, cfg, rng));
        loot.add(gear(registries, items, WEAPON_TIERS[tier(cfg, rng)] + "_axe", "sharpness", 5, cfg, rng));
        if (roll(cfg.extrasChance, rng)) loot.add(stack(items, "totem_of_undying", 1));
        // Stack sizes: pearls 4 to 16, golden apples 2 to 8, beef 8 to 32, bounds included.
        if (roll(cfg.extrasChance, rng)) loot.add(stack(items, "ender_pearl", 4 + rng.nextInt(13)));
        if (roll(cfg.extrasChance, rng)) loot.add(stack(items, "golden_apple", 2 + rng.nextInt(7)));
        if (roll(cfg.extrasChance, rng)) loot.add(stack(items, "cooked_beef", 8 + rng.nextInt(25)));
        // Drops stacks that match method_7960, such as one for an id the registry did not resolve,
        // so they use no slot.
        loot.removeIf(class_1799::method_7960);

        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < chest.method_5439(); i++) {
            if (chest.method_5438(i).method_7960()) free.add(i);
        }
        Collections.shuffle(free, rng);
        // Only existing method_7960 slots are filled. Loot beyond the free-slot count is dropped,
        // and items already in the chest stay.
        for (int i = 0; i < loot.size() && i < free.size(); i++) chest.method_5447(free.get(i), loot.get(i));
    }

    /** A tier within the config's range; a range given the wrong way round is read both ways. */
    static int tier(RandomGearConfig cfg, Random rng) {
        int lo = clampTier(Math.min(cfg.minTier, cfg.maxTier));
        int hi = clampTier(Math.max(cfg.minTier, cfg.maxTier));
        // With min 5 and max 2 the range is 2 to 5. With -1 and 9 it clamps to 0 to 5.
        return lo + rng.nextInt(hi - lo + 1);
    }

    /** True with the given percent chance: never at 0 or less, always at 100 or more. */
    static boolean roll(int percent, Random rng) {
        // nextInt(100) gives 0 to 99, so 50 is true for half of those values.
        return rng.nextInt(100) < percent;
    }

    private static int clampTier(int t) {
        return Math.max(0, Math.min(ARMOUR_TIERS.length - 1, t));
    }

    /** One unstackable piece, enchanted with {@code enchant} at level 1..maxLevel on a roll. */
    private static class_1799 gear(class_5455 registries, class_2378<class_1792> items, String id,
                                   String enchant, int maxLevel, RandomGearConfig cfg, Random rng) {
        class_1799 s = stack(items, id, 1);
        if (!s.method_7960() && roll(cfg.enchantChance, rng)) {
            class_2378<class_1887> enchantments = registries.method_30530(class_7924.field_41265);
            // Gives a level from 1 to maxLevel; sharpness rolls 1 to 5.
            int level = 1 + rng.nextInt(maxLevel);
            // An enchantment id that is not found leaves the piece unenchanted and does not fail.
            enchantments.method_46746(class_5321.method_29179(class_7924.field_41265, class_2960.method_60656(enchant)))
                    .ifPresent(e -> s.method_7978(e, level));
        }
        return s;
    }

    private static class_1799 stack(class_2378<class_1792> items, String id, int count) {
        class_1792 item = items.method_63535(class_2960.method_60656(id));
        return item == null ? class_1799.field_8037 : new class_1799(item, count);
    }
}
