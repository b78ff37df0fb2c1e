/*
 * Brigadier suggestion providers and roster handlers for editing a team's bots and players.
 * Suggestion lists are sorted case-insensitively and passed with the builder to
 * class_2172.method_9265. Bot edits copy the team's bot names into a LinkedHashSet, match names
 * case-insensitively, write the whole set back with TeamManager.setTeamBots, then save all
 * settings. Player edits go through addPlayerToTeam and removePlayerFromTeam. show and the clear
 * handlers create the team first when it does not exist.
 */
package tellarix.team;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.bot.BotManager;
import tellarix.gui.PlayerMenuHelper;
import tellarix.i18n.VexText;

/**
 * Brigadier helpers for {@code /tellarix team create} — roster editing with
 * autocomplete for bot names and online players.
 */
public final class TeamCreateCli {
    private TeamCreateCli() {}

    public static CompletableFuture<Suggestions> suggestBots(class_2168 source,
                                                             SuggestionsBuilder builder) {
        // Suggests every name BotManager reports, copied into a new list so sorting does not touch
        // BotManager's own collection.
        List<String> names = new ArrayList<>(BotManager.getBotNames());
        names.sort(String::compareToIgnoreCase);
        return class_2172.method_9265(names, builder);
    }

    public static CompletableFuture<Suggestions> suggestOnlineHumans(class_2168 source,
                                                                     SuggestionsBuilder builder) {
        MinecraftServer server = source.method_9211();
        List<String> names = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            // Keeps only players that isRealPlayer accepts and for which method_7325 is false.
            if (PlayerMenuHelper.isRealPlayer(p) && !p.method_7325()) {
                names.add(p.method_5477().getString());
            }
        }
        names.sort(String::compareToIgnoreCase);
        return class_2172.method_9265(names, builder);
    }

    public static int show(class_2168 source, String teamName) {
        // getOrCreate makes sure a team exists, so showing an unknown name creates an empty team
        // and the get that follows finds it.
        TeamManager.getOrCreate(teamName);
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) return 0;

        // An empty list is shown as a grey "(none)", and otherwise names are joined with a grey
        // comma and white names.
        String bots = team.getBotNames().isEmpty() ? "§8(none)" : "§f" + String.join("§7, §f", team.getBotNames());
        String players = team.getPlayerNames().isEmpty() ? "§8(none)" : "§f" + String.join("§7, §f", team.getPlayerNames());

        source.method_9226(() -> VexText.literal("[TellaRix] Team §e" + teamName + "§r roster:"), false);
        source.method_9226(() -> VexText.literal("  bots = " + bots), false);
        source.method_9226(() -> VexText.literal("  players = " + players), false);
        source.method_9226(() -> VexText.literal("§8Use §e/tellarix team create " + teamName
                + " addbot/removebot/addplayer/removeplayer§8."), false);
        return 1;
    }

    public static int addBot(class_2168 source, String teamName, String botName) {
        // A bot counts as known if it matches a current bot name ignoring case, or if BotManager
        // tracks the name.
        if (!isKnownBot(botName)) {
            source.method_9213(VexText.literal("[TellaRix] No bot named '§e" + botName + "§r'. Spawn it first with §e/tellarix spawn§r."));
            return 0;
        }
        TeamManager.BotTeam team = TeamManager.getOrCreate(teamName);
        // Working copy in insertion order. The set itself only drops exact duplicates, so
        // containsIgnoreCase is what rejects "alex" when "Alex" is already listed.
        Set<String> bots = new LinkedHashSet<>(team.getBotNames());
        if (containsIgnoreCase(bots, botName)) {
            source.method_9213(VexText.literal("[TellaRix] §e" + botName + "§r is already on team §e" + teamName + "§r."));
            return 0;
        }
        // Stores the live bot's own spelling, or the stripped input when the bot is only tracked.
        bots.add(resolveBotName(botName));
        TeamManager.setTeamBots(teamName, bots);
        // Clears the added bot's follow target in BotManager.
        BotManager.clearFollowTarget(resolveBotName(botName));
        persist(source);
        source.method_9226(() -> VexText.literal("[TellaRix] Added bot §e" + botName + "§r to team §e" + teamName + "§r."), false);
        return 1;
    }

    public static int removeBot(class_2168 source, String teamName, String botName) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(VexText.literal("[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }
        Set<String> bots = new LinkedHashSet<>(team.getBotNames());
        // Returns the stored spelling, so the removal below uses the exact string that is in the
        // set.
        String existing = findIgnoreCase(bots, botName);
        if (existing == null) {
            source.method_9213(VexText.literal("[TellaRix] §e" + botName + "§r is not on team §e" + teamName + "§r."));
            return 0;
        }
        bots.remove(existing);
        TeamManager.setTeamBots(teamName, bots);
        persist(source);
        source.method_9226(() -> VexText.literal("[TellaRix] Removed bot §e" + existing + "§r from team §e" + teamName + "§r."), false);
        return 1;
    }

    public static int addPlayer(class_2168 source, String teamName, String playerName) {
        if (playerName == null || playerName.isBlank()) {
            source.method_9213(VexText.literal("[TellaRix] Player name cannot be empty."));
            return 0;
        }
        // A player may belong to only one team. Re-adding to the team the player is already on
        // passes this check, because the team names match ignoring case.
        TeamManager.BotTeam other = TeamManager.getTeamForMember(playerName);
        if (other != null && !other.getName().equalsIgnoreCase(teamName)) {
            source.method_9213(VexText.literal("[TellaRix] §e" + playerName + "§r is on team §e" + other.getName()
                    + "§r. Remove them there first, or use §e/tellarix team leave§r."));
            return 0;
        }
        class_3222 live = BotManager.resolveNonBotPlayerByName(source.method_9211(), playerName);
        // An online non-bot player is stored under their exact name, while an offline name is
        // stored as typed, stripped of surrounding whitespace.
        String resolved = live != null ? live.method_5477().getString() : playerName.strip();
        TeamManager.addPlayerToTeam(teamName, resolved);
        persist(source);
        source.method_9226(() -> VexText.literal("[TellaRix] Added player §e" + resolved + "§r to team §e" + teamName + "§r."), false);
        return 1;
    }

    public static int removePlayer(class_2168 source, String teamName, String playerName) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(VexText.literal("[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }
        // Matching ignores case, so "steve" removes a stored "Steve".
        String existing = findIgnoreCase(team.getPlayerNames(), playerName);
        if (existing == null) {
            source.method_9213(VexText.literal("[TellaRix] §e" + playerName + "§r is not on team §e" + teamName + "§r."));
            return 0;
        }
        TeamManager.removePlayerFromTeam(teamName, existing);
        persist(source);
        source.method_9226(() -> VexText.literal("[TellaRix] Removed player §e" + existing + "§r from team §e" + teamName + "§r."), false);
        return 1;
    }

    public static int clearBots(class_2168 source, String teamName) {
        TeamManager.getOrCreate(teamName);
        // Replaces the bot list with an empty one, while the player list stays untouched.
        TeamManager.setTeamBots(teamName, List.of());
        persist(source);
        source.method_9226(() -> VexText.literal("[TellaRix] Cleared all bots from team §e" + teamName + "§r."), false);
        return 1;
    }

    public static int clearPlayers(class_2168 source, String teamName) {
        TeamManager.getOrCreate(teamName);
        TeamManager.setTeamPlayers(teamName, List.of());
        persist(source);
        source.method_9226(() -> VexText.literal("[TellaRix] Cleared all players from team §e" + teamName + "§r."), false);
        return 1;
    }

    public static int clearRoster(class_2168 source, String teamName) {
        TeamManager.getOrCreate(teamName);
        TeamManager.setTeamBots(teamName, List.of());
        TeamManager.setTeamPlayers(teamName, List.of());
        persist(source);
        source.method_9226(() -> VexText.literal("[TellaRix] Cleared full roster for team §e" + teamName + "§r."), false);
        return 1;
    }

    /**
     * Saves all settings, not only this team's.
     */
    private static void persist(class_2168 source) {
        SettingsPersistence.save(source.method_9211());
    }

    private static boolean isKnownBot(String name) {
        return BotManager.getBotNames().stream().anyMatch(n -> n.equalsIgnoreCase(name))
                || BotManager.isTrackedBotName(name);
    }

    /**
     * Returns the first case-insensitive match among current bots, or else the input with
     * surrounding whitespace stripped.
     */
    private static String resolveBotName(String name) {
        for (String n : BotManager.getBotNames()) {
            if (n.equalsIgnoreCase(name)) return n;
        }
        return name.strip();
    }

    private static boolean containsIgnoreCase(Set<String> set, String query) {
        return findIgnoreCase(set, query) != null;
    }

    /**
     * A null query returns null, and null entries in the set are skipped.
     */
    private static String findIgnoreCase(Set<String> set, String query) {
        if (query == null) return null;
        for (String s : set) {
            if (s != null && s.equalsIgnoreCase(query)) return s;
        }
        return null;
    }
}
