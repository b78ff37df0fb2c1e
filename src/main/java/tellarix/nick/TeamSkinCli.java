/*
 * Command handlers that set, clear and list a uniform skin for a whole team. set and clear find
 * the team case-insensitively, change its teamSkin field, save settings, then hand off to
 * TeamSkinManager to fetch or revert skins. Both null and blank teamSkin mean no uniform, and
 * clearing stores an empty string.
 */
package tellarix.nick;

import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;

/**
 * Commands that give a whole team a uniform skin.
 *
 * <p>Team skins live in {@code tellarix_teamskins/}, a folder separate from the nick skins in
 * {@code tellarix_skins/}.
 */
public final class TeamSkinCli {
    private TeamSkinCli() {}

    /**
     * Fails with 0 if the team is unknown or the PNG is absent from the team folder; on success
     * the skin is stored and saved before any fetching starts.
     */
    public static int set(class_2168 src, String teamName, String skinName) {
        MinecraftServer server = src.method_9211();
        TeamManager.BotTeam team = resolve(teamName);
        if (team == null) {
            src.method_9213(VexText.literal("[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }
        // The listed names have ".png" stripped, and contains compares exactly, so the argument
        // must match the file's base name with the same case.
        if (!SkinStorage.list(server, SkinStorage.TEAM_DIR).contains(skinName)) {
            src.method_9213(VexText.literal("[TellaRix] No skin '§e" + skinName + ".png§r' in §etellarix_teamskins/§r. "
                    + "Drop the PNG in there first."));
            return 0;
        }
        team.teamSkin = skinName;
        SettingsPersistence.save(server);
        // Start fetching the texture now
        TeamSkinManager.warm(server, skinName);
        int bots = team.getBotNames().size();
        String note = TeamSkinManager.isReady(skinName)
                ? "" : " §7(first use uploads to MineSkin — give it a moment)§r";
        src.method_9226(() -> VexText.literal("[TellaRix] Team §e" + team.getName() + "§r is now wearing "
                + "§e" + skinName + "§r — §e" + bots + "§r bot" + (bots == 1 ? "" : "s") + note + "."), true);
        return 1;
    }

    public static int clear(class_2168 src, String teamName) {
        MinecraftServer server = src.method_9211();
        TeamManager.BotTeam team = resolve(teamName);
        if (team == null) {
            src.method_9213(VexText.literal("[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }
        if (team.teamSkin == null || team.teamSkin.isBlank()) {
            src.method_9213(VexText.literal("[TellaRix] Team §e" + team.getName() + "§r has no team skin."));
            return 0;
        }
        // An empty string, not null, marks no skin; the blank check above treats both alike.
        team.teamSkin = "";
        SettingsPersistence.save(server);
        TeamSkinManager.revert(server, team);
        src.method_9226(() -> VexText.literal("[TellaRix] Team §e" + team.getName()
                + "§r is out of uniform."), true);
        return 1;
    }

    /**
     * Always returns 1, even when the folder holds no skins and no team wears one.
     */
    public static int list(class_2168 src) {
        MinecraftServer server = src.method_9211();
        List<String> skins = SkinStorage.list(server, SkinStorage.TEAM_DIR);
        if (skins.isEmpty()) {
            src.method_9226(() -> VexText.literal("[TellaRix] No team skins yet. Drop a Minecraft skin PNG into "
                    + "§etellarix_teamskins/§r (next to your world's §etellarix_kits§r folder) and it will show "
                    + "up here."), false);
        } else {
            src.method_9226(() -> VexText.literal("[TellaRix] Team skins in §etellarix_teamskins/§r: §f"
                    + String.join("§7, §f", skins)), false);
        }
        StringBuilder worn = new StringBuilder();
        for (TeamManager.BotTeam t : TeamManager.allTeams()) {
            if (t.teamSkin == null || t.teamSkin.isBlank()) continue;
            if (!worn.isEmpty()) worn.append("§7, ");
            int on = TeamSkinManager.online(server, t);
            int in = TeamSkinManager.wearing(server, t);
            worn.append("§e").append(t.getName()).append("§7=§f").append(t.teamSkin)
                    .append(in == on ? "§7 (" : "§c (").append(in).append('/').append(on).append(" wearing)§r");
        }
        if (!worn.isEmpty()) {
            src.method_9226(() -> VexText.literal("[TellaRix] In uniform: " + worn), false);
        }
        return 1;
    }

    /**
     * Tries an exact lookup first, then the first team name in teamNames order that matches
     * ignoring case.
     */
    private static TeamManager.BotTeam resolve(String name) {
        if (name == null) return null;
        TeamManager.BotTeam t = TeamManager.get(name);
        if (t != null) return t;
        for (String tn : TeamManager.teamNames()) {
            if (tn.equalsIgnoreCase(name)) return TeamManager.get(tn);
        }
        return null;
    }
}
