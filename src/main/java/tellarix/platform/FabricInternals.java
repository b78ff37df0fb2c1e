/*
 * Implements Internals for Fabric by casting vanilla objects to mixin accessor and interface views
 * (ClientConnectionInterface, PlayerAccessor, ChunkMapAccessor, LivingEntityAccessor,
 * EntityAccessor, ServerCommonPacketListenerImplAccessor, ServerPlayerInterface) and forwarding
 * each call to them. Every method except disableBlocking casts, so it works only if the matching
 * mixin was applied to that class; otherwise the cast throws ClassCastException. The class holds
 * no state, so one instance can be installed through Internals.install and shared. It overrides
 * fullChunkNow and both onGroundNoBlocks methods, whose interface defaults take another path or
 * throw, and keeps the no-op setAffectsSpawning default.
 */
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
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_3193;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3898;
import net.minecraft.class_8563;

import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.bot.connection.ClientConnectionInterface;
import tellarix.fakeplayer.bot.connection.ServerPlayerInterface;
import tellarix.fakeplayer.mixin.ChunkMapAccessor;
import tellarix.fakeplayer.mixin.EntityAccessor;
import tellarix.fakeplayer.mixin.LivingEntityAccessor;
import tellarix.fakeplayer.mixin.PlayerAccessor;
import tellarix.fakeplayer.mixin.ServerCommonPacketListenerImplAccessor;

/** Fabric {@link Internals}: the mixin-backed internals. */
public final class FabricInternals implements Internals {

    @Override public void setConnectionChannel(class_2535 connection, Channel channel) {
        ((ClientConnectionInterface) connection).setChannel(channel);
    }

    @Override public void setGameProfile(class_1657 player, GameProfile profile) {
        ((PlayerAccessor) player).setGameProfile(profile);
    }

    /**
     * Reads the entity map exposed through ChunkMapAccessor by entity id; no entry is created
     * here.
     */
    @Override public class_3898.class_3208 trackedEntity(class_3898 chunkMap, int entityId) {
        return ((ChunkMapAccessor) chunkMap).getEntityMap().get(entityId);
    }

    @Override public void detectEquipmentUpdates(class_1309 entity) {
        ((LivingEntityAccessor) entity).invokeDetectEquipmentUpdates();
    }

    @Override public boolean checkTotemDeathProtection(class_1309 entity, class_1282 source) {
        return ((LivingEntityAccessor) entity).invokeCheckTotemDeathProtection(source);
    }

    @Override public void playSecondaryHurtSound(class_1309 entity, class_1282 source) {
        ((LivingEntityAccessor) entity).invokePlaySecondaryHurtSound(source);
    }

    @Override public void setLastDamage(class_1309 entity, class_1282 source, long gameTime) {
        ((LivingEntityAccessor) entity).setLastDamageSource(source);
        ((LivingEntityAccessor) entity).setLastDamageStamp(gameTime);
    }

    @Override public void disableBlocking(class_10707 blocksAttacks, class_3218 level,
                                          class_1309 blocker, float seconds, class_1799 stack, class_1309 attacker) {
        // This is the one method that calls the vanilla object directly rather than through a
        // mixin view: it forwards level, blocker, seconds and stack to blocksAttacks.method_67200.
        blocksAttacks.method_67200(level, blocker, seconds, stack);
    }

    @Override public BotPlayerActionPack actionPack(class_3222 player) {
        return ((ServerPlayerInterface) player).getActionPack();
    }

    /**
     * The latency is stored on the object in the player's field_13987, which must carry the
     * ServerCommonPacketListenerImplAccessor mixin.
     */
    @Override public void setLatency(class_3222 player, int ms) {
        ((ServerCommonPacketListenerImplAccessor) player.field_13987).setLatency(ms);
    }

    @Override public class_2818 fullChunkNow(class_3218 level, int cx, int cz) {
        // Packs cx into the low 32 bits and cz into the high 32 bits. Masking cx keeps a negative
        // value from sign-extending into cz's half: cx=-1, cz=2 gives 0x00000000FFFFFFFF |
        // 0x0000000200000000 = 0x00000002FFFFFFFF.
        long key = ((long) cx) & 0xFFFFFFFFL | (((long) cz) & 0xFFFFFFFFL) << 32;
        // Asks the chunk map held in field_17254 of level.method_14178() for the holder through
        // the invoker, instead of the method_21730 call that the interface default uses.
        class_3193 holder = ((ChunkMapAccessor) level.method_14178().field_17254).invokeGetVisibleChunkIfPresent(key);
        // A chunk is returned only when all three checks pass: the holder exists, its
        // method_14005() level is at most the level mapped from class_2806.field_12803, and the
        // result for that status is a class_2818. Any other case yields null, as the interface
        // contract allows.
        if (holder != null && holder.method_14005() <= class_8563.method_51829(class_2806.field_12803)
                && holder.method_60463(class_2806.field_12803) instanceof class_2818 chunk) {
            return chunk;
        }
        return null;
    }

    @Override public boolean onGroundNoBlocks(class_1297 entity) {
        // Overrides the interface default, which throws UnsupportedOperationException, by reading
        // the flag through EntityAccessor; the setter below does the same.
        return ((EntityAccessor) entity).getOnGroundNoBlocks();
    }

    @Override public void setOnGroundNoBlocks(class_1297 entity, boolean value) {
        ((EntityAccessor) entity).setOnGroundNoBlocks(value);
    }
}
