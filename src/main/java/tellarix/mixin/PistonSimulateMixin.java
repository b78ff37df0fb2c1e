/*
 * Targets class_2669 but declares no members, so it changes none of that class's behaviour.
 */
package tellarix.mixin;

import net.minecraft.class_2669;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_2669.class)
public class PistonSimulateMixin {}
