/*
 * Builds the brigadier tree behind /tellarix and hands it to every command dispatcher the platform
 * offers. tree() wires literal and argument nodes through small builders, and the executors read
 * the node names ("bot", "team", "kit" and so on) back at run time, so a node and its readers must
 * be renamed together. Executors return brigadier result counts: ok gives 1 and fail gives 0 after
 * replying, and eachBot adds them up across a selector. Lasting changes go through saved or
 * SettingsPersistence, and work that finishes later, such as fetching skins, replies from a
 * callback run on the server thread.
 */
package tellarix.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.tree.CommandNode;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.ToIntBiFunction;
import java.util.stream.Stream;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.SettingsPersistence;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.bot.loadout.LootChestOps;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.gui.AdvancedTeamSettingsMenu;
import tellarix.gui.EnderChestViewMenu;
import tellarix.gui.InventoryViewMenu;
import tellarix.gui.KitListMenu;
import tellarix.gui.KitPreviewMenu;
import tellarix.gui.TeamBuilderMenu;
import tellarix.gui.TeamDeleteAllMenu;
import tellarix.gui.TeamDeleteConfirmMenu;
import tellarix.gui.TeamSettingsMenu;
import tellarix.gui.TeamTargetsMenu;
import tellarix.gui.TellaRixSettingsMenu;
import tellarix.i18n.VexLang;
import tellarix.i18n.VexText;
import tellarix.kit.KitCli;
import tellarix.kit.KitManager;
import tellarix.march.TeamMarch;
import tellarix.march.TeamSurround;
import tellarix.name.NamePoolShare;
import tellarix.name.NamePoolStorage;
import tellarix.nick.NickCli;
import tellarix.nick.NickManager;
import tellarix.nick.SkinStorage;
import tellarix.nick.TeamSkinCli;
import tellarix.panel.ControlPanel;
import tellarix.path.PathManager;
import tellarix.platform.Platform;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;
import tellarix.team.TeamCommand;
import tellarix.team.TeamCreateCli;
import tellarix.team.TeamHornSummon;
import tellarix.team.TeamManager;
import tellarix.team.TeamTargetsCli;
import tellarix.team.TeamFormationOrders;

/**
 * {@code /tellarix} — the mod's one command tree. Bot verbs take a {@link BotTargetArgument}
 * ({@code <bot>}: a name, {@code @b} or a selector); a player running a bare menu verb (kits,
 * team settings, targets, orders, delete) gets its menu, any other source the text form.
 * Spellings the control panel uses that the tree does not build are mapped by
 * {@link LegacyCommands}.
 */
public final class TellaRixCommand {

    private TellaRixCommand() {}

    /**
     * Each key becomes "team <team> <key> true|false" in the loop at the end of team(), and is
     * handed to TeamCommand.setToggle unchanged.
     */
    private static final String[] TOGGLES =
            {"protectboss", "focusbosstarget", "followboss", "maintainformation", "retreatwhenlow"};

    /** Hooks the tree into every dispatcher the platform hands over (it can fire again on reload). */
    public static void register() {
        // tree() runs once per dispatcher, so each registration gets its own nodes and its own
        // list of verbs.
        Platform.get().registerCommands(d -> VexLang.wrapCommands(d.register(tree())));
    }

    /**
     * Deletes every team with its settings, orders, targets, alliances and horn; bots stay in the
     * world, teamless. Returns how many teams went.
     */
    public static int deleteAllTeams(MinecraftServer server) {
        // Zero when there are no teams; the text form of deleteall reports that as a failure.
        return deleteTeams(server, TeamManager.teamNames());
    }

    public static int deleteTeams(MinecraftServer server, Collection<String> names) {
        // For each name the team is deleted first, then its horn, held orders, march and surround
        // are dropped by that name.
        for (String n : names) {
            TeamManager.delete(n);
            TeamHornSummon.forget(n);
            TeamFormationOrders.resume(n);
            TeamMarch.stop(n);
            TeamSurround.stop(n);
        }
        // Saved once after the whole batch; the count returned is the number of names given, not a
        // check that each existed.
        SettingsPersistence.save(server);
        return names.size();
    }

    // ── The tree ──────────────────────────────────────────────────────────

    static LiteralArgumentBuilder<class_2168> tree() {
        // Every node below reads its arguments by the names given here, e.g. eachBot reads "bot"
        // and withTeam reads "team"; bare spawn passes no name and no position.
        LiteralArgumentBuilder<class_2168> root = lit("tellarix")
                // Bots
                .then(lit("spawn", c -> spawn(c, null, null))
                        .then(word("name").executes(c -> spawn(c, str(c, "name"), null))
                                .then(word("skin", c -> SkinStorage.list(server(c))).executes(TellaRixCommand::spawnSkinned)))
                        .then(pos().executes(c -> spawn(c, null, class_2277.method_9736(c, "pos")))))
                .then(lit("kill").then(bot().executes(c -> eachBot(c, (s, b) -> result(s, BotManager.kill(s.method_9211(), b))))))
                .then(lit("attack")
                        .then(lit("stop").then(bot().executes(c -> eachBot(c, (s, b) -> {
                            // Returns 1 per bot, so eachBot's total is the number of bots that
                            // stopped.
                            BotManager.clearAttackTarget(b);
                            return ok(s, "§e" + b + "§r stopped attacking.");
                        }))))
                        .then(word("target", PLAYERS).then(bot().executes(c -> eachBot(c, (s, b) ->
                                order(s, b, str(c, "target"), "is attacking", BotManager::setAttackTarget))))))
                .then(lit("follow").then(bot()
                        .then(lit("stop", c -> eachBot(c, (s, b) -> {
                            // The stop literal sits under <bot> beside the player word; brigadier
                            // picks a matching literal over an argument, so "stop" here always
                            // means stop.
                            BotManager.clearFollowTarget(b);
                            return ok(s, "§e" + b + "§r stopped following.");
                        })))
                        .then(word("player", PLAYERS).executes(c -> eachBot(c, (s, b) -> order(s, b, str(c, "player"),
                                "follows", (bot, who) -> BotManager.setFollowTarget(bot, who, FollowFormation.Type.NONE, 1)))))))
                .then(lit("loot").then(bot().executes(c -> eachBot(c, (s, b) -> {
                            // The same flag goes back to false through "loot <bot> stop".
                            BotManager.setFfaLootMode(b, true);
                            return ok(s, "§e" + b + "§r is in FFA loot mode.");
                        }))
                        .then(lit("stop", c -> eachBot(c, (s, b) -> {
                            BotManager.setFfaLootMode(b, false);
                            return ok(s, "§e" + b + "§r left FFA loot mode.");
                        })))))
                .then(ControlCli.control())
                .then(ControlCli.move())
                .then(lit("playstyle").then(bot().then(word("style", c -> names(BotSettings.PlayStyle.values()))
                        .executes(c -> playStyle(c, null)))))
                .then(lit("skin").then(bot().then(word("account", PLAYERS).executes(c -> eachBot(c, (s, b) -> skin(s, b, str(c, "account")))))))
                .then(lit("march").then(march(bot(),
                        (c, d, dim, a) -> eachBot(c, (s, b) -> {
                            // The destination, dimension and arrival come from march(), which
                            // resolved them before calling this once per bot.
                            TeamMarch.startSolo(b, d, dim, a);
                            return ok(s, "§e" + b + "§r is marching" + attacks(a) + ".");
                        }),
                        c -> eachBot(c, (s, b) -> TeamMarch.stopSolo(b) != null
                                ? ok(s, "§e" + b + "§r stopped marching.") : fail(s, "§e" + b + "§r is not marching.")))))
                .then(lit("inventory").then(bot().executes(player((c, p) -> view(c, p, (t, id, inv) ->
                        new InventoryViewMenu(id, inv, c.getSource().method_9211(), t), "Inventory: ")))))
                .then(lit("enderchest").then(bot().executes(player((c, p) -> view(c, p, (t, id, inv) ->
                        new EnderChestViewMenu(id, inv, t), "Ender chest: ")))))
                .then(lit("record")
                        .then(lit("stop", c -> pov(c.getSource(), Platform.PovRecorder::stopAll, "Stopped every PoV recording.")))
                        .then(bot().executes(c -> eachBot(c, (s, b) -> pov(s, r -> r.start(b), "Recording §e" + b + "§r's point of view.")))))
                .then(lit("path")
                        .then(lit("create").then(word("path").then(greedy("points").executes(TellaRixCommand::createPath))))
                        .then(lit("set").then(bot().then(word("path").executes(c -> eachBot(c, (s, b) ->
                                PathManager.assign(b, str(c, "path")) ? ok(s, "§e" + b + "§r walks path §e" + str(c, "path") + "§r.")
                                        : fail(s, "No path named '§e" + str(c, "path") + "§r'."))))))
                        .then(lit("clear").then(bot().executes(c -> eachBot(c, (s, b) -> PathManager.clear(b)
                                ? ok(s, "§e" + b + "§r left its path.") : fail(s, "§e" + b + "§r has no path."))))))
                // Kits
                .then(lit("createkit").then(word("kit").executes(player((c, p) -> {
                    // KitManager.create returns the saved name, which the reply uses, or null when
                    // saving failed.
                    String kit = KitManager.create(server(c), p, str(c, "kit"));
                    return kit != null ? ok(c.getSource(), "Saved kit §e" + kit + "§r from your inventory.")
                            : fail(c.getSource(), "Could not save kit '§e" + str(c, "kit") + "§r'.");
                }))))
                .then(lit("updatekit").then(kit().executes(c -> KitCli.updateKit(c.getSource(), server(c), str(c, "kit")))))
                .then(lit("givekit", kitMenu(KitListMenu.Mode.GIVE, "Give a Kit"))
                        .then(lit("list", TellaRixCommand::listKits))
                        .then(lit("all", kitMenu(KitListMenu.Mode.GIVE_ALL, "Give a Kit to Everyone"))
                                .then(kit().executes(c -> KitCli.giveToAll(c.getSource(), server(c), str(c, "kit")))))
                        .then(kit().then(word("player", PLAYERS).executes(c ->
                                KitCli.giveToPlayer(c.getSource(), server(c), str(c, "kit"), str(c, "player"))))))
                .then(lit("deletekit", kitMenu(KitListMenu.Mode.DELETE, "Delete a Kit"))
                        .then(lit("list", TellaRixCommand::listKits))
                        .then(kit().executes(c -> KitCli.deleteKit(c.getSource(), server(c), str(c, "kit")))))
                .then(lit("getkitid", kitMenu(KitListMenu.Mode.GET_ID, "Kit IDs"))
                        .then(kit().executes(c -> KitCli.getKitId(c.getSource(), server(c), str(c, "kit")))))
                .then(lit("kiticon", kitMenu(KitListMenu.Mode.ICON, "§6Kit Icons")))
                .then(lit("previewkit").then(kit().executes(player((c, p) -> {
                    // Checked first, so a missing kit gets a message and no menu opens.
                    if (!KitManager.exists(server(c), str(c, "kit"))) return fail(c.getSource(), "Kit '§e" + str(c, "kit") + "§r' not found.");
                    return open(p, (id, inv) -> new KitPreviewMenu(id, inv, server(c), str(c, "kit"), 0), "Kit: " + str(c, "kit"));
                }))))
                .then(lit("givekitid")
                        .then(lit("all").then(greedy("id").executes(c -> KitCli.giveAllKitId(c.getSource(), server(c), str(c, "id")))))
                        .then(greedy("id").executes(c -> KitCli.giveKitId(c.getSource(), server(c), str(c, "id")))))
                // Teams, settings
                .then(team())
                .then(settings(c -> GameplaySettingsScope.global(), (c, p) -> opened(() -> TellaRixSettingsMenu.open(p))))
                .then(lit("difficulty").then(preset(c -> GameplaySettingsScope.global()))
                        .then(bot().then(lit("clear", c -> botDifficulty(c, false)))
                                .then(lit("preset").then(word("preset", c -> names(BotSettings.Difficulty.values()))
                                        .executes(c -> botDifficulty(c, true))))))
                // Players: language, nicknames, name pools, panel maps
                .then(lit("language").then(word("code", c -> Stream.concat(VexLang.codes().stream(), Stream.of("auto")).toList())
                        .executes(player((c, p) -> language(c.getSource(), p, str(c, "code"))))))
                .then(lit("nick").then(word("player", PLAYERS)
                        .then(lit("stop", c -> NickCli.stop(c.getSource(), str(c, "player"))))
                        .then(word("nick").executes(c -> nick(c, null))
                                .then(word("skin", c -> SkinStorage.list(server(c))).executes(c -> nick(c, str(c, "skin")))))))
                .then(lit("namepool")
                        .then(lit("share").then(word("pool", TellaRixCommand::pools).executes(TellaRixCommand::sharePool)))
                        .then(lit("import").then(greedy("id").executes(TellaRixCommand::importPool))))
                .then(lit("panel", panel(c -> 1))
                        .then(arg("count", IntegerArgumentType.integer(1, 64)).executes(panel(c -> IntegerArgumentType.getInteger(c, "count")))))
                .then(lit("refillchests", c -> refill(c, 32))
                        .then(arg("radius", IntegerArgumentType.integer(1, LootChestOps.MAX_RADIUS))
                                .executes(c -> refill(c, IntegerArgumentType.getInteger(c, "radius")))));
        // Bare /tellarix lists the verbs.
        String verbs = String.join(", ", root.getArguments().stream().map(CommandNode::getName).toList());
        // Collected after every top-level child was added, so the bare reply lists each verb; a
        // verb added after this point would be missing from it.
        return root.executes(c -> ok(c.getSource(), "Commands: §e" + verbs + "§r."));
    }

    /**
     * Builds "team create <team> …" (roster), the targets branch and "team <team> …", then hangs
     * them under one "team" literal with join, leave and deleteall.
     */
    private static LiteralArgumentBuilder<class_2168> team() {
        RequiredArgumentBuilder<class_2168, String> roster = teamArg()
                .executes(menu((c, p) -> {
                    // getOrCreate means opening the builder on a new name creates that team; the
                    // name from getName is what the menu and title use.
                    String t = TeamManager.getOrCreate(str(c, "team")).getName();
                    return open(p, (id, inv) -> new TeamBuilderMenu(id, inv, server(c), t), "Build Team: " + t);
                }, teamRun(TeamCreateCli::show)))
                .then(lit("addbot").then(bot().suggests((c, b) -> TeamCreateCli.suggestBots(c.getSource(), b))
                        .executes(c -> roster(c, TeamCreateCli::addBot, TeamManager::addBotsToTeam, "Added"))))
                .then(lit("removebot").then(bot().suggests((c, b) -> TeamCreateCli.suggestBots(c.getSource(), b))
                        .executes(c -> roster(c, TeamCreateCli::removeBot, TeamManager::removeBotsFromTeam, "Removed"))))
                .then(teamValue("addplayer", "player", (c, b) -> TeamCreateCli.suggestOnlineHumans(c.getSource(), b), TeamCreateCli::addPlayer))
                .then(teamValue("removeplayer", "player", ofTeam(TeamManager.BotTeam::getPlayerNames), TeamCreateCli::removePlayer))
                .then(lit("clearbots", teamRun(TeamCreateCli::clearBots)))
                .then(lit("clearplayers", teamRun(TeamCreateCli::clearPlayers)))
                .then(lit("clear", teamRun(TeamCreateCli::clearRoster)));

        // Built on its own and attached under "team <team>" further down, so its executors can
        // read "team".
        LiteralArgumentBuilder<class_2168> targets = lit("targets", menu(
                        (c, p) -> teamMenu(c, t -> TeamTargetsMenu.open(p, t)), teamRun(TeamTargetsCli::show)))
                .then(teamValue("mode", "mode", (c, b) -> TeamTargetsCli.suggestModes(c.getSource(), b), TeamTargetsCli::setMode))
                .then(teamValue("add", "player", (c, b) -> TeamTargetsCli.suggestAttackablePlayers(c.getSource(), b, str(c, "team")),
                        TeamTargetsCli::addTarget))
                .then(teamValue("remove", "player", ofTeam(TeamManager.BotTeam::getTargetNames), TeamTargetsCli::removeTarget))
                .then(teamValue("addteam", "other", (c, b) -> TeamTargetsCli.suggestOtherTeams(c.getSource(), b, str(c, "team")),
                        TeamTargetsCli::addTargetTeam))
                .then(teamValue("removeteam", "other", ofTeam(TeamManager.BotTeam::getTargetTeamNames), TeamTargetsCli::removeTargetTeam))
                .then(lit("clear", teamRun(TeamTargetsCli::clearTargets)))
                .then(lit("clearteams", teamRun(TeamTargetsCli::clearTargetTeams)))
                .then(teamValue("revenge", "value", sugg(c -> List.of("on", "off", "toggle")), TeamTargetsCli::setRevenge));

        // Kept in a variable so the toggle loop can add children after the chain is done.
        RequiredArgumentBuilder<class_2168, String> team = teamArg().executes(teamRun(TeamCommand::show))
                .then(lit("orders", menu((c, p) -> teamMenu(c, t -> AdvancedTeamSettingsMenu.open(p, server(c), t)),
                        teamRun(TeamCommand::show))))
                .then(lit("delete", menu((c, p) -> teamMenu(c, t -> open(p, (id, inv) -> new TeamDeleteConfirmMenu(id, inv, t),
                        "Delete Team: " + t)), c -> withTeam(c, t -> {
                    // Goes through deleteTeams, the same path deleteall uses, so orders, march and
                    // surround stop and settings are saved.
                    deleteTeams(server(c), List.of(t.getName()));
                    return ok(c.getSource(), "Deleted team §e" + t.getName() + "§r. (Its bots are still in the world.)");
                }))))
                .then(settings(c -> GameplaySettingsScope.forTeam(str(c, "team")),
                        (c, p) -> teamMenu(c, t -> TeamSettingsMenu.open(p, t))))
                .then(lit("difficulty").then(preset(c -> GameplaySettingsScope.forTeam(str(c, "team")))))
                .then(lit("playstyle").then(word("style", c -> names(BotSettings.PlayStyle.values()))
                        .executes(c -> withTeam(c, t -> playStyle(c, t)))))
                .then(targets)
                .then(lit("formation").then(word("shape", c -> formations(true))
                        .executes(c -> TeamCommand.setFormation(c.getSource(), str(c, "team"), str(c, "shape"), 0))
                        .then(arg("size", IntegerArgumentType.integer(1, 64)).executes(c -> TeamCommand.setFormation(
                                c.getSource(), str(c, "team"), str(c, "shape"), IntegerArgumentType.getInteger(c, "size"))))))
                .then(lit("boss")
                        .then(lit("clear", c -> TeamCommand.setBoss(c.getSource(), str(c, "team"), null)))
                        .then(bot().executes(c -> {
                            // A selector gives its first match; null means botName already
                            // replied, so 0 is returned.
                            String b = botName(c);
                            return b == null ? 0 : TeamCommand.setBoss(c.getSource(), str(c, "team"), b);
                        })))
                .then(lit("horn")
                        .then(lit("clear", teamRun(TeamCommand::clearHorn)))
                        .then(lit("blow", teamRun(TeamCommand::blowHornNow)))
                        .then(word("player", PLAYERS).then(word("variant", c -> List.of(TeamHornSummon.hornSuggestions()))
                                .executes(c -> horn(c, null))
                                .then(word("formation", c -> formations(false)).executes(c -> horn(c, str(c, "formation")))))))
                .then(lit("surround")
                        .then(lit("stop", c -> withTeam(c, t -> TeamSurround.stop(t.getName()) != null
                                ? ok(c.getSource(), "Team §e" + t.getName() + "§r stopped surrounding.")
                                : fail(c.getSource(), "Team §e" + t.getName() + "§r is not surrounding anyone."))))
                        .then(word("player", PLAYERS).executes(c -> surround(c, TeamSurround.DEFAULT_RADIUS))
                                .then(arg("radius", FloatArgumentType.floatArg((float) TeamSurround.MIN_RADIUS, (float) TeamSurround.MAX_RADIUS))
                                        .executes(c -> surround(c, FloatArgumentType.getFloat(c, "radius"))))))
                .then(march(lit("march"), (c, d, dim, a) -> withTeam(c, t -> {
                    // The march takes the team's formation and formation size as they are when the
                    // command runs.
                    TeamMarch.start(t, d, dim, t.tactics.formation, t.tactics.formationSize, a);
                    return ok(c.getSource(), "Team §e" + t.getName() + "§r is marching (§f" + t.getBotNames().size() + "§r bots)" + attacks(a) + ".");
                }), c -> withTeam(c, t -> TeamMarch.stop(t.getName()) != null
                        ? ok(c.getSource(), "Team §e" + t.getName() + "§r stopped marching.")
                        : fail(c.getSource(), "Team §e" + t.getName() + "§r is not marching."))))
                .then(lit("allies")
                        .then(teamValue("add", "other", sugg(c -> TeamManager.teamNames()), (s, t, o) ->
                                saved(s, TeamManager.addAlliance(t, o), "§e" + t + "§r and §e" + o + "§r are allies.",
                                        "§e" + t + "§r and §e" + o + "§r are already allies, or one of them does not exist.")))
                        .then(teamValue("remove", "other", ofTeam(TeamManager.BotTeam::getAllies), (s, t, o) ->
                                saved(s, TeamManager.removeAlliance(t, o), "§e" + t + "§r and §e" + o + "§r are no longer allies.",
                                        "§e" + t + "§r and §e" + o + "§r are not allies.")))
                        .then(lit("clear", teamRun((s, t) -> saved(s, TeamManager.clearAlliances(t) > 0,
                                "Team §e" + t + "§r has no allies now.", "Team §e" + t + "§r has no allies.")))))
                .then(lit("givekit", menu((c, p) -> teamMenu(c, t -> open(p, (id, inv) -> new KitListMenu(id, inv, server(c), t),
                                "Give a Kit: " + t)), TellaRixCommand::listKits))
                        .then(kit().executes(c -> KitCli.giveToTeam(c.getSource(), server(c), str(c, "team"), str(c, "kit")))))
                .then(lit("givekitid").then(greedy("id").executes(c ->
                        KitCli.giveTeamKitId(c.getSource(), server(c), str(c, "team"), str(c, "id")))))
                .then(lit("skin", c -> TeamSkinCli.list(c.getSource()))
                        .then(lit("clear", teamRun(TeamSkinCli::clear)))
                        .then(teamValue("set", "skin", sugg(c -> SkinStorage.list(server(c), SkinStorage.TEAM_DIR)), TeamSkinCli::set)))
                .then(lit("namepool").then(word("pool", TellaRixCommand::pools).executes(c -> withTeam(c, t -> {
                    // The pool must load before it is assigned, so this command never assigns a
                    // pool that fails to load.
                    if (!NamePoolStorage.load(server(c), str(c, "pool")).ok()) {
                        return fail(c.getSource(), "No name pool named '§e" + str(c, "pool") + "§r'.");
                    }
                    // saved with true always persists and replies, so no failure text is needed.
                    t.namePool = str(c, "pool");
                    return saved(c.getSource(), true, "Team §e" + t.getName() + "§r names its bots from pool §e" + t.namePool + "§r.", null);
                }))));
        // Adds one true/false pair per key; each lambda captures that iteration's key.
        for (String key : TOGGLES) {
            team.then(lit(key)
                    .then(lit("true", c -> TeamCommand.setToggle(c.getSource(), str(c, "team"), key, true)))
                    .then(lit("false", c -> TeamCommand.setToggle(c.getSource(), str(c, "team"), key, false))));
        }

        // Brigadier takes a matching literal before the team argument, so "team create …" never
        // reaches the <team> branch, and a team named create, join, leave or deleteall cannot be
        // addressed through it.
        return lit("team")
                .then(lit("create").then(roster))
                .then(lit("join").then(teamArg().executes(player((c, p) -> TeamManager.exists(str(c, "team"))
                        ? TeamCreateCli.addPlayer(c.getSource(), TeamManager.canonicalName(str(c, "team")), NickManager.realName(p))
                        : fail(c.getSource(), "No team named '§e" + str(c, "team") + "§r'.")))))
                .then(lit("leave", player((c, p) -> {
                    // The member lookup also uses the real name, so a nicknamed player can still
                    // leave.
                    TeamManager.BotTeam t = TeamManager.getTeamForMember(NickManager.realName(p));
                    return t == null ? fail(c.getSource(), "You are not on a team.")
                            : TeamCreateCli.removePlayer(c.getSource(), t.getName(), NickManager.realName(p));
                })))
                .then(lit("deleteall", menu((c, p) -> opened(() -> TeamDeleteAllMenu.open(p, server(c), false)), c -> {
                    // A player gets a confirm menu; any other source deletes at once.
                    int n = deleteAllTeams(server(c));
                    return n == 0 ? fail(c.getSource(), "There were no teams to delete.")
                            : ok(c.getSource(), "Deleted all §e" + n + "§r team(s). (Bots themselves are not removed.)");
                })))
                .then(team);
    }

    /** {@code settings [<key> [<value>]]} on a scope; bare, a player gets the menu. */
    private static LiteralArgumentBuilder<class_2168> settings(Function<CommandContext<class_2168>, GameplaySettingsScope> scope,
                                                               ToIntBiFunction<CommandContext<class_2168>, class_3222> menu) {
        // scope is applied on each run, so a team scope sees the team word typed in that command;
        // the value is greedy and may hold spaces.
        return lit("settings", menu(menu, c -> SettingsCli.execute(c.getSource(), scope.apply(c), null, null)))
                .then(word("key", c -> SettingsCli.entries(scope.apply(c)).stream().map(SettingsCli.Entry::key).toList())
                        .executes(c -> SettingsCli.execute(c.getSource(), scope.apply(c), str(c, "key"), null))
                        .then(greedy("value").suggests(sugg(c -> SettingsCli.valuesFor(str(c, "key"))))
                                .executes(c -> SettingsCli.execute(c.getSource(), scope.apply(c), str(c, "key"), str(c, "value")))));
    }

    /** {@code preset <easy|medium|hard|expert|perfect>} on a scope. */
    private static LiteralArgumentBuilder<class_2168> preset(Function<CommandContext<class_2168>, GameplaySettingsScope> scope) {
        return lit("preset").then(word("preset", c -> names(BotSettings.Difficulty.values())).executes(c -> {
            GameplaySettingsScope sc = scope.apply(c);
            BotSettings.Difficulty d = parse(BotSettings.Difficulty.values(), str(c, "preset"));
            // The team is checked before the preset word, so "team foo difficulty preset bogus"
            // with no team foo reports the missing team.
            if (!sc.isGlobal() && sc.team() == null) return fail(c.getSource(), "No team named '§e" + sc.teamName() + "§r'.");
            if (d == null) return fail(c.getSource(), "Unknown preset '§e" + str(c, "preset") + "§r'. Choose one of: "
                    + String.join(", ", names(BotSettings.Difficulty.values())) + ".");
            // Set, then persisted; the reply echoes the typed word in lower case.
            sc.setDifficulty(d);
            sc.persist(server(c));
            return ok(c.getSource(), "Difficulty (" + sc.label() + "): §e" + str(c, "preset").toLowerCase(Locale.ROOT) + "§r.");
        }));
    }

    /** {@code <pos> | <player> | stop} under a march node; {@code attack <target>} after the destination attacks on arrival. */
    private static <T extends ArgumentBuilder<class_2168, T>> T march(T node, Destination go, Command<class_2168> stop) {
        // Position marches use the sender's dimension, whatever world the bots are in.
        ToIntBiFunction<CommandContext<class_2168>, TeamMarch.Arrival> toPos = (c, a) -> go.go(c,
                TeamMarch.Destination.at(class_2277.method_9736(c, "pos")), dim(c.getSource().method_9225()), a);
        // A player march follows that player by name in the player's own dimension; an offline
        // name returns 0 after online has replied.
        ToIntBiFunction<CommandContext<class_2168>, TeamMarch.Arrival> toPlayer = (c, a) -> {
            class_3222 p = online(c.getSource(), str(c, "player"));
            return p == null ? 0 : go.go(c, TeamMarch.Destination.following(p.method_5820()), dim(p.method_51469()), a);
        };
        // Each destination runs with Arrival.hold when nothing follows it, or with the arrival
        // built by the attack child.
        return node.then(lit("stop", stop))
                .then(pos().executes(c -> toPos.applyAsInt(c, TeamMarch.Arrival.hold())).then(attack(toPos)))
                .then(word("player", PLAYERS).executes(c -> toPlayer.applyAsInt(c, TeamMarch.Arrival.hold())).then(attack(toPlayer)));
    }

    /** {@code attack <target>}: the march ends in an attack on that online player or bot. */
    private static LiteralArgumentBuilder<class_2168> attack(ToIntBiFunction<CommandContext<class_2168>, TeamMarch.Arrival> go) {
        // The target must be online when the command runs; it is passed on by name.
        return lit("attack").then(word("target", PLAYERS).executes(c -> {
            class_3222 t = online(c.getSource(), str(c, "target"));
            return t == null ? 0 : go.applyAsInt(c, TeamMarch.Arrival.attack(t.method_5820()));
        }));
    }

    /** What the march-start reply adds for an attack on arrival. */
    private static String attacks(TeamMarch.Arrival a) {
        // A target named Zed gives ", then attacks §eZed§r", which lands just before the reply's
        // closing period.
        return a.target() == null ? "" : ", then attacks §e" + a.target() + "§r";
    }

    // ── Executors ─────────────────────────────────────────────────────────

    private static int spawn(CommandContext<class_2168> c, String name, class_243 pos) {
        // BotManager.spawn decides success and message; result turns them into ok or fail.
        return result(c.getSource(), BotManager.spawn(c.getSource(), name, pos));
    }

    /** {@code spawn <name> <skin>}: once the skin's texture is in, spawns the bot with it queued (without it if it failed). */
    private static int spawnSkinned(CommandContext<class_2168> c) {
        // Returns 1 at once: the spawn waits for the texture lookup, so the count only means the
        // request was taken.
        class_2168 s = c.getSource();
        // execute moves the completion onto the server thread before any bot or reply is touched.
        SkinStorage.getTexture(server(c), str(c, "skin")).whenComplete((tex, err) -> server(c).execute(() -> {
            // A failed lookup is reported, with the wrapped cause's message when there is one, and
            // the spawn still goes ahead without a skin.
            if (err != null) fail(s, (err.getCause() != null ? err.getCause() : err).getMessage() + " — spawning without it.");
            BotManager.Result r = BotManager.spawn(s, str(c, "name"), null);
            // Queued after the checks pass; the bot is placed in a later tick, which takes it.
            if (r.ok() && tex != null) BotPlayer.setPendingSkin(r.name(), tex[0], tex[1]);
            result(s, r);
        }));
        return 1;
    }

    /** Dresses the bot in the skin of the account of that name, as the session server has it. */
    private static int skin(class_2168 s, String bot, String account) {
        // Only a BotPlayer in the world can take a skin; a tracked name that has not been placed
        // yet fails here.
        if (!(BotManager.resolveTrackedBotPlayer(s.method_9211(), bot) instanceof BotPlayer p)) {
            return fail(s, "§e" + bot + "§r is not in the world yet.");
        }
        // The reply comes from the callback on the server thread; a null result is treated like
        // false.
        p.forceLoadSkin(account).whenComplete((done, err) -> s.method_9211().execute(() -> {
            if (Boolean.TRUE.equals(done)) ok(s, "§e" + bot + "§r now wears §e" + account + "§r's skin.");
            else fail(s, "No account named '§e" + account + "§r' answered.");
        }));
        return 1;
    }

    /** {@code difficulty <bot> preset <preset>} ({@code set}) or {@code difficulty <bot> clear}: a personal difficulty. */
    private static int botDifficulty(CommandContext<class_2168> c, boolean set) {
        // The preset is parsed once before any bot is touched, so a bad word fails with no bot
        // changed.
        BotSettings.Difficulty d = set ? parse(BotSettings.Difficulty.values(), str(c, "preset")) : null;
        if (set && d == null) return fail(c.getSource(), "Unknown preset '§e" + str(c, "preset") + "§r'. Choose one of: "
                + String.join(", ", names(BotSettings.Difficulty.values())) + ".");
        return eachBot(c, (s, b) -> {
            // had lets a clear on a bot with nothing set fail without saving.
            boolean had = BotSettings.botDifficultyFor(b) != null;
            // Null clears; otherwise the bot gets the parameter set DifficultyParams.forPreset
            // builds for the preset.
            BotSettings.setBotDifficulty(b, d == null ? null : DifficultyParams.forPreset(d));
            return d != null ? saved(s, true, "Difficulty (bot §e" + b + "§r): §e" + d.name().toLowerCase(Locale.ROOT) + "§r.", null)
                    : saved(s, had, "§e" + b + "§r has no personal difficulty now.", "§e" + b + "§r has no personal difficulty.");
        });
    }

    private static int result(class_2168 s, BotManager.Result r) {
        return r.ok() ? ok(s, r.message()) : fail(s, r.message());
    }

    /** An attack or follow order toward an online player or bot. */
    private static int order(class_2168 s, String bot, String who, String verb,
                             java.util.function.BiConsumer<String, String> set) {
        // online has already replied when it returns null.
        class_3222 p = online(s, who);
        if (p == null) return 0;
        // Case-insensitive, so bot Alex ordered at "alex" is refused.
        if (p.method_5820().equalsIgnoreCase(bot)) return fail(s, "§e" + bot + "§r can't do that to itself.");
        // The resolved name is stored, not the typed one, so "alex" typed becomes the spelling
        // method_5820 returns.
        set.accept(bot, p.method_5820());
        return ok(s, "§e" + bot + "§r " + verb + " §e" + p.method_5820() + "§r.");
    }

    /** Per-bot playstyle ({@code team} null), or every bot of the team. */
    private static int playStyle(CommandContext<class_2168> c, TeamManager.BotTeam team) {
        // Any letter case of a constant's name matches; anything else gets the list of choices.
        BotSettings.PlayStyle st = parse(BotSettings.PlayStyle.values(), str(c, "style"));
        if (st == null) return fail(c.getSource(), "Unknown playstyle '§e" + str(c, "style") + "§r'. Choose one of: "
                + String.join(", ", names(BotSettings.PlayStyle.values())) + ".");
        String shown = st.name().toLowerCase(Locale.ROOT);
        // Bot form: eachBot adds 1 per bot, and each bot's change is saved as it is made.
        if (team == null) return eachBot(c, (s, b) -> {
            BotSettings.setPlayStyle(b, st);
            return saved(s, true, "§e" + b + "§r now plays §e" + shown + "§r.", null);
        });
        // A team with no bots fails rather than reporting success for nobody.
        if (team.getBotNames().isEmpty()) return fail(c.getSource(), "This team has no bots yet.");
        // Team form sets every bot first, then saves once.
        for (String b : team.getBotNames()) BotSettings.setPlayStyle(b, st);
        return saved(c.getSource(), true, "Every bot on §e" + team.getName() + "§r now plays §e" + shown + "§r.", null);
    }

    /** addbot/removebot: a name goes through TeamCreateCli, a selector adds or removes in bulk. */
    private static int roster(CommandContext<class_2168> c, TeamValueRun one, BiFunction<String, Collection<String>, Integer> bulk,
                              String verb) {
        String team = str(c, "team");
        // A single name goes through TeamCreateCli, which replies for itself; only selectors take
        // the bulk path.
        if (BotTargetArgument.get(c, "bot") instanceof BotTargetArgument.Named n) return one.run(c.getSource(), team, n.name());
        List<String> bots = BotTargetArgument.resolveNamesGated(c, "bot");
        // Null means the selector was refused and the sender already told.
        if (bots == null) return 0;
        int n = bulk.apply(team, bots);
        // Saved only when at least one bot changed.
        return saved(c.getSource(), n > 0, verb + " §e" + n + "§r bot(s) on team §e" + team + "§r.", "No bots changed on team §e" + team + "§r.");
    }

    /** Hands the loader's PoV recorder to {@code use}; there is none off a game client. */
    private static int pov(class_2168 s, java.util.function.Consumer<Platform.PovRecorder> use, String done) {
        // Without a recorder the Optional is empty and the failure reply is sent; use only runs
        // when a recorder is present.
        return Platform.get().povRecorder().map(r -> {
            use.accept(r);
            return ok(s, done);
        }).orElseGet(() -> fail(s, "PoV recording needs a game client."));
    }

    private static int horn(CommandContext<class_2168> c, String formation) {
        // formation is null when the command ends after the variant.
        return TeamCommand.setHorn(c.getSource(), str(c, "team"), str(c, "player"), str(c, "variant"), formation);
    }

    private static int surround(CommandContext<class_2168> c, double radius) {
        return withTeam(c, t -> {
            class_3222 p = online(c.getSource(), str(c, "player"));
            if (p == null) return 0;
            // The argument type already bounds radius; the engage distance here is always the
            // default.
            TeamSurround.start(t.getName(), p.method_5820(), radius, TeamSurround.DEFAULT_ENGAGE);
            return ok(c.getSource(), "Team §e" + t.getName() + "§r is surrounding §e" + p.method_5820() + "§r.");
        });
    }

    /** {@code path create <path> <x y z …>}: the points in walking order, in the sender's dimension. */
    private static int createPath(CommandContext<class_2168> c) {
        // Trimmed first so leading spaces do not yield an empty first token.
        String[] v = str(c, "points").trim().split("\\s+");
        List<class_243> points = new ArrayList<>();
        try {
            // The length check sits in the loop condition, so a count not divisible by three adds
            // nothing: "0 64 0 10 64" ends with no points, while "0 64 0 10 64 0" gives two.
            for (int i = 0; v.length % 3 == 0 && i < v.length; i += 3) {
                points.add(new class_243(Double.parseDouble(v[i]), Double.parseDouble(v[i + 1]), Double.parseDouble(v[i + 2])));
            }
        } catch (NumberFormatException e) {
            // One bad number voids the whole list, so the empty check below reports it.
            points.clear();
        }
        if (points.isEmpty()) return fail(c.getSource(), "Give the points as numbers, x y z for each.");
        // The path is stored with the sender's dimension.
        PathManager.create(str(c, "path"), dim(c.getSource().method_9225()), points);
        return ok(c.getSource(), "Saved path §e" + str(c, "path") + "§r (§f" + points.size() + "§r points).");
    }

    /** The language pick; replies are built after the pick so they come in the new language. */
    private static int language(class_2168 s, class_3222 p, String code) {
        // Lower-cased so codes match in any case; the original spelling is echoed in the error.
        String lang = code.toLowerCase(Locale.ROOT);
        if (!lang.equals("auto") && !VexLang.LANGUAGES.containsKey(lang)) {
            String choices = String.join(", ", VexLang.codes()) + ", auto";
            // Built with p before the pick changes, so the error comes in the player's current
            // language.
            s.method_9213(VexText.literal(p, "[TellaRix] Unknown language '§e" + code + "§r'. Choose one of: " + choices + "."));
            return 0;
        }
        // Stored first, so msg, built next with p, comes in the chosen language.
        VexLang.setPick(s.method_9211(), p, lang);
        class_2561 msg = VexText.literal(p, lang.equals("auto") ? "[TellaRix] Language back to your game's setting."
                : "[TellaRix] Language set to " + VexLang.LANGUAGES.get(lang) + ".");
        s.method_9226(() -> msg, false);
        return 1;
    }

    private static int nick(CommandContext<class_2168> c, String skin) {
        return NickCli.nick(c.getSource(), str(c, "player"), str(c, "nick"), skin);
    }

    private static int sharePool(CommandContext<class_2168> c) {
        String pool = str(c, "pool");
        NamePoolStorage.LoadResult r = NamePoolStorage.load(server(c), pool);
        // The ID is encoded only for a pool that loaded; a null ID covers both a missing pool and
        // an encoder that gives none.
        String id = r.ok() ? NamePoolShare.encode(pool, r.names()) : null;
        if (id == null) return fail(c.getSource(), "No name pool named '§e" + pool + "§r'.");
        // The result of the count line is ignored; the ID follows as its own message.
        ok(c.getSource(), "Name pool ID for §e" + pool + "§r (§f" + r.names().size() + "§r names), click to copy:");
        // The ID text carries a click event built from the ID itself, which the line before
        // invites the player to click.
        class_2561 idText = class_2561.method_43470(id).method_27696(class_2583.field_24360.method_10958(new class_2558.class_10606(id)));
        c.getSource().method_9226(() -> idText, false);
        return 1;
    }

    private static int importPool(CommandContext<class_2168> c) {
        try {
            // decode's IllegalArgumentException message goes to the sender as it is.
            NamePoolShare.Shared shared = NamePoolShare.decode(str(c, "id"));
            // save returns the name the pool was stored under, and that name is the one reported.
            String name = NamePoolShare.save(server(c), shared);
            return ok(c.getSource(), "Saved name pool §e" + name + "§r (§f" + shared.names().size() + "§r names).");
        } catch (IllegalArgumentException e) {
            return fail(c.getSource(), e.getMessage());
        } catch (IOException e) {
            return fail(c.getSource(), "Could not save the name pool: " + e.getMessage());
        }
    }

    private static List<String> pools(CommandContext<class_2168> c) {
        // try-with-resources closes the listing; "knights.json" is offered as "knights".
        try (Stream<java.nio.file.Path> files = Files.list(NamePoolStorage.dir(server(c)))) {
            return files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".json"))
                    .map(f -> f.substring(0, f.length() - 5)).toList();
        } catch (IOException e) {
            // A missing folder or read error just leaves no completions.
            return List.of();
        }
    }

    private static Command<class_2168> panel(Function<CommandContext<class_2168>, Integer> count) {
        return player((c, p) -> {
            // 1 for the bare verb, otherwise 1 to 64 as the argument type allows.
            int n = count.apply(c);
            // The maps are created for the player's own world and passed to
            // p.method_31548().method_7394.
            p.method_31548().method_7394(ControlPanel.create(p.method_51469(), n));
            return ok(c.getSource(), "Gave you §e" + n + "§r control panel map(s). Put them in item frames.");
        });
    }

    private static int refill(CommandContext<class_2168> c, int radius) {
        class_2168 s = c.getSource();
        // Centre is the block at the source's position; the bare verb uses radius 32.
        int n = LootChestOps.replaceNearby(s.method_9225(), class_2338.method_49638(s.method_9222()), radius);
        // Zero refilled counts as a failure.
        return n > 0 ? ok(s, "Refilled §e" + n + "§r chest(s).") : fail(s, "No chests within " + radius + " blocks.");
    }

    private static int listKits(CommandContext<class_2168> c) {
        return KitCli.listKits(c.getSource(), server(c));
    }

    private static Command<class_2168> kitMenu(KitListMenu.Mode mode, String title) {
        // Players get the kit list menu in the given mode; any other source gets the text list
        // from listKits.
        return menu((c, p) -> open(p, (id, inv) -> new KitListMenu(id, inv, server(c), mode), title), TellaRixCommand::listKits);
    }

    /** Opens a view of the first matched target's inventory or ender chest. */
    private static int view(CommandContext<class_2168> c, class_3222 viewer, View make, String title) {
        // A selector may match many, but only the first match is opened, and the title adds that
        // target's name.
        List<class_3222> t = BotTargetArgument.resolve(c.getSource(), BotTargetArgument.get(c, "bot"));
        if (t.isEmpty()) return fail(c.getSource(), "No targets matched.");
        return open(viewer, (id, inv) -> make.open(t.get(0), id, inv), title + t.get(0).method_5820());
    }

    // ── Shapes ────────────────────────────────────────────────────────────

    private interface BotRun { int run(class_2168 s, String bot); }

    /**
     * Each of these shapes returns a brigadier result count, 1 for success and 0 for failure as ok
     * and fail give.
     */
    private interface TeamRun { int run(class_2168 s, String team); }

    private interface TeamValueRun { int run(class_2168 s, String team, String value); }

    /**
     * Takes where to go, the dimension key and what to do on arrival; march() builds the first
     * three for each branch.
     */
    private interface Destination { int go(CommandContext<class_2168> c, TeamMarch.Destination d, String dimension, TeamMarch.Arrival a); }

    /**
     * Builds the view menu for a target from the window id and the viewer's class_1661.
     */
    private interface View { class_1703 open(class_3222 target, int id, class_1661 inv); }

    /**
     * Completes from the source's method_9262 for every player-name word; it only suggests, so any
     * word is still accepted.
     */
    private static final SuggestionProvider<class_2168> PLAYERS = sugg(c -> c.getSource().method_9262());

    private static LiteralArgumentBuilder<class_2168> lit(String name) {
        return class_2170.method_9247(name);
    }

    /**
     * Shorthand for a literal that runs on its own.
     */
    private static LiteralArgumentBuilder<class_2168> lit(String name, Command<class_2168> run) {
        return lit(name).executes(run);
    }

    /**
     * The name given here is the one later read back through str or the matching get call.
     */
    private static <T> RequiredArgumentBuilder<class_2168, T> arg(String name, ArgumentType<T> type) {
        return class_2170.method_9244(name, type);
    }

    /**
     * A single word: it stops at the first space.
     */
    private static RequiredArgumentBuilder<class_2168, String> word(String name) {
        return arg(name, StringArgumentType.word());
    }

    /** A word, completed from {@code options}. */
    private static RequiredArgumentBuilder<class_2168, String> word(String name, SuggestionProvider<class_2168> options) {
        return word(name).suggests(options);
    }

    private static RequiredArgumentBuilder<class_2168, String> word(String name,
                                                                    Function<CommandContext<class_2168>, Iterable<String>> options) {
        // The options are computed again on each completion request.
        return word(name, sugg(options));
    }

    /**
     * Takes the rest of the input, so it is always the last node on its branch.
     */
    private static RequiredArgumentBuilder<class_2168, String> greedy(String name) {
        return arg(name, StringArgumentType.greedyString());
    }

    /**
     * Always named "pos", which spawn and march read back.
     */
    private static RequiredArgumentBuilder<class_2168, ?> pos() {
        return arg("pos", class_2277.method_9737());
    }

    /**
     * Always named "bot"; eachBot, roster, view and botName all read that name.
     */
    private static RequiredArgumentBuilder<class_2168, BotTargetArgument.Target> bot() {
        return arg("bot", BotTargetArgument.target()).suggests(BotTargetArgument.SUGGEST);
    }

    /**
     * Completes from the kit names KitManager lists for this server.
     */
    private static RequiredArgumentBuilder<class_2168, String> kit() {
        return word("kit", c -> KitManager.list(server(c)));
    }

    /**
     * Always named "team", which withTeam, teamRun, teamValue and ofTeam read back.
     */
    private static RequiredArgumentBuilder<class_2168, String> teamArg() {
        return word("team", c -> TeamManager.teamNames());
    }

    private static SuggestionProvider<class_2168> sugg(Function<CommandContext<class_2168>, ? extends Iterable<String>> options) {
        // class_2172.method_9265 gets the options and the builder on each request.
        return (c, b) -> class_2172.method_9265(options.apply(c), b);
    }

    /** {@code <verb>} running a team executor. */
    private static Command<class_2168> teamRun(TeamRun run) {
        return c -> run.run(c.getSource(), str(c, "team"));
    }

    /** {@code <verb> <arg>} running a team executor with the argument. */
    private static LiteralArgumentBuilder<class_2168> teamValue(String verb, String arg, SuggestionProvider<class_2168> options, TeamValueRun run) {
        // Both the team word and the verb's own argument are read by name when the command runs.
        return lit(verb).then(word(arg, options).executes(c -> run.run(c.getSource(), str(c, "team"), str(c, arg))));
    }

    /** Runs {@code run} for each bot {@code <bot>} names, counting the ones it did. */
    private static int eachBot(CommandContext<class_2168> c, BotRun run) {
        class_2168 s = c.getSource();
        // A plain name skips the gate; a selector goes through resolveNamesGated, whose null means
        // it already refused.
        List<String> names = BotTargetArgument.get(c, "bot") instanceof BotTargetArgument.Named n
                ? List.of(n.name()) : BotTargetArgument.resolveNamesGated(c, "bot");
        if (names == null) return 0;
        if (names.isEmpty()) return fail(s, "No targets matched.");
        int done = 0;
        for (String n : names) {
            // Each name is turned into its canonical bot name; an unknown one adds 0 through fail
            // and the walk goes on, so three names with one unknown give 2 when both runs succeed.
            String bot = BotManager.resolveCanonicalBotName(n);
            done += bot == null ? fail(s, "No bot named '§e" + n + "§r'.") : run.run(s, bot);
        }
        return done;
    }

    /** The online player or bot of that name; null (after saying so) when there is none. */
    private static class_3222 online(class_2168 s, String name) {
        // Replies with the failure itself, so callers can simply return 0.
        class_3222 p = BotManager.resolvePlayerOrBotByName(s.method_9211(), name);
        if (p == null) fail(s, "No online player or bot named '§e" + name + "§r'.");
        return p;
    }

    /** The name {@code <bot>} stands for: as typed, or the first a selector matches. */
    private static String botName(CommandContext<class_2168> c) {
        BotTargetArgument.Target t = BotTargetArgument.get(c, "bot");
        // A selector gives its first match through firstName; a plain name is returned even if no
        // such bot exists.
        String name = t instanceof BotTargetArgument.Named n ? n.name() : BotTargetArgument.firstName(c.getSource(), t);
        if (name == null) fail(c.getSource(), "No targets matched.");
        return name;
    }

    private static int withTeam(CommandContext<class_2168> c, Function<TeamManager.BotTeam, Integer> run) {
        // An unknown team fails with a message, so run only ever sees a real team.
        TeamManager.BotTeam t = TeamManager.get(str(c, "team"));
        return t == null ? fail(c.getSource(), "No team named '§e" + str(c, "team") + "§r'.") : run.apply(t);
    }

    /** Completes from a list of the {@code <team>}'s (nothing when there is no such team). */
    private static SuggestionProvider<class_2168> ofTeam(Function<TeamManager.BotTeam, Collection<String>> names) {
        return sugg(c -> {
            TeamManager.BotTeam t = TeamManager.get(str(c, "team"));
            // An unknown team gives no suggestions rather than an error while typing.
            return t == null ? List.of() : names.apply(t);
        });
    }

    private static int teamMenu(CommandContext<class_2168> c, java.util.function.Consumer<String> open) {
        // Wraps a void opener so a found team gives 1.
        return withTeam(c, t -> opened(() -> open.accept(t.getName())));
    }

    /** A player gets the menu {@code open} shows; any other source runs {@code text}. */
    private static Command<class_2168> menu(ToIntBiFunction<CommandContext<class_2168>, class_3222> open, Command<class_2168> text) {
        // Only a source whose method_44023 yields a class_3222 gets the menu; any other source
        // runs the text form.
        return c -> c.getSource().method_44023() instanceof class_3222 p ? open.applyAsInt(c, p) : text.run(c);
    }

    /** Refuses any source but a player. */
    private static Command<class_2168> player(ToIntBiFunction<CommandContext<class_2168>, class_3222> run) {
        return c -> c.getSource().method_44023() instanceof class_3222 p ? run.applyAsInt(c, p)
                : fail(c.getSource(), "Must be run as a player.");
    }

    private static int open(class_3222 p, BiFunction<Integer, class_1661, class_1703> menu, String title) {
        // The menu factory ignores its third argument; the title goes through VexText.literal.
        p.method_17355(new class_747((id, inv, pl) -> menu.apply(id, inv), VexText.literal(title)));
        return 1;
    }

    private static int opened(Runnable open) {
        // Lets openers that return nothing count as a success.
        open.run();
        return 1;
    }

    /** Saves the settings after a change and replies; {@code failed} (if given) when nothing changed. */
    private static int saved(class_2168 s, boolean changed, String done, String failed) {
        // When nothing changed, the reply is failed and nothing is saved; every call that passes
        // null for failed passes true for changed.
        if (!changed) return fail(s, failed);
        SettingsPersistence.save(s.method_9211());
        return ok(s, done);
    }

    private static int ok(class_2168 s, String message) {
        // Every reply gets the [TellaRix] prefix; the text is only built when the supplier is
        // called.
        s.method_9226(() -> VexText.literal("[TellaRix] " + message), false);
        return 1;
    }

    private static int fail(class_2168 s, String message) {
        // Returns 0 so executors can end with return fail(...).
        s.method_9213(VexText.literal("[TellaRix] " + message));
        return 0;
    }

    private static String str(CommandContext<class_2168> c, String name) {
        // Brigadier throws IllegalArgumentException when the name is not on the parsed path, so an
        // executor may only read names from its own branch.
        return StringArgumentType.getString(c, name);
    }

    private static MinecraftServer server(CommandContext<class_2168> c) {
        // The server the command runs on, used for kits, skins, pools and saving.
        return c.getSource().method_9211();
    }

    private static String dim(class_3218 world) {
        // String form of the world's method_27983().method_29177(), used as the dimension key for
        // paths and marches.
        return world.method_27983().method_29177().toString();
    }

    private static List<String> names(Enum<?>[] values) {
        // Lower-cased constant names: a constant FOO is offered as "foo".
        return Arrays.stream(values).map(e -> e.name().toLowerCase(Locale.ROOT)).toList();
    }

    private static <E extends Enum<E>> E parse(E[] values, String word) {
        // Matches a constant's name in any case; null when none matches.
        for (E e : values) if (e.name().equalsIgnoreCase(word)) return e;
        return null;
    }

    private static List<String> formations(boolean none) {
        List<String> out = new ArrayList<>(List.of(FollowFormation.names()));
        // "none" is listed first for team formations, which take it; horn formations do not offer
        // it.
        if (none) out.add(0, "none");
        return out;
    }
}
