/*
 * Checks how TridentMaceController.launchPitch maps a distance to a launch pitch.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TridentMaceControllerTest {
    @Test
    void launchesSteeplyCloseInAndFlatterFarOut() {
        // The pitch runs from -80 at MIN_DIST to -45 at MAX_DIST, so 6.0 comes out steeper than
        // -45.
        assertEquals(-80.0F, TridentMaceController.launchPitch(TridentMaceController.MIN_DIST), 1e-4);
        assertEquals(-45.0F, TridentMaceController.launchPitch(TridentMaceController.MAX_DIST), 1e-4);
        assertTrue(TridentMaceController.launchPitch(6.0) < -45.0F);
        // Beyond the band the pitch stays at its ends.
        assertEquals(-45.0F, TridentMaceController.launchPitch(40.0), 1e-4);
    }
}
