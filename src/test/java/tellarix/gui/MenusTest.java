/*
 * Opens TeamSettingsMenu, TellaRixSettingsMenu and TeamTargetsMenu for a player on a fresh
 * in-memory server, then clicks slots to check that the setting changes and that the row's name
 * follows it. player() builds the server, world and player in a temporary directory; each open
 * call sets the player's field_7512, which the tests read back as the open menu. Rows are found by
 * the end of their item names, so a leading colour code does not get in the way.
 */
package tellarix.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.BotSettings;
import tellarix.team.TeamManager;

class MenusTest {
    private static class_3222 player(Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        class_3218 world = new class_3218(server, class_1937.field_25179);
        server.addWorld(world);
        return new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Alex"), class_8791.method_53821());
    }

    /** The first menu slot whose item name ends with the text. */
    private static int slotNamed(class_1703 menu, String text) {
        // Scans only the first 54 slots; a name that never appears fails the test with an
        // AssertionError.
        for (int i = 0; i < 54; i++) {
            if (menu.field_7761.get(i).method_7677().method_7964().getString().endsWith(text)) return i;
        }
        throw new AssertionError("no slot named " + text);
    }

    private static String name(class_1703 menu, int slot) {
        return menu.field_7761.get(slot).method_7677().method_7964().getString();
    }

    @Test
    void clickingATeamRowChangesTheSettingItShows(@TempDir Path dir) {
        class_3222 p = player(dir);
        TeamManager.BotTeam team = TeamManager.getOrCreate("MenuRed");
        team.tactics.followBoss = false;
        TeamSettingsMenu.openBattleOrders(p, "MenuRed");
        class_1703 menu = p.field_7512;
        int slot = slotNamed(menu, "Follow Boss");
        assertEquals("\u00a7cFollow Boss", name(menu, slot));
        menu.method_7593(slot, 0, class_1713.field_7790, p);
        assertTrue(team.tactics.followBoss);
        assertEquals("\u00a7aFollow Boss", name(menu, slot));
    }

    @Test
    void clickingAGlobalSettingChangesIt(@TempDir Path dir) {
        class_3222 p = player(dir);
        // BotSettings is static, so usePotions is forced on first rather than relying on whatever
        // an earlier test left.
        BotSettings.usePotions = true;
        TellaRixSettingsMenu.open(p);
        class_1703 menu = p.field_7512;
        int slot = slotNamed(menu, "Use Potions");
        menu.method_7593(slot, 0, class_1713.field_7790, p);
        assertFalse(BotSettings.usePotions);
        assertEquals("\u00a7cUse Potions", name(menu, slot));
    }

    @Test
    void targetsClicksChangeTheTeamsTargets(@TempDir Path dir) {
        class_3222 p = player(dir);
        TeamManager.BotTeam team = TeamManager.getOrCreate("HuntRed");
        // A second team has to exist so the targets menu offers a row for it.
        TeamManager.getOrCreate("HuntBlue");
        TeamTargetsMenu.open(p, "HuntRed");
        class_1703 menu = p.field_7512;
        // The HuntBlue row is clicked, then the first row ending in Teams; after both, HuntBlue is
        // among the targets and the mode is SPECIFIC_TEAMS.
        menu.method_7593(slotNamed(menu, "Team HuntBlue"), 0, class_1713.field_7790, p);
        menu.method_7593(slotNamed(menu, "Teams"), 0, class_1713.field_7790, p);
        assertTrue(team.getTargetTeamNames().contains("HuntBlue"));
        assertEquals(TeamManager.TargetMode.SPECIFIC_TEAMS, team.getMode());
    }
}
