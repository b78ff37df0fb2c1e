/*
 * Drives every job end to end through Host. Each test starts the launcher in a fresh temporary
 * folder, feeds it lines, then checks the printed output and sometimes files written under run/.
 * Lines beginning with @Name are issued for that named player, plain lines go to the server
 * console, and wait lines space the rest out. Tests that need state to carry across a restart call
 * Host.run twice on the same folder.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test per job of the mod, each driving the launcher's console. */
class JobsTest {
    /**
     * A new folder is made for each test, so every launch starts with an empty run folder unless
     * the test seeds files into it first.
     */
    @TempDir Path dir;

    /**
     * Only substrings are checked, so order and extra lines don't matter; the failure message
     * carries the whole output.
     */
    private static void has(String out, String... expected) {
        for (String e : expected) assertTrue(out.contains(e), "missing: " + e + "\n---\n" + out);
    }

    /**
     * The first launch sets attackrange and spawns Bob. The second launch, in the same folder,
     * must see Bob rejoin and report the saved value 4.
     */
    @Test void startAndStopSaveAndRestore() throws Exception {
        has(Host.run(dir, "tellarix settings attackrange 4", "tellarix spawn Bob", "wait 10"),
                "TellaRix initialized", "Spawned Bob.", "Stopping the server");
        for (String f : List.of("config/tellarix_extensions.json", "tellarix_settings.json", "tellarix_bots.json", "tellarix_skins", "tellarix_paths.json")) {
            assertTrue(Files.exists(dir.resolve("run").resolve(f)), f);
        }
        has(Host.run(dir, "wait 20", "tellarix settings attackrange"), "Bob joined the game", "attackrange (global): 4");
    }

    @Test void bots() throws Exception {
        // The unnamed spawn at 5 0 5 must be called Bot1. attack names the target first (attack
        // Alex Bob gives Bob is attacking Alex), while follow names the bot first (follow Bob Alex
        // gives Bob follows Alex). attack Cat Bob sets two sword-armed bots on each other, and
        // wait 200 gives one of them time to die.
        String out = Host.run(dir, "@Alex /tellarix spawn Bob", "wait 5", "tellarix spawn 5 0 5", "wait 5",
                "@Alex /tellarix attack Alex Bob", "@Alex /tellarix attack stop Bob",
                "@Alex /tellarix follow Bob Alex", "@Alex /tellarix follow Bob stop", "@Alex /tellarix follow Bob Bob",
                "@Alex /tellarix control Bob", "@Alex /tellarix move Bob forward",
                "@Alex /tellarix control Bob release", "tellarix spawn Cat", "wait 5", "give Bob diamond_sword", "give Cat diamond_sword",
                "tellarix attack Cat Bob", "wait 200", "tellarix kill Nobody", "tellarix kill Bob");
        has(out, "Spawned Bob.", "Spawned Bot1.", "Bob is attacking Alex.", "Bob stopped attacking.", "Bob follows Alex.",
                "Bob stopped following.", "Bob can't do that to itself.", "Bob is under manual control", "Bob moves forward.",
                " was slain by ", "No bot named 'Nobody'.");
    }

    /**
     * Passes only when Bob both kills Steve and ends up holding some chestplate and the chest
     * item.
     */
    @Test void ffaLootThenFight() throws Exception {
        // Steve's chest, 3 blocks east, is filled; Bob, with nothing, takes an axe from it, chops it and wears what fell.
        has(Host.run(dir, "give Steve chest", "@Steve look -90 28.4", "@Steve use", "@Steve /tellarix refillchests", "tellarix spawn Bob",
                        "wait 5", "tp Bob 12 0 8", "tellarix loot Bob", "wait 300", "@Steve /tellarix inventory Bob", "tellarix loot Bob stop"),
                "Bob is in FFA loot mode.", "Steve was slain by Bob", "_chestplate x1", "minecraft:chest x1", "Bob left FFA loot mode.");
    }

    /**
     * Expects the order to be acknowledged and then, within the wait, the arrival message that
     * switches Bob to attacking.
     */
    @Test void marchThenAttack() throws Exception {
        has(Host.run(dir, "@Alex /tellarix spawn Bob", "wait 5", "@Alex /tellarix march Bob 8 0 8 attack Alex", "wait 100"),
                "Bob is marching, then attacks Alex.", "[TellaRix] Bob arrived — attacking Alex.");
    }

    /**
     * Bob gets two golden apples and diamond armour against Cat's wooden sword; the inventory view
     * must end up showing a stack of one, so an apple was eaten during the fight.
     */
    @Test void botEatsAGoldenAppleThroughInAFight() throws Exception {
        has(Host.run(dir, "tellarix spawn Bob", "tellarix spawn Cat", "wait 5", "give Cat wooden_sword", "give Bob golden_apple 2",
                "give Bob diamond_chestplate", "give Bob diamond_leggings", "tellarix attack Cat Bob", "@Eve /tellarix inventory Bob",
                "wait 300"), "golden_apple x1");
    }

    /**
     * Bob is killed before he joins. Cat is spawned alongside him, and Cat joining shows enough
     * time passed, so a missing join for Bob means the kill cancelled it.
     */
    @Test void killedSpawnNeverJoins() throws Exception {
        String out = Host.run(dir, "tellarix spawn Bob", "tellarix spawn Cat", "tellarix kill Bob", "wait 40");
        has(out, "Killed Bob.", "Cat joined the game");
        assertFalse(out.contains("Bob joined the game"), out);
    }

    @Test void killsByBotsCountInStats() throws Exception {
        // attack Bob Cat sends Cat after the bot Bob, and attack Alex Dan sends Dan after the
        // player Alex, so one kill of each kind is expected in the stats file.
        Host.run(dir, "tellarix settings stats true", "tellarix spawn Bob", "tellarix spawn Cat", "tellarix spawn Dan", "wait 5",
                "give Cat diamond_sword", "give Dan diamond_sword", "tellarix attack Bob Cat", "@Alex /tellarix attack Alex Dan", "wait 200");
        has(Files.readString(dir.resolve("run/tellarix_stats.json")), "\"kills_bots\": 1", "\"kills_players\": 1");
    }

    @Test void kits() throws Exception {
        // createkit stores the sword and updatekit adds the apples, which makes two stacks.
        // givekit all reaches 1 player because only Alex is online at that point. Bea and Cid each
        // open the menu with a bare givekit and shift-click entry 0; with kitpotiondosplash on,
        // Cid looks straight down and the kit is splashed instead of restored. The second
        // deletekit must fail.
        String out = Host.run(dir, "give Alex diamond_sword", "@Alex /tellarix createkit pvp", "give Alex golden_apple 3",
                "@Alex /tellarix updatekit pvp", "@Alex /tellarix givekit pvp Alex", "@Alex /tellarix givekit all pvp",
                "@Alex /tellarix givekit nokit Alex", "@Alex /tellarix getkitid pvp",
                "@Alex /tellarix givekit", "@Bea /tellarix givekit", "@Bea click 0 shift", "@Bea use",
                "tellarix settings kitpotiondosplash true", "@Cid /tellarix givekit", "@Cid click 0 shift", "@Cid look 0 90",
                "@Cid use", "wait 10", "@Alex /tellarix deletekit pvp", "@Alex /tellarix deletekit pvp");
        has(out, "Saved kit pvp from your inventory.", "Updated kit pvp", "Gave kit pvp to Alex.", "Gave kit pvp to 1 online",
                "Kit 'nokit' not found.", "Kit ID for pvp", "[menu Alex] Give a Kit", "\"pvp\" | 2 item(s)", "[to Bea] Kit pvp restored!",
                "[to Cid] Kit pvp splashed onto you!", "Deleted kit pvp", "Kit 'pvp' not found");
    }

    @Test void teams() throws Exception {
        // Two teams remain at the end, red and blue, since team red delete only opens the
        // confirmation menu; that is why deleteall reports 2. In the settings menu, click 53
        // followed by rename range gives the search line. targets mode players must be refused.
        String out = Host.run(dir, "@Alex /tellarix team create red", "@Alex /tellarix spawn Bob", "wait 5",
                "@Alex /tellarix team create red addbot Bob", "@Alex /tellarix team join red", "@Alex /tellarix team leave",
                "@Alex /tellarix team red formation wedge 3", "@Alex /tellarix team red boss Bob",
                "@Alex /tellarix team red protectboss true", "@Alex /tellarix team red targets mode players",
                "@Alex /tellarix team red targets add Alex", "@Alex /tellarix team create blue",
                "@Alex /tellarix team red allies add blue", "@Alex /tellarix team red playstyle aggressive",
                "@Alex /tellarix team red surround Alex", "@Alex /tellarix team red march 10 0 10",
                "@Alex /tellarix team red settings", "@Alex click 53", "@Alex rename range", "@Alex click 2", "wait 2",
                "@Alex /tellarix team red delete", "@Alex /tellarix team nope", "tellarix team deleteall");
        has(out, "[menu Alex] Build Team: red", "Added bot Bob to team red.", "Added player Alex to team red.",
                "Removed player Alex from team red.", "Team red formation:", "Bob is now the boss of team red.",
                "Team red protectboss: true.", "Unknown mode 'players'.", "Team red now targeting Alex.",
                "red and blue are allies.", "Every bot on red now plays aggressive.", "Team red is surrounding Alex.",
                "Team red is marching", "Search: range", "[menu Alex] Delete Team: red", "No team named 'nope'.", "Deleted all 2 team(s).");
    }

    @Test void teamNamePool() throws Exception {
        // Seeds a pool file holding one name, so an unnamed spawn by a red member must be called
        // Lancelot; the unknown pool nopool is refused first.
        Files.writeString(Files.createDirectories(dir.resolve("run/tellarix_namepools")).resolve("knights.json"), "{\"names\": [\"Lancelot\"]}");
        has(Host.run(dir, "tellarix team create red", "tellarix team red namepool nopool", "tellarix team red namepool knights",
                "@Alex /tellarix team join red", "@Alex /tellarix spawn"), "No name pool named 'nopool'.", "Spawned Lancelot.");
    }

    @Test void settings() throws Exception {
        // Clicking entry 2 of the settings menu flips Equip Armour, so the output shows it both on
        // and off. banana, impossible and lazy must each be refused.
        String out = Host.run(dir, "tellarix settings attackrange 4", "tellarix settings attackrange banana",
                "@Alex /tellarix settings", "@Alex click 2", "tellarix difficulty preset hard", "tellarix difficulty preset impossible",
                "@Alex /tellarix spawn Bob", "wait 5", "@Alex /tellarix playstyle Bob aggressive", "@Alex /tellarix playstyle Bob lazy");
        has(out, "global attackrange: 4.", "'banana' is not a number.", "[menu Alex] TellaRix Settings", "\"Equip Armour\" | Value: on",
                "\"Equip Armour\" | Value: off", "Difficulty (global): hard.", "Unknown preset 'impossible'.",
                "Bob now plays aggressive.", "Unknown playstyle 'lazy'.");
    }

    @Test void personalDifficulty() throws Exception {
        // Two launches are used: the preset set in the first must survive the restart, so the
        // first clear in the second reports removing it and the repeat finds none.
        has(Host.run(dir, "tellarix spawn Bob", "wait 5", "tellarix difficulty Bob preset easy"), "Difficulty (bot Bob): easy.");
        has(Host.run(dir, "wait 20", "tellarix difficulty Bob clear", "tellarix difficulty Bob clear"),
                "Bob has no personal difficulty now.", "Bob has no personal difficulty.");
    }

    @Test void nicknamesSkinsLanguagesNamePools() throws Exception {
        Path skins = Files.createDirectories(dir.resolve("run/tellarix_skins"));
        // The 64x64 image is accepted as a skin and its texture cached as steve.png.tex.json; the
        // 10x10 image is refused by MineSkin with HTTP 400.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("steve.png").toFile());
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("bad.png").toFile());
        String out = Host.run(dir, "@Alex /tellarix spawn Bob", "wait 5", "@Alex /tellarix nick Bob Zed steve", "wait 40",
                "@Alex /tellarix nick Alex Yul bad", "wait 40", "@Alex /tellarix nick Alex stop",
                "@Alex /tellarix language de", "@Alex /tellarix language xx", "@Alex /tellarix namepool share nopool");
        has(out, "Bob is now nicked as Zed with skin steve", "MineSkin upload failed (HTTP 400)", "Alex is back to their real identity",
                "Sprache auf Deutsch gestellt.", "Unbekannte Sprache 'xx'", "No name pool named 'nopool'.");
        assertTrue(Files.exists(skins.resolve("steve.png.tex.json")));
    }

    @Test void botSkinsByAccountAndQueued() throws Exception {
        Path skins = Files.createDirectories(dir.resolve("run/tellarix_skins"));
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", skins.resolve("Alex.png").toFile());
        // The skin image is named after the account Alex to match the spawn argument. The absent
        // fallback message shows the skin was ready at spawn and not skipped.
        String out = Host.run(dir, "@Alex /tellarix spawn Bob Alex", "wait 40", "tellarix skin Bob Alex", "tellarix skin Bob Nobody", "wait 40");
        has(out, "Spawned Bob.", "Bob now wears Alex's skin.", "No account named 'Nobody' answered.");
        assertFalse(out.contains("spawning without it"), out);
    }

    @Test void controlPanel() throws Exception {
        // Two panel maps framed side by side on a north-facing wall 3 blocks south of the
        // player; aim at BOTS and click, then at + SPAWN and click, then scroll and save a tile.
        String out = Host.run(dir, "@Alex /tellarix panel 2", "@Alex /tellarix panel 0", "frame Alex 0 1 3 north",
                "frame Alex 1 1 3 north", "wait 25", "@Alex look -20.79 -2.02", "wait 2", "@Alex swing", "wait 6",
                "@Alex look -12.78 -3.51", "wait 2", "@Alex swing", "wait 10", "@Alex scroll 3", "wait 3", "@Alex map 0 panel.png");
        // panel 0 must be refused by the count's lower bound of 1, and the swing aimed at + SPAWN
        // must make Bot1 join.
        has(out, "Gave you 2 control panel map(s).", "Integer must not be less than 1", "Bot1 joined the game");
        assertTrue(ImageIO.read(dir.resolve("panel.png").toFile()).getWidth() == 128);
    }

    @Test void statsCombatLogNameTagsViewsLegacyAndLoginQuery() throws Exception {
        // Carl joins with an older client version and must trigger the mismatch notice; Dan, on
        // the server's own 1.0.0, must not.
        String out = Host.run(dir, "@Carl join 0.9", "@Dan join 1.0.0", "@Eve /tellarix spawn Bob", "tellarix spawn Cat", "wait 5",
                "@Eve /tellarix inventory Bob", "@Eve /tellarix enderchest Bob", "@Eve /tellarix refillchests",
                "@Eve /tellarix teamdifficulty nope preset hard", "tellarix team create red addbot Bob",
                "tellarix team red settings nametagcolour red", "tellarix team red settings nametagcolour plaid",
                "tellarix settings gamelogs detailed", "give Bob diamond_sword", "tellarix attack Cat Bob", "wait 200");
        // A bare refillchests searches 32 blocks and finds nothing here. gamelogs detailed turns
        // on the per-hit and fight summary lines.
        has(out, "A client joined with TellaRix 0.9 (server is 1.0.0)", "Carl joined the game", "Dan joined the game",
                "[menu Eve] Inventory: Bob", "[menu Eve] Ender chest: Bob", "No chests within 32 blocks.", "No team named 'nope'.",
                "team red nametagcolour: red.", "Unknown colour 'plaid'.", "Bob hit Cat for ", "Fight Bob vs Cat: ");
        assertFalse(out.contains("A client joined with TellaRix 1.0.0"), out);
        assertTrue(Files.readString(dir.resolve("run/tellarix_stats.json")).contains("spawn"));
    }

    @Test void explosionRules() throws Exception {
        // Alex (team red, doblockexplosion off) at x 20 and Bea (no team, global rule on) at the origin
        // each put a chest 3 blocks east on the floor, an end crystal in front of it, and hit the crystal.
        List<String> lines = new ArrayList<>(List.of("tellarix team create red", "tellarix team red settings doblockexplosion false",
                "@Alex /tellarix team join red", "tp Alex 20.5 0 0.5"));
        // For each player, yaw -90 faces east. The chest is placed looking down at pitch 28.4,
        // scroll 1 moves to the crystal, and the steeper pitch 39 aims at the floor just in front
        // of the chest.
        for (String p : List.of("Alex", "Bea")) {
            lines.addAll(List.of("give " + p + " chest", "give " + p + " end_crystal", "@" + p + " look -90 28.4", "@" + p + " use",
                    "@" + p + " scroll 1", "@" + p + " look -90 39", "@" + p + " use"));
        }
        // The first refill, radius 32, counts both chests before any crystal is hit. After the
        // hits, radius 10 finds none, because Bea's chest is destroyed and Alex's sits about 23
        // blocks east. Radius 32 then finds Alex's chest again.
        lines.addAll(List.of("tellarix refillchests 32", "@Alex look -90 0", "@Alex attack", "@Bea look -90 0", "@Bea attack",
                "tellarix refillchests 10", "tellarix refillchests 32"));
        // Both chests stand; then Bea's (near the origin) is gone and Alex's stays.
        has(Host.run(dir, lines.toArray(String[]::new)), "Refilled 2 chest(s).", "No chests within 10 blocks.", "Refilled 1 chest(s).");
    }

    @Test void clientPovHudAndRecorder() throws Exception {
        // Without the client side, the recorder and camera are refused; the second launch adds
        // -Dfabric.side=client.
        has(Host.run(dir, "tellarix spawn Bob", "wait 5", "tellarix record Bob", "camera Bob"),
                "PoV recording needs a game client.", "camera needs a client");
        String out = Host.run(dir, List.of("-Dfabric.side=client"), "@Alex /tellarix spawn Bob", "wait 5", "camera Bob",
                "tellarix record Bob", "wait 10", "camera Alex", "wait 2", "tellarix record stop");
        has(out, "Recording Bob's point of view.", "sprite minecraft:hud/hotbar ", "sprite minecraft:hud/heart/full", "[hud] (nothing)",
                "Stopped every PoV recording.");
        // The recording is written under run/tellarix/pov, and the first file found must begin
        // with frame 0.
        try (var files = Files.list(dir.resolve("run/tellarix/pov"))) {
            assertTrue(Files.readString(files.findFirst().orElseThrow()).startsWith("frame 0"));
        }
    }
}
