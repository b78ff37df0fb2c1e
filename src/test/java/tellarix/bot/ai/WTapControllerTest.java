/*
 * Checks when WTapController tells the bot to release sprint around a swing.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WTapControllerTest {
    @Test
    void sprintIsReleasedAfterASwingUntilTheChargeIsBack() {
        WTapController w = new WTapController();
        // Before onAttack nothing is released, even at a low 0.1 charge.
        assertFalse(w.shouldStopSprint(0.1f));
        w.onAttack();
        // After onAttack, 0.3 still releases sprint; 0.6 ends the release, and a later 0.2 does
        // not bring it back.
        assertTrue(w.shouldStopSprint(0.3f));
        assertFalse(w.shouldStopSprint(0.6f));
        assertFalse(w.shouldStopSprint(0.2f));
    }
}
