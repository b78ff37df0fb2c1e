/*
 * Lists online real players with their team standing and turns that list into one chat line.
 * onlineHumans skips bots and players for which method_7325 is true, checks each remaining name
 * against teamName through TeamManager, and sorts by name. formatOnlineHumanSummary color-codes
 * that result.
 */
package tellarix.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.team.TeamManager;

/**
 * Builds chat lines describing which real (non-bot) players are online.
 */
public final class PlayerMenuHelper {

    /**
     * AVAILABLE means the player is on no team, ON_THIS_TEAM means their team's name matches
     * teamName ignoring case, and ON_OTHER_TEAM covers any other team.
     */
    public enum HumanRowState { AVAILABLE, ON_THIS_TEAM, ON_OTHER_TEAM }

    public record HumanEntry(String name, HumanRowState state) {}

    private PlayerMenuHelper() {}

    /**
     * A null player does not count as real, and neither does any BotPlayer instance.
     */
    public static boolean isRealPlayer(class_3222 p) {
        return p != null && !(p instanceof BotPlayer);
    }

    public static List<HumanEntry> onlineHumans(MinecraftServer server, String teamName) {
        List<HumanEntry> out = new ArrayList<>();
        for (class_3222 p
                : server.method_3760().method_14571()) {
            if (!isRealPlayer(p)) continue;
            if (p.method_7325()) continue;
            String name = p.method_5477().getString();
            TeamManager.BotTeam t = TeamManager.getTeamForMember(name);
            HumanRowState s;
            if (t == null) {
                s = HumanRowState.AVAILABLE;
            } else if (t.getName().equalsIgnoreCase(teamName)) {
                s = HumanRowState.ON_THIS_TEAM;
            } else {
                s = HumanRowState.ON_OTHER_TEAM;
            }
            out.add(new HumanEntry(name, s));
        }
        // Sorting uses String natural order, which is case-sensitive: "Zed" comes before "alice".
        out.sort(Comparator.comparing(HumanEntry::name));
        return out;
    }

    /**
     * One line for chat: compact, color-coded list of online real players.
     */
    public static String formatOnlineHumanSummary(MinecraftServer server, String teamName) {
        List<HumanEntry> humans = onlineHumans(server, teamName);
        // An empty list yields a fixed message instead of a zero count.
        if (humans.isEmpty()) {
            return "§7No other real players online on this server right now.";
        }
        StringBuilder sb = new StringBuilder("§7Online real players (§f" + humans.size() + "§7): ");
        for (int i = 0; i < humans.size(); i++) {
            if (i > 0) sb.append("§7, ");
            HumanEntry e = humans.get(i);
            // Colors follow the state: §b (aqua) for available, §a (green) for this team, §8 (dark
            // gray) for another team. For example, Alex available and Sam on this team produce
            // "Online real players (2): Alex, Sam" with the names in §b and §a.
            String color = switch (e.state()) {
                case AVAILABLE -> "§b";
                case ON_THIS_TEAM -> "§a";
                case ON_OTHER_TEAM -> "§8";
            };
            sb.append(color).append(e.name());
        }
        return sb.toString();
    }
}
