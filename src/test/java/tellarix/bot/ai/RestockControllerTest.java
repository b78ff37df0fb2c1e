/*
 * Checks when RestockController calls for a restock: shortOfKit on two counts and isRestockWorthy
 * on single item stacks.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import org.junit.jupiter.api.Test;

class RestockControllerTest {
    @Test
    void restocksWhenOutOfTotemsOrGoldenApples() {
        // Either count at zero is enough to be short, while one of each is not.
        assertTrue(RestockController.shortOfKit(0, 5));
        assertTrue(RestockController.shortOfKit(2, 0));
        assertFalse(RestockController.shortOfKit(1, 1));
    }

    @Test
    void consumableKitIsWorthRestockingOtherStacksAreNot() {
        // Two class_1802 item kinds are worth restocking; a third kind and the
        // class_1799.field_8037 stack are not.
        assertTrue(RestockController.isRestockWorthy(new class_1799(class_1802.field_8288)));
        assertTrue(RestockController.isRestockWorthy(new class_1799(class_1802.field_8301)));
        assertFalse(RestockController.isRestockWorthy(new class_1799(class_1802.field_8276)));
        assertFalse(RestockController.isRestockWorthy(class_1799.field_8037));
    }
}
