/*
 * A generated setter: casting a player to this interface lets a caller replace the profile object
 * the player holds.
 */
package tellarix.fakeplayer.mixin;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The game profile field is final; @Mutable strips that so a nick or skin can replace it.
 */
@Mixin(class_1657.class)
public interface PlayerAccessor {
    @Accessor("field_7507")
    @Mutable
    void setGameProfile(GameProfile profile);
}
