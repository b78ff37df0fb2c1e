/*
 * Checks how BotCombatScoring.score builds a player's fighting power from worn gear, the held
 * stack, an item in slot 1 and health. Gear and the held item are only required to raise the
 * score. The slot-1 item and health have exact weights.
 */
package tellarix.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BotCombatScoringTest {
    @Test
    void gearTotemsAndHealthAllAddPower(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        class_3218 world = new class_3218(server, class_1937.field_25179);
        class_3222 p = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Bot"), class_8791.method_53821());
        double bare = BotCombatScoring.score(p);
        // Bare-handed at 20 health: health is the only power.
        assertEquals(10.0, bare, 1e-9);
        // Each added piece must raise the score strictly. Only the direction is pinned down, not
        // the amount.
        p.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8862));
        double helmet = BotCombatScoring.score(p);
        assertTrue(helmet > bare);
        p.method_31548().method_5447(0, new class_1799(class_1802.field_8802));
        assertTrue(BotCombatScoring.score(p) > helmet);
        double armed = BotCombatScoring.score(p);
        p.method_31548().method_5447(1, new class_1799(class_1802.field_8288));
        // The item in slot 1 adds exactly 4.0, on top of the helmet and the stack in slot 0.
        assertEquals(armed + 4.0, BotCombatScoring.score(p), 1e-9);
        p.method_6033(10.0F);
        // The bare score of 10 at 20 health means half a point per health. Dropping to 10 health
        // loses 5, so armed + 4 - 5 = armed - 1.
        assertEquals(armed - 1.0, BotCombatScoring.score(p), 1e-9);
    }
}
