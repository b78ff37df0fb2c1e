package tellarix.fakeplayer.mixin;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.fakeplayer.bot.BotPlayerActionPack;
import tellarix.fakeplayer.bot.connection.ServerPlayerInterface;

/**
 * Every server player owns an action pack, applied at the start of each of its ticks.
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
}
