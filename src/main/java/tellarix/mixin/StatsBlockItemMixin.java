/*
 * Counts blocks placed by bots. When the placement method returns a non-null result whose
 * method_23665 is true, and the context's player is a BotPlayer, blocks_placed is incremented.
 */
package tellarix.mixin;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.stats.Stats;

@Mixin(class_1747.class)
public abstract class StatsBlockItemMixin {

    @Inject(method = "method_7712", at = @At("RETURN"), require = 0)
    private void tellarix$statsPlaced(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
        if (!Stats.enabled()) return;
        // The null check guards the second getReturnValue call; other players and results with
        // method_23665 false are not counted.
        if (context.method_8036() instanceof BotPlayer && cir.getReturnValue() != null && cir.getReturnValue().method_23665()) {
            Stats.inc("blocks_placed");
        }
    }
}
