package tellarix.fakeplayer.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.bot.connection.ServerPlayerInterface;
import tellarix.stats.Stats;

/**
 * Every server player owns an action pack, applied at the start of each of its ticks; its death
 * by a bot's hand counts in the stats.
 */
@Mixin(class_3222.class)
public abstract class ServerPlayerMixin implements ServerPlayerInterface {
    @Unique
    private final BotPlayerActionPack tellarix$actionPack = new BotPlayerActionPack((class_3222) (Object) this);

    @Override
    public BotPlayerActionPack getActionPack() {
        return tellarix$actionPack;
    }

    @Inject(method = "method_5773", at = @At("HEAD"))
    private void tellarix$tickActionPack(CallbackInfo ci) {
        tellarix$actionPack.onUpdate();
    }

    // Player kills by a bot, which LivingEntityMixin skips: of a bot, or of any other player.
    @Inject(method = "method_6078", at = @At("HEAD"))
    private void tellarix$statsPlayerKill(class_1282 source, CallbackInfo ci) {
        if (Stats.enabled() && source.method_5529() instanceof BotPlayer && source.method_5529() != (Object) this)
            Stats.kill(true, (Object) this instanceof BotPlayer);
    }
}
