package tellarix.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1657;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.bot.BotManager;
import tellarix.combat.CombatRecorder;
import tellarix.compat.McCompat;

/** Hooks player damage to record player-vs-player hits and notify the bot manager, both when
 *  a bot is hurt and when any player is hurt by another player. */
@Mixin(class_1657.class)
public abstract class LivingEntityMixin {

    @Inject(method = "method_6074", at = @At("HEAD"))
    private void tellarixOnHurt(class_3218 level, class_1282 source, float amount, CallbackInfo ci) {
        // The target is class_1657, but only class_3222 victims are handled.
        if (!((Object) this instanceof class_3222 victim)) return;
        if (!(source.method_5529() instanceof class_3222 attacker)) return;
        // Attackers failing method_5805, passing method_7325, or hitting themselves are dropped
        // before anything is recorded.
        if (!attacker.method_5805() || attacker.method_7325() || attacker.equals(victim)) return;

        String victimName = victim.method_5477().getString();
        String attackerName = attacker.method_5477().getString();

        // Logged for every qualifying hit, before any notification.
        CombatRecorder.logHit(attacker, victim, amount);

        // Bots are recognised by the "tellarix" tag; a tagged victim gets both notifications.
        if (McCompat.tags(victim).contains("tellarix"))
            BotManager.notifyBotHurtBy(victimName, attackerName);

        // Fired for every victim, bot or not.
        BotManager.notifyPlayerHurtBy(victimName, attackerName);
    }
}
