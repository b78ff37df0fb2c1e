/*
 * Drives RandomGearGenerator with fixed seeds: tier picks a tier from a RandomGearConfig, and
 * populateFfaChest fills a 27-slot class_1277 with a fixed gear set plus extras and enchantments
 * by chance. The helpers filled and contains scan every slot, so the assertions do not depend on
 * which slots the generator uses.
 */
package tellarix.bot.loadout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_5455;

import org.junit.jupiter.api.Test;

import tellarix.util.EnchantmentUtils;

class RandomGearGeneratorTest {
    @Test
    void tiersStayInTheRangeEvenGivenBackwards() {
        RandomGearConfig cfg = new RandomGearConfig();
        // Bounds given backwards, 5 then 4, still yield only 4 or 5 over 200 draws.
        cfg.minTier = 5;
        cfg.maxTier = 4;
        Random rng = new Random(1);
        for (int i = 0; i < 200; i++) {
            int t = RandomGearGenerator.tier(cfg, rng);
            assertTrue(t == 4 || t == 5);
        }
        // Both bounds at 9 come back as 5, so 5 is the top tier.
        cfg.minTier = 9;
        cfg.maxTier = 9;
        assertEquals(5, RandomGearGenerator.tier(cfg, rng));
    }

    @Test
    void aChestGetsTheSetAlwaysAndEachExtraAtItsChance() {
        RandomGearConfig cfg = new RandomGearConfig();
        cfg.minTier = 4;
        cfg.maxTier = 4;
        // With both chances at 0 the chest holds only the fixed set at tier 4: 6 filled slots, a
        // diamond_chestplate among them and no totem_of_undying.
        cfg.enchantChance = 0;
        cfg.extrasChance = 0;
        class_1277 chest = new class_1277(27);
        RandomGearGenerator.populateFfaChest(chest, class_5455.INSTANCE, cfg, new Random(7));
        assertEquals(6, filled(chest));
        assertFalse(contains(chest, "totem_of_undying"));
        assertTrue(contains(chest, "diamond_chestplate"));

        // At an extras chance of 100 four more slots fill, 10 in all, one of them the totem.
        cfg.extrasChance = 100;
        chest = new class_1277(27);
        RandomGearGenerator.populateFfaChest(chest, class_5455.INSTANCE, cfg, new Random(7));
        assertEquals(10, filled(chest));
        assertTrue(contains(chest, "totem_of_undying"));
    }

    @Test
    void atFullEnchantChanceEveryPieceIsEnchanted() {
        RandomGearConfig cfg = new RandomGearConfig();
        cfg.enchantChance = 100;
        cfg.extrasChance = 0;
        class_1277 chest = new class_1277(27);
        RandomGearGenerator.populateFfaChest(chest, class_5455.INSTANCE, cfg, new Random(3));
        for (int i = 0; i < chest.method_5439(); i++) {
            class_1799 s = chest.method_5438(i);
            // Empty slots are skipped, since only placed pieces must be enchanted.
            if (s.method_7960()) continue;
            String id = s.method_7909().id();
            // Ids ending in sword or axe are checked for sharpness and every other piece for
            // protection; each must be level 1 or more, and a failure reports the id.
            int level = EnchantmentUtils.getEnchantLevel(s, id.endsWith("sword") || id.endsWith("axe") ? "sharpness" : "protection");
            assertTrue(level >= 1, id);
        }
    }

    private static int filled(class_1277 chest) {
        int n = 0;
        // Counts the slots whose stack method_7960 does not report as empty.
        for (int i = 0; i < chest.method_5439(); i++) if (!chest.method_5438(i).method_7960()) n++;
        return n;
    }

    /**
     * Reports whether any slot holds an item whose id equals the text exactly.
     */
    private static boolean contains(class_1277 chest, String id) {
        for (int i = 0; i < chest.method_5439(); i++) {
            if (chest.method_5438(i).method_7909().id().equals(id)) return true;
        }
        return false;
    }
}
