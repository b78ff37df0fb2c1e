/*
 * Checks SwingReach, which tick updates from a charge, a base reach and a percentage, and get
 * reads back against a base.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SwingReachTest {
    @Test
    void noFlipsKeepsTheBaseReach() {
        SwingReach r = new SwingReach();
        // Alternating 0.1 and 1.0 starts new swings many times, yet with 0 as the last argument
        // the reach never leaves 3.0.
        for (int i = 0; i < 50; i++) r.tick(i % 2 == 0 ? 0.1f : 1.0f, 3.0, 0);
        assertEquals(3.0, r.get(3.0), 1e-9);
    }

    @Test
    void alwaysFlipMisjudgesEachNewSwingByAFifth() {
        SwingReach r = new SwingReach();
        // With 100 the reach is off by a fifth of 3.0, which is 0.6, in either direction, hence
        // the absolute value.
        r.tick(0.1f, 3.0, 100);
        assertEquals(0.6, Math.abs(r.get(3.0) - 3.0), 1e-9);
    }
}
