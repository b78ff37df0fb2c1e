/*
 * Hooks method_38782 at its head and forces a false result for players that BotIdentity.isBot
 * accepts while BotSettings.botSpawnMobs is off. With require = 0 the mixin loads even without the
 * target.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_1923;
import net.minecraft.class_3222;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.BotSettings;
import tellarix.util.BotIdentity;

/**
 * Suppress creature spawning for bot-driven connections unless enabled in the settings.
 */
@Mixin(class_3898.class)
public abstract class ChunkMapSpawnMixin {

    @Inject(method = "method_38782", at = @At("HEAD"), cancellable = true, require = 0)
    private void tellarix$botsSpawnNothing(class_3222 player, class_1923 pos, CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels the method before its body runs. When botSpawnMobs is
        // true, bots get the original logic.
        if (!BotSettings.botSpawnMobs && BotIdentity.isBot(player)) cir.setReturnValue(false);
    }
}
