/*
 * inCartRange takes the distance and the minimum. 3.5 passes with a minimum of 3.0, while 2.5 is
 * too close and 5.0 is too far.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CartControllerTest {
    @Test
    void cartsOnlyBetweenTheSelfSafeDistanceAndPlacingReach() {
        assertTrue(CartController.inCartRange(3.5, 3.0));
        assertFalse(CartController.inCartRange(2.5, 3.0));
        assertFalse(CartController.inCartRange(5.0, 3.0));
        // A minimum past reach still allows a cart at the very edge of reach.
        assertTrue(CartController.inCartRange(4.5, 5.0));
    }
}
