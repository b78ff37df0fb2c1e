/*
 * Runs tellarix command lines through a Brigadier dispatcher built from TellaRixCommand.tree()
 * against a fresh server and world per test, then checks return codes and the state in BotManager,
 * KitManager, TeamManager, BotSettings and NamePoolShare. run follows the game's path: it first
 * offers the line to LegacyCommands.rewrite and dispatches the rewrite when there is one. Messages
 * sent to the source are collected in said, so tests read the last one. The tests expect 1 for
 * success and 0 for a rejected order.
 */
package tellarix.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.BotSettings;
import tellarix.bot.BotManager;
import tellarix.gui.KitListMenu;
import tellarix.kit.KitManager;
import tellarix.name.NamePoolShare;
import tellarix.team.TeamManager;

class TellaRixCommandTest {
    @TempDir
    Path dir;
    private MinecraftServer server;
    private class_3218 world;
    /**
     * JUnit makes a new instance for each test method, so each test registers the tree on an empty
     * dispatcher.
     */
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    /**
     * Every message from either of the source's two message methods, in the order it was sent.
     */
    private final List<String> said = new ArrayList<>();

    @BeforeEach
    void setUp() {
        server = new MinecraftServer(dir);
        world = new class_3218(server, class_1937.field_25179);
        server.addWorld(world);
        dispatcher.register(TellaRixCommand.tree());
    }

    private class_3222 join(String name) {
        class_3222 p = new class_3222(server, world, new GameProfile(UUID.randomUUID(), name), class_8791.method_53821());
        // The player goes straight into the method_14571() list; no connection is made.
        server.method_3760().method_14571().add(p);
        return p;
    }

    /** Runs a line as the player (the console when null), through the legacy rewrite as the mixin does. */
    private int run(class_3222 p, String line) {
        // Permission level 4; when p is null the source is named Server, and both message methods
        // append to said instead of sending anything.
        class_2168 src = new class_2168(server, p, p == null ? "Server" : p.method_5820(), world, new class_243(0, 64, 0), 4, false) {
            @Override public void method_9226(Supplier<class_2561> text, boolean ops) { said.add(text.get().getString()); }
            @Override public void method_9213(class_2561 text) { said.add(text.getString()); }
        };
        // A null rewrite means the line has no legacy form and is dispatched as typed.
        String rewritten = LegacyCommands.rewrite(line);
        try {
            return dispatcher.execute(rewritten != null ? rewritten : line, src);
        } catch (CommandSyntaxException e) {
            // A parse failure becomes -1, which no assertion here expects, so an unparsed line
            // fails its test.
            return -1;
        }
    }

    @Test
    void botsSpawnAndTakeThePanelsOrders() {
        join("Alex");
        // Spawning at coordinates and by a name both return 1; ab parses but is rejected with 0.
        assertEquals(1, run(null, "tellarix spawn 1.50 64.00 -2.25"));
        assertEquals(0, run(null, "tellarix spawn ab"));
        assertEquals(1, run(null, "tellarix spawn Knight"));
        // attack takes the target first and the bot second, so the bot's attack target becomes the
        // joined player; an unknown target gives 0.
        assertEquals(1, run(null, "tellarix attack Alex Knight"));
        assertEquals("Alex", BotManager.getAttackTarget("Knight"));
        assertEquals(0, run(null, "tellarix attack Nobody Knight"));
        // A second kill of the same bot finds nothing and returns 0.
        assertEquals(1, run(null, "tellarix kill Knight"));
        assertEquals(0, run(null, "tellarix kill Knight"));
    }

    @Test
    void kitsAreMadeByPlayersAndBareVerbsOpenTheirMenu() {
        class_3222 p = join("Alex");
        // The console cannot make a kit and gets 0; the same line from a player succeeds.
        assertEquals(0, run(null, "tellarix createkit pvp"));
        assertEquals(1, run(p, "tellarix createkit pvp"));
        assertTrue(KitManager.exists(server, "pvp"));
        // givekit with no name opens a KitListMenu, which shows up as the player's field_7512.
        assertEquals(1, run(p, "tellarix givekit"));
        assertInstanceOf(KitListMenu.class, p.field_7512);
    }

    @Test
    void rosterEditsAndTheMembersRemoveSpelling() {
        join("Alex");
        // create accepts a trailing addplayer, so one line makes the team and adds the member.
        assertEquals(1, run(null, "tellarix team create CmdRed addplayer Alex"));
        // This spelling goes through LegacyCommands, as legacySpellingsMapOntoTheTree shows;
        // removing the member again returns 0.
        assertEquals(1, run(null, "tellarix team CmdRed members remove Alex"));
        assertFalse(TeamManager.isMemberOfTeam("CmdRed", "Alex"));
        assertEquals(0, run(null, "tellarix team CmdRed members remove Alex"));
    }

    @Test
    void teamOrdersNeedAnExistingTeam() {
        TeamManager.getOrCreate("CmdGold");
        assertEquals(1, run(null, "tellarix team CmdGold followboss true"));
        assertTrue(TeamManager.get("CmdGold").tactics.followBoss);
        // An order for a team that does not exist returns 0.
        assertEquals(0, run(null, "tellarix team CmdNone followboss true"));
    }

    @Test
    void deleteAllRemovesEveryTeam() {
        TeamManager.getOrCreate("CmdA");
        TeamManager.getOrCreate("CmdB");
        // The expected count is read first, since Java evaluates arguments left to right, so it is
        // the number of teams before the call; teams left by other tests may be among them.
        assertEquals(TeamManager.teamNames().size(), TellaRixCommand.deleteAllTeams(server));
        assertTrue(TeamManager.teamNames().isEmpty());
        // With no teams left, deleteall through the command returns 0.
        assertEquals(0, run(null, "tellarix team deleteall"));
    }

    @Test
    void panelDifficultyAndSettings() {
        TeamManager.getOrCreate("CmdBlue");
        // preset easy sets that team's difficulty to EASY, and an unknown preset such as godlike
        // returns 0.
        assertEquals(1, run(null, "tellarix teamdifficulty CmdBlue preset easy"));
        assertEquals(BotSettings.Difficulty.EASY, TeamManager.get("CmdBlue").difficulty);
        assertEquals(0, run(null, "tellarix difficulty preset godlike"));
        // BotSettings.useBows is static and is not reset here, so it stays off for later tests in
        // the same run.
        assertEquals(1, run(null, "tellarix settings usebows off"));
        assertFalse(BotSettings.useBows);
    }

    @Test
    void languagePickAnswersInThePickedLanguage() {
        class_3222 p = join("Alex");
        // The reply comes in the chosen language; an unknown code gives 0, and so does the
        // console, which cannot pick a language.
        assertEquals(1, run(p, "tellarix language es"));
        assertEquals("[TellaRix] Idioma cambiado a Español.", said.get(said.size() - 1));
        assertEquals(0, run(p, "tellarix language xx"));
        assertEquals(0, run(null, "tellarix language es"));
    }

    @Test
    void namePoolsImportAndShare() {
        // encode builds the id from a pool name and its names; importing it and sharing the pool
        // prints the same id back, and text that is not such an id returns 0.
        String id = NamePoolShare.encode("knights", List.of("Arthur", "Lancelot"));
        assertEquals(1, run(null, "tellarix namepool import " + id));
        assertEquals(1, run(null, "tellarix namepool share knights"));
        assertEquals(id, said.get(said.size() - 1));
        assertEquals(0, run(null, "tellarix namepool import nonsense"));
    }

    @Test
    void pathsTakeWholePoints() {
        // Coordinates must come in full triples: six numbers give two points, while 0 64 alone is
        // rejected with 0.
        assertEquals(1, run(null, "tellarix path create loop 0 64 0 10 64 0"));
        assertEquals(0, run(null, "tellarix path create loop 0 64"));
    }

    @Test
    void legacySpellingsMapOntoTheTree() {
        // Old verbs move into the team subtree; lines with no legacy form, tellarix or not, give
        // null.
        assertEquals("tellarix team Red playstyle safe", LegacyCommands.rewrite("tellarix teamplaystyle Red safe"));
        assertEquals("tellarix team create Red removeplayer Bob", LegacyCommands.rewrite("tellarix team Red members remove Bob"));
        assertNull(LegacyCommands.rewrite("tellarix follow Knight Alex"));
        assertNull(LegacyCommands.rewrite("give Alex stone"));
    }
}
