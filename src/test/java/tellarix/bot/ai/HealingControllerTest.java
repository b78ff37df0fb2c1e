/*
 * Pins the start and stop thresholds of HealingController's static wantsHeal and healed checks,
 * given current health, maximum health and a retreat line; the fourth argument picks combat over
 * idle and the fifth asks for a sync heal.
 */
package tellarix.bot.ai;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HealingControllerTest {
    @Test
    void combatHealStartsFourHpAboveTheRetreatLine() {
        assertTrue(HealingController.wantsHeal(12.0F, 20.0F, 8.0F, true, false));
        assertFalse(HealingController.wantsHeal(12.5F, 20.0F, 8.0F, true, false));
    }

    @Test
    void idleHealStartsSixHpDown() {
        // Out of combat the start is 20 - 6 = 14, so 14 heals and 15 waits.
        assertTrue(HealingController.wantsHeal(14.0F, 20.0F, 8.0F, false, false));
        assertFalse(HealingController.wantsHeal(15.0F, 20.0F, 8.0F, false, false));
    }

    @Test
    void syncHealStartsFourHpDownEvenAboveTheCombatLine() {
        // The sync start is 20 - 4 = 16, which lies above the combat start of 12.
        assertTrue(HealingController.wantsHeal(16.0F, 20.0F, 8.0F, true, true));
        assertFalse(HealingController.wantsHeal(17.0F, 20.0F, 8.0F, true, true));
        // With a low retreat line that health already counts as healed, so no sync heal starts.
        assertFalse(HealingController.wantsHeal(16.0F, 20.0F, 2.0F, true, true));
    }

    @Test
    void combatHealStopsEightHpAboveItsStartAndIdleHealAtFull() {
        // A retreat line of 4 puts the combat start at 8, so healing ends at 8 + 8 = 16, and 15.5
        // is still short.
        assertFalse(HealingController.healed(15.5F, 20.0F, 4.0F, true));
        assertTrue(HealingController.healed(16.0F, 20.0F, 4.0F, true));
        // Out of combat only full health ends healing, so 19 of 20 is not yet healed.
        assertFalse(HealingController.healed(19.0F, 20.0F, 4.0F, false));
    }
}
