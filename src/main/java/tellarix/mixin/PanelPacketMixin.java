/*
 * Intercepts two incoming packets on the player's network handler. Arm swings are forwarded to
 * FabricPlatform, and hotbar slot changes are offered to it and dropped when it consumes them.
 * Both hooks return at once when no interceptors are registered, and act only when method_18854 on
 * the player's server returns true.
 */
package tellarix.mixin;

import net.minecraft.class_2735;
import net.minecraft.class_2868;
import net.minecraft.class_2879;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.platform.FabricPlatform;

@Mixin(class_3244.class)
public abstract class PanelPacketMixin {

    @Shadow public class_3222 field_14140;

    @Inject(method = "method_12052", at = @At("HEAD"))
    private void tellarix$panelSwing(class_2879 packet, CallbackInfo ci) {
        if (FabricPlatform.INTERCEPTORS.isEmpty()) return;
        if (field_14140.method_51469().method_8503().method_18854()) {
            FabricPlatform.fireSwing(field_14140);
        }
    }

    @Inject(method = "method_12056", at = @At("HEAD"), cancellable = true)
    private void tellarix$panelScroll(class_2868 packet, CallbackInfo ci) {
        if (FabricPlatform.INTERCEPTORS.isEmpty()) return;
        if (!field_14140.method_51469().method_8503().method_18854()) return;
        // A target equal to the current slot, or outside 0 to 8, is left to vanilla; for example,
        // to = 9 never reaches the interceptors.
        int from = field_14140.method_31548().method_67532();
        int to = packet.method_12442();
        if (from == to || to < 0 || to > 8) return;
        if (FabricPlatform.fireHotbar(field_14140, from, to)) {
            // Consumed: send the client back to its previous slot.
            field_14140.field_13987.method_14364(new class_2735(from));
            // Cancelling skips the vanilla handler, so the server-side slot stays at from.
            ci.cancel();
        }
    }
}
