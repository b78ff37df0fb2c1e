/*
 * Checks BotManager's per-bot orders, which are keyed without regard to case: Knight, knight and
 * KNIGHT are the same bot. It also pins down the name rules bots must meet.
 */
package tellarix.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import tellarix.bot.ai.FollowFormation;

class BotManagerTest {

    @Test
    void attackOrderEndsTheFollowUnlessItKeepsFormation() {
        BotManager.setFollowTarget("Knight", "Steve", FollowFormation.Type.WALL, 4);
        // The true flag keeps the follow order alongside the new attack target; the two-argument
        // call below ends it.
        BotManager.setAttackTarget("knight", "Alex", true);
        assertEquals("Alex", BotManager.getAttackTarget("KNIGHT"));
        assertEquals("Steve", BotManager.getFollowTarget("Knight"));

        BotManager.setAttackTarget("Knight", "Alex");
        assertNull(BotManager.getFollowTarget("Knight"));
        BotManager.clearAttackTarget("Knight");
        assertNull(BotManager.getAttackTarget("Knight"));
    }

    @Test
    void clearedFollowFallsBackToNoFormation() {
        BotManager.setFollowTarget("Archer", "Steve", FollowFormation.Type.WALL, 3, true);
        assertEquals(FollowFormation.Type.WALL, BotManager.getFollowFormation("archer"));
        assertEquals(3, BotManager.getFollowRowWidth("archer"));
        assertTrue(BotManager.isFollowElytra("Archer"));

        // Clearing the follow also resets the formation to NONE and turns the elytra flag off
        // instead of keeping the old values.
        BotManager.clearFollowTarget("ARCHER");
        assertNull(BotManager.getFollowTarget("Archer"));
        assertEquals(FollowFormation.Type.NONE, BotManager.getFollowFormation("Archer"));
        assertFalse(BotManager.isFollowElytra("Archer"));
    }

    @Test
    void botNamesAreMinecraftNames() {
        // An accepted name gives null and each refusal gives a reason. ab has 2 characters,
        // ThisNameIsTooLong has 17, and a space or ! is not allowed.
        assertNull(BotManager.invalidBotNameReason("Steve_01"));
        assertNotNull(BotManager.invalidBotNameReason("ab"));
        assertNotNull(BotManager.invalidBotNameReason("ThisNameIsTooLong"));
        assertNotNull(BotManager.invalidBotNameReason("bad name!"));
        assertNotNull(BotManager.invalidBotNameReason(" "));
    }
}
