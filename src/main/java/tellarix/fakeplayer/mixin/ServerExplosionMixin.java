/*
 * Hooks two points of the server explosion. Before block interaction is decided, it asks
 * ExplosionRules with the level, centre, direct source and damage source, forcing a false result
 * when blocks are not allowed and otherwise leaving the vanilla answer. When entities are pushed,
 * a BotPlayer receives its push through delayedExplosionKB instead of having it applied now, and
 * every other entity gets the original call.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_9892;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.util.ExplosionRules;

/**
 * Explosion rules on the server explosion (class_9892, ServerExplosion): blocks are kept when
 * the responsible player's rules say so, and a bot feels the knockback after its ping delay.
 */
@Mixin(class_9892.class)
public abstract class ServerExplosionMixin {
    @Shadow @Final private class_3218 field_52618; // level
    @Shadow @Final private class_243 field_52619; // center
    @Shadow @Final private class_1297 field_52620; // source (direct entity)
    @Shadow @Final private class_1282 field_52621; // damage source

    /** interactsWithBlocks */
    @Inject(method = "method_61700", at = @At("HEAD"), cancellable = true)
    private void tellarix$explosionRules(CallbackInfoReturnable<Boolean> cir) {
        // The damage source carries the indirect cause (the player who lit or threw it).
        if (!ExplosionRules.blocksAllowed(field_52618, field_52619, field_52620, null, field_52621)) {
            // Setting a return value cancels the rest of the method; when the rules allow blocks
            // nothing is set and the normal check runs.
            cir.setReturnValue(false);
        }
    }

    /** hurtEntities: the push given to each entity */
    @WrapOperation(method = "method_61694",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_60491(Lnet/minecraft/class_243;)V"))
    private void tellarix$delayedBotKnockback(class_1297 entity, class_243 push, Operation<Void> original) {
        // Only the push call is wrapped; damage dealt in the same pass is left untouched by this
        // mixin.
        if (entity instanceof BotPlayer bot) bot.delayedExplosionKB(push);
        else original.call(entity, push);
    }
}
