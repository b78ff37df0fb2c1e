/*
 * Renders the HUD through the registered HudRenderCallback while the client camera is on a bot,
 * and checks what is drawn and what is recorded. A static temporary directory acts as game
 * directory for the whole class; each test gets a fresh server and world holding a bot and a
 * second, ordinary player, with the camera on the bot. frame() runs one 320 by 240 pass and
 * returns the drawn entries as text, and recordings() lists the files under tellarix/pov, which
 * tearDown removes.
 */
package tellarix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2535;
import net.minecraft.class_2598;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_8791;
import net.minecraft.class_8792;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.TellaRixClient;
import tellarix.fakeplayer.bot.BotPlayer;

class BotPovHudTest {
    @TempDir
    static Path dir;
    private final class_310 mc = class_310.method_1551();
    private BotPlayer bot;

    @BeforeAll
    static void client() {
        // The property is set before onInitializeClient runs, and the client is set up once for
        // the class.
        System.setProperty("fabric.gameDir", dir.toString());
        new TellaRixClient().onInitializeClient();
    }

    @BeforeEach
    void setUp() {
        // Each test gets a new server in the shared directory, handed to the client by setServer
        // before anyone joins.
        class_1132 server = new class_1132(dir);
        class_3218 world = new class_3218(server, class_1937.field_25179);
        server.addWorld(world);
        mc.setServer(server);
        // The bot comes back as class_3222 and is cast to BotPlayer; field_1724 holds the ordinary
        // player, and the camera on the bot is the state the HUD draws for.
        bot = (BotPlayer) join(server, world, "Knight", true);
        mc.field_1724 = join(server, world, "Steve", false);
        mc.setCameraEntity(bot);
    }

    @AfterEach
    void tearDown() throws IOException {
        // Recordings stop before their files are removed; files go before the pov directory and
        // its tellarix parent, because Files.delete fails on a non-empty directory.
        BotPovOffscreen.stopAll();
        Path pov = FabricLoader.getInstance().getGameDir().resolve("tellarix/pov");
        for (Path f : recordings()) Files.delete(f);
        Files.deleteIfExists(pov);
        Files.deleteIfExists(pov.getParent());
    }

    /**
     * Makes a bot through BotPlayer.respawnFake or a plain class_3222, then puts either one
     * through the same method_14570 call with its own new class_2535.
     */
    private static class_3222 join(class_1132 server, class_3218 world, String name, boolean isBot) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), name);
        class_3222 p = isBot ? BotPlayer.respawnFake(server, world, profile, class_8791.method_53821())
                : new class_3222(server, world, profile, class_8791.method_53821());
        server.method_3760().method_14570(new class_2535(class_2598.field_11941), p, class_8792.method_53824(profile, false));
        return p;
    }

    /**
     * Each call uses a fresh class_332 and passes null as the second argument, so one frame's
     * entries never mix with another's.
     */
    private static List<String> frame() {
        class_332 g = new class_332(320, 240);
        HudRenderCallback.EVENT.invoker().onHudRender(g, null);
        return g.drawn();
    }

    private static List<Path> recordings() throws IOException {
        Path pov = FabricLoader.getInstance().getGameDir().resolve("tellarix/pov");
        // A missing pov directory just means nothing has been recorded, so it gives an empty list.
        if (!Files.isDirectory(pov)) return List.of();
        // Files.list keeps the directory open until its stream is closed, hence the try block.
        try (Stream<Path> files = Files.list(pov)) {
            return files.toList();
        }
    }

    @Test
    void aSpectatedBotGetsItsHeartsAndHotbar() {
        bot.method_6033(15.0F);
        // The selected slot set here is why the selection box sits three slots along.
        bot.method_31548().method_61496(3);
        bot.method_31548().method_5447(0, new class_1799(class_1802.field_8463, 5));
        List<String> drawn = frame();

        // Health 15 of 20: seven full hearts, then a half at heart 7 (x 69 + 56, 39px up).
        assertEquals(7, drawn.stream().filter(d -> d.startsWith("sprite minecraft:hud/heart/full ")).count());
        assertTrue(drawn.contains("sprite minecraft:hud/heart/half 125,201 9x9"));
        // (320 - 182) / 2 = 69 centres the hotbar, and 240 - 22 = 218 puts it on the bottom edge.
        assertTrue(drawn.contains("sprite minecraft:hud/hotbar 69,218 182x22"));
        // The selection box sits one pixel up and left of slot 3: 69 - 1 + 3 × 20 = 128 and 218 -
        // 1 = 217.
        assertTrue(drawn.contains("sprite minecraft:hud/hotbar_selection 128,217 24x23"));
        // The item entry gives count, id and position; 72,221 is 3 pixels in from the hotbar
        // corner at 69,218.
        assertTrue(drawn.contains("item 5 minecraft:golden_apple 72,221"));
    }

    @Test
    void leavingTheBotsKeepsTheRecording() throws IOException {
        // Recording starts by bot name and is never stopped inside the test; tearDown stops it.
        BotPovOffscreen.startRecording("Knight");
        frame();
        mc.setCameraEntity(mc.field_1724);
        // With the camera on the ordinary player nothing is drawn at all.
        assertTrue(frame().isEmpty());
        mc.setCameraEntity(bot);
        frame();

        List<Path> files = recordings();
        assertEquals(1, files.size());
        List<String> lines = Files.readAllLines(files.get(0));
        // One file holds all three frames, the empty one included, so moving the camera away
        // neither ends nor splits the recording.
        assertEquals(3, lines.stream().filter(l -> l.startsWith("frame ")).count());
        assertTrue(lines.contains("sprite minecraft:hud/hotbar 69,218 182x22"));
    }
}
