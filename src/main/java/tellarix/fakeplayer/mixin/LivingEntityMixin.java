package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import tellarix.fakeplayer.FakePlayerSettings;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.stats.Stats;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin extends class_1297 {

    @Shadow
    protected abstract float method_49484();

    /**
     * Exists only so the class can extend class_1297; Mixin never runs this constructor.
     */
    protected LivingEntityMixin(class_1299<?> type, class_1937 world) {
        super((class_1299) type, world);
    }

    @Inject(method = "method_6078", at = @At("HEAD"))
    private void tellarix$statsMobKill(class_1282 source, CallbackInfo ci) {
        if (!Stats.enabled() || method_73183().method_8608()) return;
        // Players (bots included) are skipped here; only mob kills by a bot are counted.
        if ((Object) this instanceof class_1657) return;
        // A bot credited with its own death is not counted; the kill is recorded with both flags
        // false.
        if (source.method_5529() instanceof BotPlayer && source.method_5529() != this)
            Stats.kill(false, false);
    }

    // An armor piece broke: counted as used up on a bot, as broken when a bot damaged the wearer.
    @Inject(method = "method_20235", at = @At("HEAD"), require = 0)
    private void tellarix$statsArmorBroke(CallbackInfo ci, @Local(argsOnly = true) class_1304 slot) {
        if (!Stats.enabled() || method_73183().method_8608()) return;
        // Only slots of type field_6178 are counted.
        if (slot.method_5925() == class_1304.class_1305.field_6178) {
            class_1309 self = (class_1309) (Object) this;
            // A bot wearer counts as used up; otherwise it counts as broken when a bot hit is in
            // progress (tellarix$statsHpBefore >= 0) or method_6065 returns a bot.
            if (self instanceof BotPlayer) {
                Stats.inc("armor_used");
            } else if (tellarix$statsHpBefore >= 0f || self.method_6065() instanceof BotPlayer) {
                Stats.inc("armor_broken");
            }
        }
    }

    @Inject(method = "method_6095", at = @At("RETURN"), require = 0)
    private void tellarix$statsTotem(class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        // Only runs when method_6095 returned true; the victim check comes first, so a bot popping
        // a totem to another bot's hit counts as popped, not forced.
        if (!cir.getReturnValueZ() || !Stats.enabled()) return;
        if ((Object) this instanceof BotPlayer) Stats.inc("totems_popped");
        else if (source.method_5529() instanceof BotPlayer) Stats.inc("totems_forced");
    }

    /**
     * -1 means untracked; any value >= 0 marks a bot hit in progress between HEAD and RETURN of
     * method_64397.
     */
    @Unique private float tellarix$statsHpBefore = -1f;

    // Health plus absorption before a hit from a bot; -1 when the hit is not tracked.
    @Inject(method = "method_64397", at = @At("HEAD"))
    private void tellarix$statsDamageBefore(class_3218 level, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Non-bot sources and self-inflicted bot damage reset the snapshot, so a value from an
        // earlier hit cannot carry over.
        if (!Stats.enabled() || !(source.method_5529() instanceof BotPlayer) || source.method_5529() == this) {
            tellarix$statsHpBefore = -1f;
            return;
        }
        class_1309 self = (class_1309) (Object) this;
        tellarix$statsHpBefore = self.method_6032() + self.method_6067();
    }

    @Inject(method = "method_64397", at = @At("RETURN"))
    private void tellarix$statsDamageAfter(class_3218 level, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        if (tellarix$statsHpBefore < 0f) return;
        class_1309 self = (class_1309) (Object) this;
        // Example: 20 before and 13.5 after gives 6.5, which Math.round makes 7; if the total rose
        // during the hit, lost <= 0 and nothing is added.
        float lost = tellarix$statsHpBefore - self.method_6032() - self.method_6067();
        // Cleared before recording, so the next hit starts untracked.
        tellarix$statsHpBefore = -1f;
        if (lost > 0) Stats.add("damage_dealt", Math.round(lost));
    }

    @Inject(method = "method_18802(F)F", at = @At("HEAD"), cancellable = true)
    private void flyingAltSpeed(float frictionInfluencedSpeed, CallbackInfoReturnable<Float> cir) {
    }

    // Disables dimension change for entities in creative no-clip flight.
    @Inject(method = "method_5822", at = @At("HEAD"), cancellable = true)
    private void canChangeDimensions(CallbackInfoReturnable<Boolean> cir) {
        if (FakePlayerSettings.isCreativeNoClipFlying(this)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * While a bot is using a blocking item, report that item as blocking at once,
     * or null when the item is on cooldown.
     */
    @Inject(method = "method_62821", at = @At("HEAD"), cancellable = true)
    private void tellarix$botInstantShieldBlock(CallbackInfoReturnable<class_1799> cir) {
        // Non-bots and bots for which method_6115 is false fall through to vanilla.
        if ((Object) this instanceof BotPlayer bot && bot.method_6115()) {
            class_1799 use = bot.method_6030();
            // An item without the field_56396 component leaves cir untouched, so vanilla logic
            // decides.
            if (use.method_57826(class_9334.field_56396))
                if (bot.method_7357().method_7904(use))
                    cir.setReturnValue(null);
                else
                    cir.setReturnValue(use);
        }
    }

    /**
     * Set when a non-bot player blocked part of the current hit.
     */
    @Unique private boolean blockedHit = false;

    // Remember whether a non-bot player blocked part of this hit.
    @WrapOperation(method = "method_64397", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1309;method_67346(Lnet/minecraft/class_3218;Lnet/minecraft/class_1282;F)F"))
    private float trackBlockedHit(class_1309 instance, class_3218 serverLevel, class_1282 damageSource, float damageAmount, Operation<Float> original) {
        // The flag is overwritten on every call, so it reflects only the latest method_67346
        // result in this hit.
        float blockedAmount = original.call(instance, serverLevel, damageSource, damageAmount);
        this.blockedHit = blockedAmount > 0.0F && instance instanceof class_1657 && !(instance instanceof BotPlayer);
        return blockedAmount;
    }

    // Reset the hurt timers after such a blocked hit.
    @ModifyReturnValue(method = "method_64397", at = @At("RETURN"))
    private boolean handleBlockedHit(boolean pass) {
        // The flag is cleared here, so it never outlives the hit that set it; the return value
        // always passes through unchanged.
        if (this.blockedHit) {
            this.blockedHit = false;
            class_1309 self = (class_1309) (Object) this;
            self.field_6254 = 0;
            self.field_6235 = 0;
        }
        return pass;
    }
}
