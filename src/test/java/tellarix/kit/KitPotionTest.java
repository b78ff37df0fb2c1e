/*
 * Checks that a potion made by KitPotion.create reports the kit name it was made for, and that
 * getKitName gives null for an ordinary stack made without create.
 */
package tellarix.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.junit.jupiter.api.Test;

class KitPotionTest {
    @Test
    void kitPotionNamesItsKit() {
        assertEquals("pvp", KitPotion.getKitName(KitPotion.create("pvp")));
        assertNull(KitPotion.getKitName(new class_1799(class_1802.field_8436)));
    }
}
