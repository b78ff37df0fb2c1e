package tellarix.gui;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Shortcut to the <b>Battle orders</b> panel of {@link TeamSettingsMenu} for a team.
 */
public final class AdvancedTeamSettingsMenu {

    private AdvancedTeamSettingsMenu() {}

    /**
     * Opens the team's battle-orders panel for the viewer through TeamSettingsMenu.
     */
    public static void open(class_3222 viewer, MinecraftServer server, String teamName) {
        TeamSettingsMenu.openBattleOrders(viewer, teamName);
    }
}
