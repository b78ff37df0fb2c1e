/*
 * ShulkerRaidController.targetClear passes at 8.0 and fails at 3.0, the value the test name reads
 * as how near the target stands to the box.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ShulkerRaidControllerTest {
    @Test
    void raidsOnlyABoxTheTargetIsNotStandingBy() {
        assertTrue(ShulkerRaidController.targetClear(8.0));
        assertFalse(ShulkerRaidController.targetClear(3.0));
    }
}
