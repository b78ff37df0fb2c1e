/*
 * Intercepts two waypoint handlers for players that BotIdentity.isBot accepts. method_70639 is
 * reduced to an optional call to method_70646, and method_70648 is skipped entirely.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_11179;
import net.minecraft.class_11212;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.util.BotIdentity;

/**
 * Keeps bot-driven connections out of waypoint tracking.
 */
@Mixin(class_11179.class)
public abstract class ServerWaypointManagerMixin {

    /**
     * Shadowed so the injected handler can call the target's own method_70646.
     */
    @Shadow
    public abstract void method_70646(class_11212 movedServerWaypoint);

    /**
     * For bots, only their own waypoint is updated; the rest of the vanilla logic is skipped.
     */
    @Inject(method = "method_70639", at = @At("HEAD"), cancellable = true, require = 0)
    private void tellarix$botTransmitsOnly(class_3222 player, CallbackInfo ci) {
        if (!BotIdentity.isBot(player)) return;
        // The player is passed as the class_11212 argument, so the bot itself is the waypoint that
        // gets updated.
        if (player.method_70674()) method_70646(player);
        // The vanilla body is cancelled for bots whether or not method_70674 returned true.
        ci.cancel();
    }

    @Inject(method = "method_70648", at = @At("HEAD"), cancellable = true, require = 0)
    private void tellarix$botReceivesNothing(class_3222 player, CallbackInfo ci) {
        // Non-bot players fall through to the unchanged method.
        if (BotIdentity.isBot(player)) ci.cancel();
    }
}
