/*
 * Checks MaceDiveForecast's fall prediction: forecast turns a starting height, vertical speed and
 * flags into a Dive with ticks, damage and an axe flag, or null, and smashDamage maps blocks
 * fallen to damage. Every forecast call passes null as its first argument.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class MaceDiveForecastTest {
    @Test
    void maceDropFromTenBlocksLandsIn16TicksForAboutThirtyOneDamage() {
        // From 10 above with no vertical speed, the dive reaches its swing after 16 ticks.
        MaceDiveForecast.Dive d = MaceDiveForecast.forecast(null, 10.0, 0.0, 0.0, false, true, false);
        assertEquals(16, d.ticks());
        // 8.58 blocks fallen at the swing: 9 for the crit, 22 for the first 8 blocks, 0.58 beyond.
        assertEquals(31.58, d.damage(), 0.01);
    }

    @Test
    void gliderComesDownInAStraightLineAndKeepsTheAxeFlag() {
        // A -1.0 starting speed from 11.5 with every flag true comes down in 10 ticks, and the
        // Dive reports axe().
        MaceDiveForecast.Dive d = MaceDiveForecast.forecast(null, 11.5, -1.0, 0.0, true, true, true);
        assertEquals(10, d.ticks());
        assertTrue(d.axe());
    }

    @Test
    void smashBonusSlowsDownPastThreeAndEightBlocks() {
        // The curve: 9 at 1.0 block; 9 plus 4 per block gives 21 at 3; plus 2 per block gives 31
        // at 8; plus 1 per block gives 33 at 10.
        assertEquals(9.0, MaceDiveForecast.smashDamage(1.0), 1e-9);
        assertEquals(21.0, MaceDiveForecast.smashDamage(3.0), 1e-9);
        assertEquals(31.0, MaceDiveForecast.smashDamage(8.0), 1e-9);
        assertEquals(33.0, MaceDiveForecast.smashDamage(10.0), 1e-9);
    }

    @Test
    void aRiseTooHighForTheForecastWindowIsIgnored() {
        // A 2.0 upward speed from 40 yields no Dive at all, so callers must handle null.
        assertNull(MaceDiveForecast.forecast(null, 40.0, 2.0, 0.0, false, true, false));
    }
}
