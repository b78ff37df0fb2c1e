package tellarix.fakeplayer.mixin;

import net.minecraft.class_10707;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Deliberately empty.
 */
@Mixin(class_10707.class)
public class BlocksAttacksMixin {
}
