/*
 * Exercises KitManager against a server rooted in a temporary folder. It covers saving a player's
 * inventory as a kit, listing and counting it, loading it back slot by slot, deleting it, and
 * giving a saved kit to a player whose inventory has changed since. playerWithKit builds the
 * player both tests start from, and KitShareCodecTest reuses it, so changing its slots changes
 * what both files expect.
 */
package tellarix.kit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.i18n.VexText;

class KitManagerTest {
    /**
     * The player gets five non-empty stacks in all. Four go in method_31548 at slots 0, 20, 36 and
     * 40: one named stack, one stack of 12 and two single items. The fifth is a stack of 16 in
     * slot 3 of method_7274, which the kit keeps as its second container.
     */
    static class_3222 playerWithKit(MinecraftServer server) {
        class_3222 p = new class_3222(server, new class_3218(server, class_1937.field_25179),
                new GameProfile(UUID.randomUUID(), "Steve"), class_8791.method_53821());
        class_1799 sword = new class_1799(class_1802.field_8802);
        // The custom name is what the load test reads back on slot 0, so it proves item components
        // survive, not just item and count.
        sword.method_57379(class_9334.field_49631, VexText.literal("Excalibur"));
        p.method_31548().method_5447(0, sword);
        p.method_31548().method_5447(20, new class_1799(class_1802.field_8463, 12));
        p.method_31548().method_5447(36, new class_1799(class_1802.field_8370));
        p.method_31548().method_5447(40, new class_1799(class_1802.field_8255));
        p.method_7274().method_5447(3, new class_1799(class_1802.field_8634, 16));
        return p;
    }

    @Test
    void kitIsSavedListedLoadedSlotForSlotAndDeleted(@TempDir Path dir) {
        // Each @TempDir is a fresh folder, so kit files saved by one test never show up in
        // another.
        MinecraftServer server = new MinecraftServer(dir);
        class_3222 p = playerWithKit(server);
        // "my kit" comes back as "my_kit", so the space is replaced, and every later call must use
        // the returned id, not the name typed.
        assertEquals("my_kit", KitManager.create(server, p, "my kit"));
        assertEquals(List.of("my_kit"), KitManager.list(server));
        // 5 is the four inventory stacks plus the one in method_7274. countItems therefore counts
        // non-empty stacks across both containers, not items: the item counts would give 1 + 12 +
        // 1 + 1 + 16 = 31.
        assertEquals(5, KitManager.countItems(server, "my_kit"));

        class_1799[] kit = KitManager.load(server, "my_kit");
        // The loaded array mirrors method_31548 slot for slot, 41 entries. The loop checks each
        // slot with method_31577 and the count separately, so empty slots must come back empty
        // too.
        assertEquals(41, kit.length);
        for (int i = 0; i < 41; i++) {
            assertTrue(class_1799.method_31577(p.method_31548().method_5438(i), kit[i]), "slot " + i);
            assertEquals(p.method_31548().method_5438(i).method_7947(), kit[i].method_7947(), "slot " + i);
        }
        assertEquals("Excalibur", kit[0].method_7964().getString());

        // After a successful delete, the kit must be gone both from exists and from the listing.
        assertTrue(KitManager.delete(server, "my_kit"));
        assertFalse(KitManager.exists(server, "my_kit"));
        assertEquals(List.of(), KitManager.list(server));
    }

    @Test
    void giveRestoresInventoryAndEnderChest(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        class_3222 p = playerWithKit(server);
        KitManager.create(server, p, "pvp");
        // The player is changed after saving: slot 0 is emptied, an extra stack goes in slot 5,
        // and slot 3 of method_7274 is emptied. give must therefore overwrite every slot,
        // including clearing slot 5, which the kit leaves empty.
        p.method_31548().method_5447(0, class_1799.field_8037);
        p.method_31548().method_5447(5, new class_1799(class_1802.field_8107, 3));
        p.method_7274().method_5447(3, class_1799.field_8037);

        assertTrue(KitManager.give(server, p, "pvp"));
        assertEquals("Excalibur", p.method_31548().method_5438(0).method_7964().getString());
        assertTrue(p.method_31548().method_5438(5).method_7960());
        assertEquals(16, p.method_7274().method_5438(3).method_7947());
        // An unknown kit makes give return false instead of throwing.
        assertFalse(KitManager.give(server, p, "missing"));
    }
}
