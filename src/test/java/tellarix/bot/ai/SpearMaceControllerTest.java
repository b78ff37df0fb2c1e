/*
 * Pins the gap band and cooldown check of SpearMaceController.shouldDash.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpearMaceControllerTest {
    @Test
    void dashesOnlyAcrossATenToThirtyBlockGapOffCooldown() {
        // The band is open at 10 and closed at 30: 20 and 30 pass, 10 and 31 fail, and a cooldown
        // of 5 stops even 20.
        assertTrue(SpearMaceController.shouldDash(20.0, 0));
        assertTrue(SpearMaceController.shouldDash(30.0, 0));
        assertFalse(SpearMaceController.shouldDash(10.0, 0));
        assertFalse(SpearMaceController.shouldDash(31.0, 0));
        assertFalse(SpearMaceController.shouldDash(20.0, 5));
    }
}
