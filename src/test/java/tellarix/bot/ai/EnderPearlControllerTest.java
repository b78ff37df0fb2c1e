/*
 * Checks two static helpers of EnderPearlController with fixed inputs: escapePoint, which places
 * an aim point a set distance from the bot relative to a threat, and dropInSafe, which accepts or
 * rejects a drop from three numbers.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_243;
import org.junit.jupiter.api.Test;

class EnderPearlControllerTest {
    @Test
    void escapePearlAimsStraightAwayFromTheTargetThenTurns() {
        class_243 bot = new class_243(0, 64, 0);
        class_243 threat = new class_243(3, 64, 0);
        // With the threat 3 out along the first axis and an angle of 0, the point lands 14 the
        // other way: 0 - 14 = -14, and the third coordinate stays 0.
        class_243 away = EnderPearlController.escapePoint(bot, threat, 14.0, 0);
        assertEquals(-14.0, away.field_1352, 1e-9);
        assertEquals(0.0, away.field_1350, 1e-9);
        // An angle of 90 turns that away direction a quarter turn, so the full 14 moves onto the
        // third coordinate as -14.
        class_243 turned = EnderPearlController.escapePoint(bot, threat, 14.0, 90);
        assertEquals(0.0, turned.field_1352, 1e-9);
        assertEquals(-14.0, turned.field_1350, 1e-9);
    }

    @Test
    void dropInOnlyOntoANearTargetWithASurvivableFall() {
        // The other cases each change one value from this passing case: 1.5 in place of 5.0 fails,
        // and so does 6.0 in place of 2.0.
        assertTrue(EnderPearlController.dropInSafe(5.0, 2.0, 20.0F));
        assertFalse(EnderPearlController.dropInSafe(1.5, 2.0, 20.0F));
        assertFalse(EnderPearlController.dropInSafe(5.0, 6.0, 20.0F));
        // 20 blocks cost 17 HP, which leaves less than the 4 HP margin out of 10.
        assertFalse(EnderPearlController.dropInSafe(20.0, 2.0, 10.0F));
    }
}
