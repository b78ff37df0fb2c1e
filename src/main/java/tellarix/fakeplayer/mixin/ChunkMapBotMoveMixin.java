/*
 * Narrows the loop over tracked-entity entries in method_18713 when the moving player is a
 * BotPlayer. The values() call on the entry map is wrapped so that a bot's pass sees at most the
 * entry stored under its own method_5628 key.
 */
package tellarix.fakeplayer.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.objects.ObjectCollection;
import it.unimi.dsi.fastutil.objects.ObjectLists;

import net.minecraft.class_3222;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import tellarix.fakeplayer.bot.BotPlayer;

/**
 * When a bot moves, only its own tracked-entity entry is visited.
 */
@Mixin(class_3898.class)
public abstract class ChunkMapBotMoveMixin {

    @WrapOperation(
        method = "method_18713(Lnet/minecraft/class_3222;)V",
        require = 0,
        at = @At(value = "INVOKE", target = "Lit/unimi/dsi/fastutil/ints/Int2ObjectMap;values()Lit/unimi/dsi/fastutil/objects/ObjectCollection;")
    )
    private ObjectCollection tellarix$botOwnEntryOnly(Int2ObjectMap map, Operation<ObjectCollection> original, @Local(argsOnly = true) class_3222 player) {
        // Non-bot players iterate every value, as in the unwrapped code.
        if (!(player instanceof BotPlayer)) return original.call(map);
        Object own = map.get(player.method_5628());
        // A missing entry gives an empty list and the loop runs zero times; a found entry gives a
        // one-element list.
        return (ObjectCollection) (own == null ? ObjectLists.emptyList() : ObjectLists.singleton(own));
    }
}
