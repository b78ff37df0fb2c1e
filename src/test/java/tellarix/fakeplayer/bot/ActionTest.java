/*
 * Checks the firing pattern of BotPlayerActionPack.Action kinds by ticking each one and writing x
 * for a tick that fires and a dot for one that does not.
 */
package tellarix.fakeplayer.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ActionTest {
    private static String fires(BotPlayerActionPack.Action a, int ticks) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ticks; i++) s.append(a.tick() ? 'x' : '.');
        return s.toString();
    }

    @Test
    void onceFiresOnTheFirstTickOnly() {
        BotPlayerActionPack.Action a = BotPlayerActionPack.Action.once();
        // once fires only on its first tick and is then marked done, so later ticks return false.
        assertEquals("x....", fires(a, 5));
        assertTrue(a.done);
    }

    @Test
    void intervalFiresEveryNthTickFromTheFirst() {
        // interval(3) fires on ticks 0, 3 and 6, so the first firing comes at once rather than
        // after a wait.
        assertEquals("x..x..x..", fires(BotPlayerActionPack.Action.interval(3), 9));
    }

    @Test
    void continuousFiresEveryTick() {
        assertEquals("xxxx", fires(BotPlayerActionPack.Action.continuous(), 4));
    }
}
