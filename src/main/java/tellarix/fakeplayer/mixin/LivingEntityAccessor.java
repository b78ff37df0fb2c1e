/*
 * A Mixin accessor interface whose bodies Mixin generates: casting a living entity to this type
 * calls the private methods or writes the private fields named in each annotation. Both damage
 * fields are written by separate calls, so a caller wanting both must make both.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes LivingEntity's equipment sync, totem check, secondary hurt sound and last-damage
 * record.
 */
@Mixin(class_1309.class)
public interface LivingEntityAccessor {
    @Invoker("method_30128")
    void invokeDetectEquipmentUpdates();

    @Invoker("method_6095")
    boolean invokeCheckTotemDeathProtection(class_1282 source);

    @Invoker("method_63592") // playSecondaryHurtSound; intermediary id not verified
    void invokePlaySecondaryHurtSound(class_1282 source);

    @Accessor("field_6276")
    void setLastDamageSource(class_1282 source);

    @Accessor("field_6226")
    void setLastDamageStamp(long stamp);
}
