package tellarix.platform;

import com.mojang.authlib.GameProfile;

import io.netty.channel.Channel;

import net.minecraft.class_10707;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2535;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3898;

import tellarix.fakeplayer.bot.BotPlayerActionPack;

/**
 * Per-loader access to vanilla internals TellaRix needs but cannot reach with plain API. Selected once at
 * the loader entrypoint via {@link #install}.
 */
public interface Internals {

    /**
     * Throws until install has run, so code reached before the loader entrypoint fails here rather
     * than getting null.
     */
    static Internals get() {
        Internals i = Holder.INSTANCE;
        if (i == null) {
            throw new IllegalStateException("[TellaRix] Internals not installed");
        }
        return i;
    }

    /**
     * Unlike Platform.install, a second call here replaces the current instance without complaint.
     */
    static void install(Internals internals) {
        if (internals == null) {
            throw new IllegalArgumentException("internals");
        }
        Holder.INSTANCE = internals;
    }

    /**
     * Interface fields are implicitly final, so the mutable instance lives in this nested class.
     */
    final class Holder {
        // VOLATILE: install() and get() may run on different threads.
        static volatile Internals INSTANCE;

        private Holder() {
        }
    }

    /** Sets a {@code Connection}'s channel. */
    void setConnectionChannel(class_2535 connection, Channel channel);

    /** Sets a player's game profile. */
    void setGameProfile(class_1657 player, GameProfile profile);

    /** The chunk map's tracked entity for an entity id. */
    class_3898.class_3208 trackedEntity(class_3898 chunkMap, int entityId);

    void detectEquipmentUpdates(class_1309 entity);

    boolean checkTotemDeathProtection(class_1309 entity, class_1282 source);

    void playSecondaryHurtSound(class_1309 entity, class_1282 source);

    /** Sets the entity's last damage source and its time stamp. */
    void setLastDamage(class_1309 entity, class_1282 source, long gameTime);

    void disableBlocking(class_10707 blocksAttacks, class_3218 level, class_1309 blocker,
                         float seconds, class_1799 stack, class_1309 attacker);

    /** The server player's bot action pack. */
    BotPlayerActionPack actionPack(class_3222 player);

    /** Sets the latency of the player's connection. */
    void setLatency(class_3222 player, int ms);

    /** The chunk at (cx, cz) if it is loaded now, else null. */
    default class_2818 fullChunkNow(class_3218 level, int cx, int cz) {
        // FabricInternals overrides this with its own holder and status check.
        return level.method_14178().method_21730(cx, cz);
    }

    // --- Fabric-only primitives; the defaults throw. ---

    /** Fabric: the entity's private {@code onGroundNoBlocks} flag. */
    default boolean onGroundNoBlocks(class_1297 entity) {
        // Callers may use this only on loaders whose implementation overrides it, as
        // FabricInternals does.
        throw new UnsupportedOperationException("onGroundNoBlocks is Fabric-only");
    }

    /** Fabric: sets the entity's private {@code onGroundNoBlocks} flag. */
    default void setOnGroundNoBlocks(class_1297 entity, boolean value) {
        throw new UnsupportedOperationException("onGroundNoBlocks is Fabric-only");
    }

    /** Sets whether a server player affects mob spawning; no-op by default. */
    default void setAffectsSpawning(class_3222 player, boolean affects) {
    }
}
