/*
 * A Mixin accessor interface: casting a class_3898 to it exposes one internal map and one lookup
 * method.
 */
package tellarix.fakeplayer.mixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.class_3193;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes ChunkMap members for cross-package use.
 */
@Mixin(class_3898.class)
public interface ChunkMapAccessor {
    /**
     * The map is keyed by int and holds class_3208 entries.
     */
    @Accessor("field_18242")
    Int2ObjectMap<class_3898.class_3208> getEntityMap();

    /**
     * It takes a chunk position packed into one long.
     */
    @Invoker("method_17216")
    class_3193 invokeGetVisibleChunkIfPresent(long pos);
}
