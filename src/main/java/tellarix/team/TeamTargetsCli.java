/*
 * Implements the targeting subcommands for one team: tab suggestions for modes, other teams and
 * players, plus actions that show or change the team's target mode, player targets, team targets
 * and revenge flag. Each action first resolves the team through requireTeam and validates its
 * input. It then edits a copy of the current list and writes it back through a TeamManager setter,
 * calls persist to save settings, and reports the result. Every action returns 0 after sending an
 * error through method_9213, or 1 after success; the class keeps no state of its own besides the
 * suggestion array.
 */
package tellarix.team;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.i18n.VexText;

/**
 * Shared {@code /tellarix team <name> targets ...} command logic.
 */
public final class TeamTargetsCli {

    private TeamTargetsCli() {}

    /**
     * Canonical spellings offered for tab completion; parseMode also accepts aliases such as
     * "stop", "off", "spec" and "specteams" that are not suggested.
     */
    public static final String[] MODE_SUGGESTIONS = new String[]{
        "none", "all", "specific", "teams"
    };

    // ==================== tab suggestions ====================

    public static CompletableFuture<Suggestions> suggestModes(class_2168 source, SuggestionsBuilder builder) {
        return class_2172.method_9253(MODE_SUGGESTIONS, builder);
    }

    /** Other team names (excludes {@code selfTeam}). */
    public static CompletableFuture<Suggestions> suggestOtherTeams(
        class_2168 source,
        SuggestionsBuilder builder,
        String selfTeam
    ) {
        // Exclusion ignores case, so selfTeam "red" also hides "Red"; sorting is natural String
        // order, so uppercase names come before lowercase ones, unlike the player list below.
        List<String> names = TeamManager.teamNames().stream()
            .filter(n -> !n.equalsIgnoreCase(selfTeam))
            .sorted()
            .toList();
        return class_2172.method_9265(names, builder);
    }

    /** Online non-spectator players who are not members of {@code teamName}. */
    public static CompletableFuture<Suggestions> suggestAttackablePlayers(
        class_2168 source,
        SuggestionsBuilder builder,
        String teamName
    ) {
        MinecraftServer server = source.method_9211();
        List<String> names = new ArrayList<>();

        // Players for which method_7325 is true are skipped, matching the documented spectator
        // exclusion; roster members of teamName are left out so only names the team could attack
        // are offered.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_7325()) {
                continue;
            }
            String name = player.method_5477().getString();
            if (!TeamManager.isMemberOfTeam(teamName, name)) {
                names.add(name);
            }
        }

        // Case-insensitive sort, so "alice" and "Bob" list as alice, Bob rather than Bob, alice.
        names.sort(String::compareToIgnoreCase);
        return class_2172.method_9265(names, builder);
    }

    // ==================== actions ====================

    public static int show(class_2168 source, String teamName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        TeamManager.TargetMode mode = team.getMode();

        // Exhaustive switch over the four modes; adding a TargetMode constant stops compilation
        // here and in modeLabel until it is handled. The § codes are Minecraft text formatting.
        String modeLabel = switch (mode) {
            case NONE -> "§cnone §8(stop)";
            case ALL_PLAYERS -> "§aall §8(attack everyone)";
            case SPECIFIC -> "§bspecific";
            case SPECIFIC_TEAMS -> "§9teams";
        };

        source.method_9226(() -> VexText.literal("[TellaRix] Team §e" + teamName + "§r targeting:"), false);
        source.method_9226(() -> VexText.literal("  mode = " + modeLabel), false);
        source.method_9226(() -> VexText.literal("  revenge = §f" + (team.isRevengeMode() ? "on" : "off")), false);

        // Target lines appear only when a list is non-empty, so a SPECIFIC team with no targets
        // shows just mode and revenge.
        if (!team.getTargetNames().isEmpty()) {
            source.method_9226(() -> VexText.literal("  targets = §f" + String.join("§7, §f", team.getTargetNames())), false);
        }

        if (!team.getTargetTeamNames().isEmpty()) {
            source.method_9226(() -> VexText.literal("  target_teams = §f" + String.join("§7, §f", team.getTargetTeamNames())), false);
        }

        source.method_9226(() -> VexText.literal(
            "§8Use §e/tellarix team " + teamName + " targets mode <none|all|specific|teams>§8, or §eadd/remove/addteam§8."
        ), false);

        return 1;
    }

    public static int setMode(class_2168 source, String teamName, String rawMode) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        // parseMode normalizes case, hyphens and underscores, so "All_Players" and "all" both
        // yield ALL_PLAYERS.
        TeamManager.TargetMode mode = parseMode(rawMode);
        if (mode == null) {
            source.method_9213(VexText.literal(
                "[TellaRix] Unknown mode '§e" + rawMode + "§r'. Use: none, all, specific, teams."
            ));
            return 0;
        }

        switch (mode) {
            // Only NONE wipes both target lists; the other modes keep existing lists, so switching
            // from specific to all and back restores the earlier player targets.
            case NONE -> {
                TeamManager.setTargets(teamName, List.of());
                TeamManager.setTargetTeams(teamName, List.of());
                TeamManager.setMode(teamName, TeamManager.TargetMode.NONE);
            }
            case ALL_PLAYERS -> TeamManager.setMode(teamName, TeamManager.TargetMode.ALL_PLAYERS);
            case SPECIFIC -> TeamManager.setMode(teamName, TeamManager.TargetMode.SPECIFIC);
            case SPECIFIC_TEAMS -> TeamManager.setMode(teamName, TeamManager.TargetMode.SPECIFIC_TEAMS);
        }

        persist(source);
        source.method_9226(() -> VexText.literal(
            "[TellaRix] Team §e" + teamName + "§r mode set to §f" + modeLabel(mode) + "§r."
        ), false);
        return 1;
    }

    public static int addTarget(class_2168 source, String teamName, String playerName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        // Roster members are refused before the duplicate check, so a member gets the roster
        // message even if already listed.
        if (TeamManager.isMemberOfTeam(teamName, playerName)) {
            source.method_9213(VexText.literal(
                "[TellaRix] §e" + playerName + "§r is on team §e" + teamName + "§r's roster — cannot attack. "
                    + "Remove them with §e/tellarix team " + teamName + " members remove " + playerName + "§r."
            ));
            return 0;
        }

        // Edits happen on a copy that is written back through setTargets; LinkedHashSet keeps
        // insertion order, which show then prints.
        Set<String> targets = new LinkedHashSet<>(team.getTargetNames());
        if (TeamManager.targetNamesContains(targets, playerName)) {
            source.method_9213(VexText.literal("[TellaRix] §e" + playerName + "§r is already a target."));
            return 0;
        }

        // The stripped form of the name is what gets stored.
        targets.add(playerName.strip());
        TeamManager.setTargets(teamName, targets);
        persist(source);

        // Size after adding: the first target prints no count, the third prints "(3 targets)".
        int n = targets.size();
        source.method_9226(() -> VexText.literal(
            "[TellaRix] Team §e" + teamName + "§r now targeting §e" + playerName + "§r"
                + (n >= 2 ? " §7(§f" + n + " §7targets)" : "") + "."
        ), false);
        return 1;
    }

    public static int removeTarget(class_2168 source, String teamName, String playerName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        // Copy of the current list; the presence check below uses TeamManager's matching rule
        // rather than plain Set.contains.
        Set<String> targets = new LinkedHashSet<>(team.getTargetNames());
        if (!TeamManager.targetNamesContains(targets, playerName)) {
            source.method_9213(VexText.literal(
                "[TellaRix] §e" + playerName + "§r is not in team §e" + teamName + "§r's target list."
            ));
            return 0;
        }

        // Called only after the presence check above, so here the toggle takes the name out of the
        // copy before it is written back.
        TeamManager.toggleTargetName(targets, playerName);
        TeamManager.setTargets(teamName, targets);
        persist(source);
        source.method_9226(() -> VexText.literal(
            "[TellaRix] Removed §e" + playerName + "§r from team §e" + teamName + "§r targets."
        ), false);
        return 1;
    }

    public static int clearTargets(class_2168 source, String teamName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        TeamManager.setTargets(teamName, List.of());
        persist(source);
        source.method_9226(() -> VexText.literal(
            "[TellaRix] Cleared all player targets for team §e" + teamName + "§r."
        ), false);
        return 1;
    }

    public static int addTargetTeam(class_2168 source, String teamName, String otherTeam) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        // Self-targeting is rejected before the existence check, ignoring case, so "Red" cannot
        // target "red".
        if (teamName.equalsIgnoreCase(otherTeam)) {
            source.method_9213(VexText.literal("[TellaRix] A team cannot target itself."));
            return 0;
        }

        if (!TeamManager.exists(otherTeam)) {
            source.method_9213(VexText.literal("[TellaRix] No team named '§e" + otherTeam + "§r'."));
            return 0;
        }

        // The canonical spelling from TeamManager is what gets stored, so the list matches how the
        // team is named elsewhere even if typed as "RED".
        String other = TeamManager.canonicalName(otherTeam);
        Set<String> teams = new LinkedHashSet<>(team.getTargetTeamNames());
        // Duplicate check ignores case, since Set.contains on the copy would treat "Red" and "red"
        // as different.
        if (findTeamIgnoreCase(teams, other) != null) {
            source.method_9213(VexText.literal("[TellaRix] Team §e" + other + "§r is already targeted."));
            return 0;
        }

        teams.add(other);
        TeamManager.setTargetTeams(teamName, teams);
        persist(source);

        source.method_9226(() -> VexText.literal(
            "[TellaRix] Team §e" + teamName + "§r now targets team §e" + other + "§r."
        ), false);
        return 1;
    }

    public static int removeTargetTeam(class_2168 source, String teamName, String otherTeam) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        Set<String> teams = new LinkedHashSet<>(team.getTargetTeamNames());
        // Gets the stored spelling because Set.remove is case-sensitive: query "red" against
        // stored "Red" returns "Red", which is then removed and shown.
        String existing = findTeamIgnoreCase(teams, otherTeam);
        if (existing == null) {
            source.method_9213(VexText.literal(
                "[TellaRix] Team §e" + otherTeam + "§r is not in §e" + teamName + "§r's target list."
            ));
            return 0;
        }

        teams.remove(existing);
        TeamManager.setTargetTeams(teamName, teams);
        persist(source);

        source.method_9226(() -> VexText.literal(
            "[TellaRix] Removed team §e" + existing + "§r from §e" + teamName + "§r targets."
        ), false);
        return 1;
    }

    public static int clearTargetTeams(class_2168 source, String teamName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        TeamManager.setTargetTeams(teamName, List.of());
        persist(source);
        source.method_9226(() -> VexText.literal(
            "[TellaRix] Cleared all team targets for §e" + teamName + "§r."
        ), false);
        return 1;
    }

    public static int setRevenge(class_2168 source, String teamName, String raw) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        boolean next;
        try {
            // Passing the current flag lets "toggle" flip it; an unknown word throws, and the
            // message is sent to the source without changing anything.
            next = parseBool(raw, team.isRevengeMode());
        } catch (IllegalArgumentException e) {
            source.method_9213(VexText.literal("[TellaRix] " + e.getMessage()));
            return 0;
        }

        TeamManager.setTeamRevengeMode(teamName, next);
        persist(source);
        source.method_9226(() -> VexText.literal(
            "[TellaRix] Team §e" + teamName + "§r revenge mode set to §f" + (next ? "on" : "off") + "§r."
        ), false);
        return 1;
    }

    // ==================== helpers ====================

    private static TeamManager.BotTeam requireTeam(class_2168 source, String teamName) {
        // Existence is checked before get; a null return tells each action to stop at once, the
        // error having been sent already.
        if (!TeamManager.exists(teamName)) {
            source.method_9213(VexText.literal("[TellaRix] No team named '§e" + teamName + "§r'."));
            return null;
        }
        return TeamManager.get(teamName);
    }

    /**
     * Saves through SettingsPersistence after every successful change; rejected commands return
     * before reaching this, so they never save.
     */
    private static void persist(class_2168 source) {
        SettingsPersistence.save(source.method_9211());
    }

    /**
     * Null is handled here because normalize would throw on it; a null result makes setMode report
     * an unknown mode.
     */
    private static TeamManager.TargetMode parseMode(String raw) {
        if (raw == null) {
            return null;
        }
        // Aliases collapse after normalize: "Spec-Teams" becomes "specteams" and maps to
        // SPECIFIC_TEAMS.
        return switch (normalize(raw)) {
            case "none", "stop", "off" -> TeamManager.TargetMode.NONE;
            case "all", "allplayers" -> TeamManager.TargetMode.ALL_PLAYERS;
            case "specific", "spec" -> TeamManager.TargetMode.SPECIFIC;
            case "teams", "specificteams", "specteams" -> TeamManager.TargetMode.SPECIFIC_TEAMS;
            default -> null;
        };
    }

    /**
     * Plain label for confirmation messages, matching the words in MODE_SUGGESTIONS, unlike the
     * coloured labels in show.
     */
    private static String modeLabel(TeamManager.TargetMode mode) {
        return switch (mode) {
            case NONE -> "none";
            case ALL_PLAYERS -> "all";
            case SPECIFIC -> "specific";
            case SPECIFIC_TEAMS -> "teams";
        };
    }

    /**
     * Accepts on/off synonyms and "toggle"; e.g. parseBool("Toggle", true) returns false. Any
     * other word throws IllegalArgumentException, which setRevenge catches.
     */
    private static boolean parseBool(String raw, boolean current) {
        return switch (normalize(raw)) {
            case "on", "true", "yes", "enable", "1" -> true;
            case "off", "false", "no", "disable", "0" -> false;
            case "toggle" -> !current;
            default -> throw new IllegalArgumentException(
                "Invalid value '§e" + raw + "§r'. Use: on, off, toggle."
            );
        };
    }

    /**
     * Lowercases with Locale.ROOT so the result does not depend on the server's locale, then drops
     * hyphens and underscores: "Specific_Teams" becomes "specificteams".
     */
    private static String normalize(String raw) {
        return raw.toLowerCase(Locale.ROOT).replace("-", "").replace("_", "");
    }

    /**
     * Linear case-insensitive scan returning the stored spelling of the first match in insertion
     * order, or null when none matches.
     */
    private static String findTeamIgnoreCase(Set<String> teams, String query) {
        for (String t : teams) {
            if (t.equalsIgnoreCase(query)) {
                return t;
            }
        }
        return null;
    }
}
