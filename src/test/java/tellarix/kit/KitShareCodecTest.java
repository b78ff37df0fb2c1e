/*
 * Round-trips a saved kit through KitShareCodec's shareable id and imports it with
 * KitManager.importShared. The import reuses the existing name when the content matches and
 * otherwise picks a free variant. Malformed ids must fail with IllegalArgumentException rather
 * than yield a kit.
 */
package tellarix.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.class_1799;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KitShareCodecTest {
    @Test
    void kitIdRoundTripsAndImportsUnderAFreeName(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        KitManager.create(server, KitManagerTest.playerWithKit(server), "pvp");
        String id = KitShareCodec.encode(server, "pvp");
        // Every id begins with PREFIX, and text without it is refused, as badIdIsRefused shows
        // with "hello".
        assertTrue(id.startsWith(KitShareCodec.PREFIX));

        KitShareCodec.SharedKit shared = KitShareCodec.decode(server, id);
        assertEquals("pvp", shared.preferredName());
        class_1799[] kit = KitManager.load(server, "pvp");
        for (int i = 0; i < 41; i++) assertTrue(class_1799.method_31577(kit[i], shared.stacks()[i]), "slot " + i);
        // The player built for the test held 16 in slot 3 of method_7274, so the decoded ender
        // array carries that container's counts as well.
        assertEquals(16, shared.ender()[3].method_7947());

        // The same kit is reused; a different one under a taken name is renamed.
        assertEquals("pvp", KitManager.importShared(server, shared));
        // Emptying slot 0 of the decoded stacks makes the content differ from the saved "pvp", so
        // the import falls back to the next free name, "pvp_2".
        shared.stacks()[0] = class_1799.field_8037;
        assertEquals("pvp_2", KitManager.importShared(server, shared));
    }

    @Test
    void badIdIsRefused(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        assertThrows(IllegalArgumentException.class, () -> KitShareCodec.decode(server, "hello"));
        // Both a missing prefix and a body with a character outside base64 must surface as the
        // same IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> KitShareCodec.decode(server, KitShareCodec.PREFIX + "not*base64"));
    }
}
