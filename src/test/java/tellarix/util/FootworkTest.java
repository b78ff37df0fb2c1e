/*
 * Tests two movement helpers on a fresh player at (0.5, 64, 0.5). MeleeWallGuard.deflect adjusts a
 * forward/strafe input pair against walls around the player. ElytraFlight decides whether a stack
 * can be flown (isUsable), when a glide may start (beginGlide) and when one must stop (guard).
 * Each test builds its own server and world in its temporary folder.
 */
package tellarix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1313;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FootworkTest {
    private static class_3222 bot(Path dir) {
        MinecraftServer server = new MinecraftServer(dir);
        class_3218 world = new class_3218(server, class_1937.field_25179);
        class_3222 p = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Bot"), class_8791.method_53821());
        // Facing +z (yaw 0): forward is +z, strafe left is +x.
        p.method_5808(0.5, 64.0, 0.5, 0.0F, 0.0F);
        return p;
    }

    private static void solid(class_3222 p, int x, int y, int z) {
        p.method_51469().method_8501(new class_2338(x, y, z), class_2246.field_10092.method_9564());
    }

    @Test
    void aWallAheadDropsTheForwardInput(@TempDir Path dir) {
        class_3222 p = bot(dir);
        // deflect takes forward then strafe and returns them in that order. With open space
        // around, the input passes unchanged.
        assertArrayEquals(new float[] {1f, 0f}, MeleeWallGuard.deflect(p, 1f, 0f));
        solid(p, 0, 65, 1);
        // A single block at head height straight ahead (x 0, y 65, z 1) is enough to zero the
        // forward input.
        assertArrayEquals(new float[] {0f, 0f}, MeleeWallGuard.deflect(p, 1f, 0f));
    }

    @Test
    void aOneBlockStepIsNoWall(@TempDir Path dir) {
        class_3222 p = bot(dir);
        // Only the foot-level block behind (y 64, z -1) is solid, a one-block step. Moving
        // backward with forward -1 is therefore kept.
        solid(p, 0, 64, -1);
        assertEquals(-1f, MeleeWallGuard.deflect(p, -1f, 0f)[0]);
    }

    @Test
    void aStrafeIntoAWallBouncesUnlessBothSidesAreWalled(@TempDir Path dir) {
        class_3222 p = bot(dir);
        solid(p, 1, 65, 0);
        // Strafing left (+1) into a head-height block at x 1 turns the strafe into -1 instead of
        // stopping it.
        assertArrayEquals(new float[] {0f, -1f}, MeleeWallGuard.deflect(p, 0f, 1f));
        solid(p, -1, 65, 0);
        // With head-height blocks at both x 1 and x -1 there is no side to bounce to, so the
        // strafe drops to 0.
        assertArrayEquals(new float[] {0f, 0f}, MeleeWallGuard.deflect(p, 0f, 1f));
    }

    @Test
    void anElytraOnItsLastPointIsNotUsable() {
        class_1799 elytra = new class_1799(class_1802.field_8833);
        assertTrue(ElytraFlight.isUsable(elytra));
        // Setting method_7974 to method_7936() - 1 leaves the elytra on its last point, which
        // isUsable must reject.
        elytra.method_7974(elytra.method_7936() - 1);
        assertFalse(ElytraFlight.isUsable(elytra));
        // A stack of a different item is rejected as well.
        assertFalse(ElytraFlight.isUsable(new class_1799(class_1802.field_8255)));
    }

    @Test
    void aGlideStartsOnlyInTheAirAndEndsOnLanding(@TempDir Path dir) {
        class_3222 p = bot(dir);
        // The elytra goes in slot class_1304.field_6174, and a floor block is placed just under
        // the feet at y 63.
        p.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8833));
        solid(p, 0, 63, 0);
        // Moving down 0.5 stops on that floor, so the player is grounded and beginGlide refuses to
        // start.
        p.method_5784(class_1313.field_6308, new class_243(0.0, -0.5, 0.0));
        ElytraFlight.beginGlide(p);
        assertFalse(p.method_6128());
        // After rising 2 blocks the player is airborne, so beginGlide starts the glide that
        // method_6128 reports.
        p.method_5784(class_1313.field_6308, new class_243(0.0, 2.0, 0.0));
        ElytraFlight.beginGlide(p);
        assertTrue(p.method_6128());
        // Falling 3 blocks from y 66 lands on the floor at 64 again, and guard must then end the
        // glide.
        p.method_5784(class_1313.field_6308, new class_243(0.0, -3.0, 0.0));
        ElytraFlight.guard(p);
        assertFalse(p.method_6128());
    }
}
