/*
 * Turns kit subcommands into calls on KitManager, KitShareCodec, BotManager and TeamManager,
 * replying to the command source with colored status text. Most commands return an int: zero on
 * failure, otherwise one or a count of kits or recipients. Recipients are found by name, tracked
 * bots before non-bot players, or gathered from the online player list or from a team's bot and
 * player names. Share-ID commands first decode the ID and save it as a local kit through
 * importShared. They then reuse the same give paths under the saved name. Giving to everyone or to
 * a team ends with a target rebalance once at least one member has received the kit.
 */
package tellarix.kit;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;
import tellarix.gui.PlayerMenuHelper;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;
import tellarix.team.TeamTargetBalancer;

/**
 * Kit commands — resolve bots and players and run {@link KitManager} operations.
 */
public final class KitCli {

    /**
     * Static-only holder; the private constructor blocks instantiation.
     */
    private KitCli() {}

    /**
     * A tracked bot that matches the name is returned first, so it shadows a real player with the
     * same name. Otherwise the lookup falls back to non-bot players, and the result is null when
     * neither finds anyone.
     */
    public static class_3222 resolveRecipient(MinecraftServer server, String name) {
        class_3222 bot = BotManager.resolveTrackedBotPlayer(server, name);
        if (bot != null) {
            return bot;
        }
        return BotManager.resolveNonBotPlayerByName(server, name);
    }

    /**
     * Existence is checked apart from delete so a missing kit gets its own "not found" hint
     * pointing to the list command. A false from delete on an existing kit is reported as a failed
     * deletion instead.
     */
    public static int deleteKit(class_2168 source, MinecraftServer server, String kitName) {
        if (!KitManager.exists(server, kitName)) {
            source.method_9213(VexText.literal(
                    "[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix deletekit list§r."));
            return 0;
        }

        if (!KitManager.delete(server, kitName)) {
            source.method_9213(VexText.literal(
                    "[TellaRix] Could not delete kit '§e" + kitName + "§r'."));
            return 0;
        }

        source.method_9226(() -> VexText.literal(
                "[TellaRix] Deleted kit §e" + kitName + "§r."), false);
        return 1;
    }

    /**
     * Prints one line per saved kit with its item count, read per kit through countItems, and
     * returns how many kits were listed. An empty list counts as failure and returns 0.
     */
    public static int listKits(class_2168 source, MinecraftServer server) {
        List<String> kits = KitManager.list(server);
        if (kits.isEmpty()) {
            source.method_9213(VexText.literal(
                    "[TellaRix] No kits saved yet. Use §e/tellarix createkit <name>§r first."));
            return 0;
        }

        source.method_9226(() -> VexText.literal("[TellaRix] Saved kits:"), false);
        for (String kit : kits) {
            // The count is computed outside the lambda, so each feedback supplier captures a fixed
            // value for its own kit.
            int items = KitManager.countItems(server, kit);
            source.method_9226(() -> VexText.literal(
                    "  §e" + kit + " §8(" + items + " item(s))"), false);
        }
        source.method_9226(() -> VexText.literal(
                "§8Use §e/tellarix givekit <kit> <player>§8 to give a kit."), false);
        return kits.size();
    }

    /**
     * The kit name is validated before the recipient lookup, so an unknown kit is reported even
     * when the player name is also wrong.
     */
    public static int giveToPlayer(class_2168 source, MinecraftServer server,
                                   String kitName, String targetName) {
        if (!KitManager.exists(server, kitName)) {
            source.method_9213(VexText.literal(
                    "[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix givekit list§r."));
            return 0;
        }

        class_3222 target = resolveRecipient(server, targetName);
        if (target == null) {
            source.method_9213(VexText.literal(
                    "[TellaRix] No online player or bot named '§e" + targetName + "§r'."));
            return 0;
        }

        // The boolean from give is not consulted here, so the source's message and the recipient's
        // notice are both sent whenever the kit exists and a recipient was found.
        KitManager.give(server, target, kitName);
        String who = target.method_5477().getString();
        source.method_9226(() -> VexText.literal(
                "[TellaRix] Gave kit §e" + kitName + "§r to §f" + who + "§r."), false);
        target.method_64398(VexText.literal(target,
                "§6[TellaRix] §fYou have been given kit §e" + kitName + "§f."));
        return 1;
    }

    /**
     * Returns how many online players received the kit and splits them into humans and bots with
     * PlayerMenuHelper.isRealPlayer for the summary.
     */
    public static int giveToAll(class_2168 source, MinecraftServer server, String kitName) {
        if (!KitManager.exists(server, kitName)) {
            source.method_9213(VexText.literal(
                    "[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix givekit list§r."));
            return 0;
        }

        int given = 0;
        int bots = 0;
        int humans = 0;
        Set<UUID> seen = new HashSet<>();

        for (class_3222 p : server.method_3760().method_14571()) {
            // Players that fail either of these two entity checks are passed over without being
            // counted.
            if (!p.method_5805() || p.method_7325()) {
                continue;
            }
            // add returns false for a UUID already in the set, so a player listed twice receives
            // the kit once; two entries sharing one UUID leave given at 1, not 2.
            if (!seen.add(p.method_5667())) {
                continue;
            }
            // Only gives that report success raise the counters, which keeps given equal to humans
            // plus bots.
            if (KitManager.give(server, p, kitName)) {
                given++;
                if (PlayerMenuHelper.isRealPlayer(p)) {
                    humans++;
                } else {
                    bots++;
                }
            }
        }

        // Zero covers both an empty server and every give failing, and in that case no rebalance
        // runs.
        if (given == 0) {
            source.method_9213(VexText.literal(
                    "[TellaRix] No one online to receive kit §e" + kitName + "§r."));
            return 0;
        }

        TeamTargetBalancer.rebalanceAll(server);

        // Effectively final copies are needed because the feedback lambda cannot capture counters
        // that were reassigned in the loop.
        int finalGiven = given;
        int finalBots = bots;
        int finalHumans = humans;
        source.method_9226(() -> VexText.literal(
                "[TellaRix] Gave kit §e" + kitName + "§r to §e" + finalGiven
                        + "§r online (§f" + finalHumans + " §7player(s), §f" + finalBots + " §7bot(s))."), false);
        return given;
    }

    public static int giveToTeam(class_2168 source, MinecraftServer server,
                                 String teamName, String kitName) {
        if (!KitManager.exists(server, kitName)) {
            source.method_9213(VexText.literal(
                    "[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix givekit list§r."));
            return 0;
        }

        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(VexText.literal(
                    "[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }

        int given = 0;
        int skipped = 0;

        // A bot counts only when it resolves and give returns true. A bot that fails either way is
        // counted neither as given nor as skipped.
        for (String botName : team.getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, botName);
            if (bot != null && KitManager.give(server, bot, kitName)) {
                given++;
            }
        }
        // A player member counts as given once resolved, whatever give returns. Each unresolved
        // player name adds to skipped, which the summary shows as offline or not found.
        for (String pname : team.getPlayerNames()) {
            class_3222 pl = BotManager.resolveNonBotPlayerByName(server, pname);
            if (pl != null) {
                KitManager.give(server, pl, kitName);
                given++;
            } else {
                skipped++;
            }
        }

        if (given == 0) {
            source.method_9213(VexText.literal(
                    "[TellaRix] No online members in team §e" + teamName
                            + "§r to receive kit §e" + kitName + "§r."));
            return 0;
        }

        // Rebalances only this team, using the team name exactly as passed in.
        TeamTargetBalancer.rebalance(server, teamName);

        int finalGiven = given;
        int finalSkipped = skipped;
        source.method_9226(() -> VexText.literal(
                "[TellaRix] Gave kit §e" + kitName + "§r to §e" + finalGiven
                        + "§r online member(s) of team §e" + teamName + "§r"
                        + (finalSkipped > 0 ? " §8(" + finalSkipped + " offline/not found)" : "") + "."), false);
        return given;
    }

    /**
     * Encodes the saved kit into a share ID, and a null from encode counts as failure. On success
     * the ID is shown through sendKitIdMessage as a clickable button.
     */
    public static int getKitId(class_2168 source, MinecraftServer server, String kitName) {
        if (!KitManager.exists(server, kitName)) {
            source.method_9213(VexText.literal(
                    "[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix givekit list§r."));
            return 0;
        }

        String id = KitShareCodec.encode(server, kitName);
        if (id == null) {
            source.method_9213(VexText.literal(
                    "[TellaRix] Could not encode kit '§e" + kitName + "§r'."));
            return 0;
        }
        sendKitIdMessage(source, kitName, id);
        return 1;
    }

    /**
     * Only a player source can run this, because the kit is rewritten from that player's
     * inventory. An unknown kit name is rejected instead of created, and the reported item count
     * is read back after the update.
     */
    public static int updateKit(class_2168 source, MinecraftServer server, String kitName) {
        if (source.method_9228() instanceof class_3222 player) {
            if (!KitManager.exists(server, kitName)) {
                source.method_9213(VexText.literal(
                        "[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix givekit list§r."));
                return 0;
            }
            KitManager.update(server, player, kitName);
            int items = KitManager.countItems(server, kitName);
            source.method_9226(() -> VexText.literal(
                    "[TellaRix] Updated kit §e" + kitName
                            + "§r from your inventory (§f" + items + "§r item(s))."), false);
            return 1;
        }
        source.method_9213(VexText.literal("[TellaRix] Must be run as a player."));
        return 0;
    }

    /**
     * Decode failures arrive as IllegalArgumentException, and its message is shown as is. A null
     * return means an error has already been reported, so callers can simply return 0.
     */
    public static String importKitId(class_2168 source, MinecraftServer server, String rawId) {
        KitShareCodec.SharedKit shared;
        try {
            shared = KitShareCodec.decode(server, rawId);
        } catch (IllegalArgumentException e) {
            source.method_9213(VexText.literal("[TellaRix] " + e.getMessage()));
            return null;
        }

        // importShared may save under a name other than the preferred one, and every later lookup
        // must use the returned name.
        String savedName = KitManager.importShared(server, shared);
        if (savedName == null) {
            source.method_9213(VexText.literal("[TellaRix] Could not save imported kit."));
        }
        return savedName;
    }

    /**
     * Imports the kit and, only when the source is a player, applies the decoded stacks and ender
     * contents straight from the decoded data instead of through give. A console source only saves
     * the kit.
     */
    public static int giveKitId(class_2168 source, MinecraftServer server, String rawId) {
        KitShareCodec.SharedKit shared;
        try {
            shared = KitShareCodec.decode(server, rawId);
        } catch (IllegalArgumentException e) {
            source.method_9213(VexText.literal("[TellaRix] " + e.getMessage()));
            return 0;
        }

        String savedName = KitManager.importShared(server, shared);
        if (savedName == null) {
            source.method_9213(VexText.literal("[TellaRix] Could not save imported kit."));
            return 0;
        }

        if (source.method_9228() instanceof class_3222 player) {
            KitManager.apply(player, shared.stacks());
            KitManager.applyEnder(player, shared.ender());
        }

        int items = KitManager.countItems(server, savedName);
        // The rename note appears only when the saved name matches neither the sanitized nor the
        // raw preferred name. For example, a saved name equal to the raw preferred name suppresses
        // the note even if sanitizing would change it.
        boolean renamed = !KitManager.sanitize(shared.preferredName()).equals(savedName)
                && !shared.preferredName().equals(savedName);
        boolean applied = source.method_9228() instanceof class_3222;
        source.method_9226(() -> VexText.literal(
                "[TellaRix] Imported kit as §e" + savedName
                        + "§r (§f" + items + "§r item(s)"
                        + (renamed ? " — original name was taken" : "")
                        + (applied ? " — applied to your inventory" : "") + "."), false);
        return 1;
    }

    /**
     * Announces the import, then hands the saved name to giveToAll. Its result, including its own
     * existence check and zero-recipient error, becomes this command's result.
     */
    public static int giveAllKitId(class_2168 source, MinecraftServer server, String rawId) {
        KitShareCodec.SharedKit shared;
        try {
            shared = KitShareCodec.decode(server, rawId);
        } catch (IllegalArgumentException e) {
            source.method_9213(VexText.literal("[TellaRix] " + e.getMessage()));
            return 0;
        }

        String savedName = KitManager.importShared(server, shared);
        if (savedName == null) {
            source.method_9213(VexText.literal("[TellaRix] Could not save imported kit."));
            return 0;
        }

        int items = KitManager.countItems(server, savedName);
        source.method_9226(() -> VexText.literal(
                "[TellaRix] Imported kit as §e" + savedName
                        + "§r (§f" + items + "§r item(s)) — giving it to everyone…"), false);
        return giveToAll(source, server, savedName);
    }

    /**
     * The team is looked up before the import, so an unknown team name stops the command without
     * saving a kit.
     */
    public static int giveTeamKitId(class_2168 source, MinecraftServer server,
                                    String teamName, String rawId) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(VexText.literal(
                    "[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }
        // The team's stored name is used for the message and for giveToTeam, which looks the team
        // up again by that name.
        String resolvedTeam = team.getName();

        // importKitId has already reported any failure, so this only needs to return 0.
        String savedName = importKitId(source, server, rawId);
        if (savedName == null) {
            return 0;
        }

        int items = KitManager.countItems(server, savedName);
        source.method_9226(() -> VexText.literal(
                "[TellaRix] Imported kit as §e" + savedName
                        + "§r (§f" + items + "§r item(s)) — giving it to team §e"
                        + resolvedTeam + "§r…"), false);
        return giveToTeam(source, server, resolvedTeam, savedName);
    }

    /**
     * Sends three lines: a header whose item count is read through the source's server, a
     * clickable button, and a usage hint.
     */
    public static void sendKitIdMessage(class_2168 source, String kitName, String kitId) {
        int items = KitManager.countItems(source.method_9211(), kitName);
        source.method_9226(() -> VexText.literal(
                "[TellaRix] Kit ID for §e" + kitName + "§r (§f" + items + "§r items):"), false);

        // The style attaches kitId to a click action and adds a hover tooltip, so the full ID can
        // be taken from the button instead of typed by hand.
        class_2561 copyButton = VexText.literal("§a§n[Click to copy kit ID]")
                .method_27696(
                        class_2583.field_24360
                                .method_10958(new class_2558.class_10606(kitId))
                                .method_10949(new class_2568.class_10613(
                                        VexText.literal("§7Copy the full kit ID to clipboard\n§8Works on any server with TellaRix"))));
        source.method_9226(() -> copyButton, false);

        source.method_9226(() -> VexText.literal(
                "§8Then run §e/tellarix givekitid §8and paste (Ctrl+V). Copy-paste works even for long IDs."), false);
    }
}
