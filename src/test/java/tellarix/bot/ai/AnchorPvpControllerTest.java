/*
 * The chain goes on only when both flags are true and the round, 1 of 3, is still below its limit;
 * 3 of 3 stops it, and so does either flag being false.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AnchorPvpControllerTest {
    @Test
    void aChainGoesOnWhileRoundsAndKitLastAndASingleAnchorStops() {
        assertTrue(AnchorPvpController.nextInChain(true, 1, 3, true));
        assertFalse(AnchorPvpController.nextInChain(true, 3, 3, true));
        assertFalse(AnchorPvpController.nextInChain(true, 1, 3, false));
        assertFalse(AnchorPvpController.nextInChain(false, 1, 3, true));
    }
}
