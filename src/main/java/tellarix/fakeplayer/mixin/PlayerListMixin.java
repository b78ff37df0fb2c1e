/*
 * Wraps two constructor calls inside the player list. When a player is placed, the play packet
 * handler is built as BotPlayerNetHandler for a BotPlayer; when a player respawns, the replacement
 * comes from BotPlayer.respawnFake. Any other player goes through the original constructor with
 * unchanged arguments, so ordinary players are unaffected.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.authlib.GameProfile;

import net.minecraft.class_2535;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3324;
import net.minecraft.class_8791;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.connection.BotPlayerNetHandler;

/**
 * A joining bot gets the bot play handler instead of the vanilla one, and a respawning bot
 * comes back as a bot.
 */
@Mixin(class_3324.class)
public abstract class PlayerListMixin {
    @WrapOperation(method = "method_14570", at = @At(value = "NEW",
            target = "(Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_2535;Lnet/minecraft/class_3222;Lnet/minecraft/class_8792;)Lnet/minecraft/class_3244;"))
    private class_3244 tellarix$botNetHandler(MinecraftServer server, class_2535 connection, class_3222 player,
                                             class_8792 clientData, Operation<class_3244> original) {
        // The choice rests only on the player's runtime type; the same server, connection and
        // client data pass through, so the bot handler takes the place the vanilla one would have.
        return player instanceof BotPlayer
                ? new BotPlayerNetHandler(server, connection, player, clientData)
                : original.call(server, connection, player, clientData);
    }

    @WrapOperation(method = "method_14556", at = @At(value = "NEW",
            target = "(Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/class_3218;Lcom/mojang/authlib/GameProfile;Lnet/minecraft/class_8791;)Lnet/minecraft/class_3222;"))
    private class_3222 tellarix$respawnBot(MinecraftServer server, class_3218 level, GameProfile profile, class_8791 options,
                                          Operation<class_3222> original, @Local(argsOnly = true) class_3222 player) {
        // Local with argsOnly captures the outgoing player passed into the respawn method, so the
        // test is on the old player while its replacement is built; profile and options are
        // forwarded unchanged.
        return player instanceof BotPlayer
                ? BotPlayer.respawnFake(server, level, profile, options)
                : original.call(server, level, profile, options);
    }
}
