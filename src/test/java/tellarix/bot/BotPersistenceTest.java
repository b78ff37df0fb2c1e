/*
 * Writes one saved bot to a file in a temporary folder, restores from a server rooted there, and
 * expects the pending respawn list to hold exactly one equal record.
 */
package tellarix.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BotPersistenceTest {

    @Test
    void savedBotIsRestoredForRespawn(@TempDir Path dir) {
        BotPersistence.Saved bot = new BotPersistence.Saved("Knight", "minecraft:the_nether",
                1.5, 64.0, -3.25, 90.0f, -10.0f, "field_9220", true, false);
        BotPersistence.write(dir.resolve("tellarix_bots.json"), List.of(bot));

        BotPersistence.restore(new MinecraftServer(dir));

        assertEquals(List.of(bot), BotPersistence.pending());
    }
}
