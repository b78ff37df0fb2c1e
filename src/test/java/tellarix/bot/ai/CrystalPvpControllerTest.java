/*
 * selfSafe weighs health against distance scaled by a care factor. At distance 2 with care 1.4,
 * health 12 passes and 10 fails, while care 0.45 accepts 4. A lower seatScore is better: closer to
 * the target and farther from the bot.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CrystalPvpControllerTest {
    @Test
    void aCloseBlastNeedsHealthScaledBySelfCare() {
        assertTrue(CrystalPvpController.selfSafe(4.0F, 7.0, 1.4));
        assertTrue(CrystalPvpController.selfSafe(12.0F, 2.0, 1.4));
        assertFalse(CrystalPvpController.selfSafe(10.0F, 2.0, 1.4));
        // Careless low levels blow themselves up at far lower health.
        assertTrue(CrystalPvpController.selfSafe(4.0F, 2.0, 0.45));
    }

    @Test
    void prefersSeatsNearTheTargetAndAwayFromTheBot() {
        assertTrue(CrystalPvpController.seatScore(1.0, 4.0) < CrystalPvpController.seatScore(2.0, 4.0));
        assertTrue(CrystalPvpController.seatScore(1.0, 4.0) < CrystalPvpController.seatScore(1.0, 2.0));
    }
}
