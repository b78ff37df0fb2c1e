/*
 * dropNow passes when the bot is already over the point, even at speed 0, and otherwise the
 * 12-block reach accepts 10 but not 15. shouldRocket fires at 20 with 0 and at 3 with 8, but not
 * at 3 with 1. armed holds up to its deadline inclusive, and a deadline of Integer.MIN_VALUE never
 * arms.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ElytraStrikeTest {
    @Test
    void dropsOverTheDivePointOrWhenTheFallCarriesItThere() {
        assertTrue(ElytraStrike.dropNow(1.5, 0.0, 20));
        // 1.2 blocks a tick over half of 20 ticks covers 12 blocks.
        assertTrue(ElytraStrike.dropNow(10.0, 1.2, 20));
        assertFalse(ElytraStrike.dropNow(15.0, 1.2, 20));
    }

    @Test
    void rocketsWhenBehindOrTooLow() {
        assertTrue(ElytraMaceController.shouldRocket(20.0, 0.0));
        assertTrue(ElytraMaceController.shouldRocket(3.0, 8.0));
        assertFalse(ElytraMaceController.shouldRocket(3.0, 1.0));
    }

    @Test
    void windBurstFollowUpStaysArmedForItsWindowOnly() {
        assertTrue(WindBurstElytraController.armed(100, 130));
        assertFalse(WindBurstElytraController.armed(131, 130));
        assertFalse(WindBurstElytraController.armed(0, Integer.MIN_VALUE));
    }
}
