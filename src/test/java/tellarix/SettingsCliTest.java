/*
 * Checks the settings CLI against the static BotSettings fields it edits. Those fields are global,
 * so each test first sets the starting value it relies on. click takes the scope, the setting
 * name, a forward flag and a second flag.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;

class SettingsCliTest {
    private static final GameplaySettingsScope GLOBAL = GameplaySettingsScope.global();

    @Test
    void enumClickWrapsBothWays() {
        // SMART must be the last value: one step forward wraps to OFF and one step back wraps to
        // SMART again. A null result means the click was accepted.
        BotSettings.bunnyHopMode = BotSettings.BunnyHopMode.SMART;
        assertNull(SettingsCli.click(GLOBAL, "bunnyhop", true, false));
        assertEquals(BotSettings.BunnyHopMode.OFF, BotSettings.bunnyHopMode);
        SettingsCli.click(GLOBAL, "bunnyhop", false, false);
        assertEquals(BotSettings.BunnyHopMode.SMART, BotSettings.bunnyHopMode);
    }

    @Test
    void boolClickToggles() {
        BotSettings.useBows = true;
        SettingsCli.click(GLOBAL, "usebows", true, false);
        assertEquals("off", SettingsCli.currentValue(GLOBAL, "usebows"));
    }

    @Test
    void numberClickStepsAndStopsAtItsRange() {
        // A plain forward click adds 0.1 to attackrange, so 3.0 becomes 3.1.
        BotSettings.attackRange = 3.0;
        SettingsCli.click(GLOBAL, "attackrange", true, false);
        assertEquals(3.1, BotSettings.attackRange, 1e-9);
        BotSettings.jumpResetChance = 90;
        // Starting at 90, two forward clicks must leave jumpresetchance at 100, its top, however
        // large the first step is.
        SettingsCli.click(GLOBAL, "jumpresetchance", true, true);
        SettingsCli.click(GLOBAL, "jumpresetchance", true, false);
        assertEquals(100, BotSettings.jumpResetChance);
    }

    @Test
    void badColourIsRefusedWithTheParsersMessage() {
        BotSettings.nameTagColour = "none";
        // A refused colour returns the parser's message with § colour codes and leaves the field
        // unchanged.
        assertEquals("Unknown colour '\u00a7eblurple\u00a7r'. Run \u00a7e/tellarix settings nametagcolour\u00a7r for the list.",
                SettingsCli.set(GLOBAL, "nametagcolour", "blurple"));
        assertEquals("none", BotSettings.nameTagColour);
    }
}
