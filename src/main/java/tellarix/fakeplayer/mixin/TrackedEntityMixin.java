package tellarix.fakeplayer.mixin;

import java.util.Collections;

import net.minecraft.class_1297;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.fakeplayer.bot.BotPlayer;

/**
 * Keeps bots from tracking entities and skips passenger iteration for entities without passengers.
 */
@Mixin(targets = "net/minecraft/class_3898$class_3208")
public abstract class TrackedEntityMixin {

    /**
     * Bots never become viewers of tracked entities.
     */
    @Inject(method = "method_18736", at = @At("HEAD"), cancellable = true)
    private void tellarix$botsViewNothing(class_3222 receiver, CallbackInfo ci) {
        // Cancelling at HEAD keeps a bot receiver out of all viewer bookkeeping; other players
        // take the vanilla path.
        if (receiver instanceof BotPlayer) ci.cancel();
    }

    /**
     * Avoids building the passenger iterable for entities that carry no passengers.
     */
    @Redirect(method = "method_22844", require = 0, at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1297;method_5736()Ljava/lang/Iterable;"))
    private Iterable<class_1297> tellarix$noPassengerStream(class_1297 mob) {
        // method_5685 is checked first; if empty, an empty list is returned without calling
        // method_5736, otherwise its iterable is used as before. With require = 0, nothing changes
        // if the call is not found.
        return mob.method_5685().isEmpty() ? Collections.emptyList() : mob.method_5736();
    }
}
