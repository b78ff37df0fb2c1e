/*
 * Rewrites the result of the "entity instanceof ServerPlayer" test inside the static method_11503.
 * The test becomes false for a BotPlayer, and every other entity keeps its original result.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Definitions;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1297;
import net.minecraft.class_2669;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tellarix.fakeplayer.bot.BotPlayer;

/**
 * Treat bots as non-ServerPlayer in the piston's entity push check.
 */
@Mixin(class_2669.class)
public class PistonMovingBlockEntityMixin {
    @ModifyExpressionValue(
        method = "method_11503",
        require = 0,
        at = @At(value = "MIXINEXTRAS:EXPRESSION")
    )
    @Definitions({
        // Binds the name used in the expression to the method's class_1297 local, which is also
        // captured as the entity parameter.
        @Definition(id = "entity", local = @Local(type = class_1297.class)),
        @Definition(id = "ServerPlayer", type = class_3222.class)
    })
    @Expression("entity instanceof ServerPlayer")
    private static boolean isBotPlayerNotServerPlayer(boolean original, @Local class_1297 entity) {
        // Returning false sends bots down the non-ServerPlayer branch. With require = 0, an
        // unmatched expression leaves the method as it is.
        if (entity instanceof BotPlayer)
            return false;
        else
            return original;
    }
}
