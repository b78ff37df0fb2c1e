package tellarix.mixin;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1835;
import net.minecraft.class_1890;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.compat.McCompat;

/**
 * Riptide anywhere: vanilla only lets a Riptide trident be charged and launched while the player
 * is in water or rain. With the setting on, Riptide works without water, for bots (per-bot
 * effective settings) and players (global setting) alike.
 *
 * Two touchpoints:
 *   1. method_7836 (use): injected at HEAD so a dry player can still start charging.
 *   2. method_7840 (release): the water/rain check is redirected to also accept the setting.
 *
 * Without the setting both hooks leave vanilla behaviour unchanged.
 */
@Mixin(class_1835.class)
public abstract class TridentItemMixin {

    /**
     * Acts only where vanilla would refuse to charge; each early return leaves the call to
     * vanilla.
     */
    @Inject(method = "method_7836", at = @At("HEAD"), cancellable = true)
    private void tellarix_allowDryCharge(class_1937 level, class_1657 user, class_1268 hand,
                                       CallbackInfoReturnable<class_1269> cir) {
        if (user.method_5721()) return;                  // normal water/rain path — vanilla handles
        if (!tellarix_riptideAllowed(user)) return;
        class_1799 stack = user.method_5998(hand);
        if (stack.method_63692()) return;                // insufficient durability — vanilla handles
        // Stacks whose method_60123 value is zero or less are left to vanilla.
        if (class_1890.method_60123(stack, user) <= 0.0F) return;
        user.method_6019(hand);                          // start charging the trident
        // The result depends on method_8608: field_5812 when it is true, field_21466 otherwise.
        cir.setReturnValue(level.method_8608() ? class_1269.field_5812 : class_1269.field_21466);
    }

    /**
     * Every method_5721 call inside method_7840 is replaced; a true vanilla result is kept, so the
     * setting can only widen the check.
     */
    @Redirect(method = "method_7840",
              at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1657;method_5721()Z"))
    private boolean tellarix_allowDryLaunch(class_1657 player) {
        return player.method_5721() || tellarix_riptideAllowed(player);
    }

    /**
     * Shared by both hooks so charging and launching follow the same rule for the same player.
     */
    @Unique
    private static boolean tellarix_riptideAllowed(class_1657 player) {
        // Tagged server players use only their own effective settings; the global flag never
        // applies to them.
        if (player instanceof class_3222 sp && McCompat.tags(sp).contains("tellarix")) {
            return EffectiveSettings.of(sp.method_5477().getString()).riptideAnywhere();
        }
        // While TellaRix.SERVER is null, untagged players are never allowed.
        if (TellaRix.SERVER == null) return false;
        return BotSettings.riptideAnywhere;
    }
}
