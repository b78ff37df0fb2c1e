/*
 * Checks how BotPlayerActionPack turns its movement settings into the player's field_6250 and
 * field_6212 on each onUpdate.
 */
package tellarix.fakeplayer.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionPackMovementTest {
    @Test
    void sneakingSlowsAndSprintingEndsIt(@TempDir Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        class_3218 world = new class_3218(server, class_1937.field_25179);
        class_3222 p = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Bot"), class_8791.method_53821());
        BotPlayerActionPack ap = new BotPlayerActionPack(p);
        ap.setForward(1.0F);
        ap.setStrafing(-1.0F);
        ap.setSneaking(true);
        // Sneaking scales both inputs to 0.3 of their value: 1.0 becomes 0.3 and -1.0 becomes
        // -0.3.
        ap.onUpdate();
        assertEquals(0.3F, p.field_6250, 1e-6);
        assertEquals(-0.3F, p.field_6212, 1e-6);
        ap.setSprinting(true);
        // Turning sprint on clears sneaking at once, before the next onUpdate.
        assertFalse(p.method_5715());
        ap.setSpeedScale(0.5F);
        // With sneaking gone, a speed scale of 0.5 halves the 1.0 forward input to 0.5.
        ap.onUpdate();
        assertEquals(0.5F, p.field_6250, 1e-6);
        ap.stopMovement();
        // stopMovement takes effect on the next onUpdate: forward input drops to 0 and sprinting
        // ends.
        ap.onUpdate();
        assertEquals(0.0F, p.field_6250);
        assertFalse(p.method_5624());
    }
}
