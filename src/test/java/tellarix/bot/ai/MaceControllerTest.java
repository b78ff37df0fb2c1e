/*
 * Pins MaceController's static shouldHop and smashWindow checks with one passing case each and one
 * failing change per argument.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MaceControllerTest {
    @Test
    void hopsOnlyFromTheGroundCloseInAndOffCooldown() {
        // Passing case: 3.0, true, cooldown 0; switching to false, to 6.0 or to a cooldown of 12
        // each blocks the hop.
        assertTrue(MaceController.shouldHop(3.0, true, 0));
        assertFalse(MaceController.shouldHop(3.0, false, 0));
        assertFalse(MaceController.shouldHop(6.0, true, 0));
        assertFalse(MaceController.shouldHop(3.0, true, 12));
    }

    @Test
    void swingsOnlyFallingPastTheSmashMinimumWithinReach() {
        // A -0.6 first value passes while 0.2 fails; a second value of 1.0 or a third of 4.0 also
        // fails.
        assertTrue(MaceController.smashWindow(-0.6, 3.0, 2.5));
        assertFalse(MaceController.smashWindow(0.2, 3.0, 2.5));
        assertFalse(MaceController.smashWindow(-0.6, 1.0, 2.5));
        assertFalse(MaceController.smashWindow(-0.6, 3.0, 4.0));
    }
}
