/*
 * Exposes the boolean field_44873 of class_1297 as a getter and setter pair via Mixin accessors.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1297.class)
public interface EntityAccessor {
    @Accessor("field_44873")
    boolean getOnGroundNoBlocks();

    @Accessor("field_44873")
    void setOnGroundNoBlocks(boolean v);
}
