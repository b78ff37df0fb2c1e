/*
 * Tests three helpers on a fresh player standing at (0.5, 64, 0.5). WebDetect finds a
 * class_2246.field_10343 block the player touches. WebPlacer places one from the held stack, but
 * only where a neighbouring block can be clicked. WaterRules.evaporates depends on the world's
 * key.
 */
package tellarix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WebRulesTest {
    /**
     * A new server and world are made on every call, so each test starts with its own blocks.
     */
    private static class_3222 bot(Path dir, double x, double y, double z) {
        MinecraftServer server = new MinecraftServer(dir);
        class_3218 world = new class_3218(server, class_1937.field_25179);
        class_3222 p = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Bot"), class_8791.method_53821());
        p.method_5814(x, y, z);
        return p;
    }

    @Test
    void aWebAtHeadHeightIsTouchedAndReported(@TempDir Path dir) {
        class_3222 p = bot(dir, 0.5, 64.0, 0.5);
        // With no such block near the player, firstWeb gives null.
        assertNull(WebDetect.firstWeb(p));
        p.method_51469().method_8501(new class_2338(0, 65, 0), class_2246.field_10343.method_9564());
        // A block at (0, 65, 0), one above the feet, is found and returned by its position, and
        // touchingWeb agrees.
        assertEquals(new class_2338(0, 65, 0), WebDetect.firstWeb(p));
        assertTrue(WebDetect.touchingWeb(p));
    }

    @Test
    void aWebIsPlacedOnlyWhereANeighbourCanBeClicked(@TempDir Path dir) {
        class_3222 p = bot(dir, 0.5, 64.0, 0.5);
        // Eight of class_1802.field_8786 go in hand class_1268.field_5808, the stack method_6047
        // reads back at the end.
        p.method_6122(class_1268.field_5808, new class_1799(class_1802.field_8786, 8));
        class_1937 level = p.method_51469();
        // (2, 70, 0) has no solid block beside it to click against, so placement fails.
        assertFalse(WebPlacer.placeAt(p, new class_2338(2, 70, 0)));
        level.method_8501(new class_2338(2, 63, 0), class_2246.field_10092.method_9564());
        // The block set at (2, 63, 0) gives (2, 64, 0) a face to click from below, so placing
        // there succeeds.
        assertTrue(WebPlacer.placeAt(p, new class_2338(2, 64, 0)));
        assertTrue(level.method_8320(new class_2338(2, 64, 0)).method_27852(class_2246.field_10343));
        // 8 - 1 = 7: the successful placement spent exactly one item, and the failed attempt spent
        // none.
        assertEquals(7, p.method_6047().method_7947());
    }

    @Test
    void waterEvaporatesOnlyInTheNether(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        // The same position evaporates water in a world keyed field_25180 but not in one keyed
        // field_25179.
        assertTrue(WaterRules.evaporates(new class_3218(server, class_1937.field_25180), new class_2338(0, 64, 0)));
        assertFalse(WaterRules.evaporates(new class_3218(server, class_1937.field_25179), new class_2338(0, 64, 0)));
    }
}
