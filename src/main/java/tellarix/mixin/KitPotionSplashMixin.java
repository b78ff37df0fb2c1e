/*
 * When a thrown potion stack carries a kit name and kit splashing is enabled, the hook finds
 * players near the hit point and hands each one the kit through KitManager. Each player who
 * receives it is messaged unless commands are silent.
 */
package tellarix.mixin;

import net.minecraft.class_10691;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import tellarix.BotSettings;
import tellarix.i18n.VexText;
import tellarix.kit.KitManager;
import tellarix.kit.KitPotion;

/** Kit potions: when a kit potion lands, every living, non-spectator player within radius 4
 *  of the impact point is given the kit. */
@Mixin(class_10691.class)
public abstract class KitPotionSplashMixin {

    /**
     * Runs at HEAD and never cancels, so kit delivery happens in addition to the normal splash
     * handling.
     */
    @Inject(method = "method_67148", at = @At("HEAD"))
    private void tellarix$kitSplash(class_3218 level, class_1799 stack, class_239 hit, CallbackInfo ci) {
        String kit = KitPotion.getKitName(stack);
        if (kit == null || !BotSettings.kitPotionDoSplash) return;
        class_243 c = hit.method_17784();
        double r = 4.0;
        double r2 = r * r;
        // The cube of half-width 4 only narrows the entity query; the squared-distance filter then
        // trims its corners, so a player at offset (3, 3, 0) is in the box but excluded, since 18
        // > 16.
        class_238 box = new class_238(c.field_1352 - r, c.field_1351 - r, c.field_1350 - r,
                c.field_1352 + r, c.field_1351 + r, c.field_1350 + r);
        for (class_3222 p : level.method_8390(class_3222.class, box,
                e -> e.method_5805() && !e.method_7325() && e.method_5707(c) <= r2)) {
            // The message is sent only when the give reports success.
            if (KitManager.give(level.method_8503(), p, kit) && !BotSettings.silentCommands)
                p.method_64398(VexText.literal(p, "§aKit §e" + kit + " §asplashed onto you!"));
        }
    }
}
