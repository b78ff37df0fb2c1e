/*
 * A generated setter: casting a packet listener to this interface writes its stored latency with
 * any int given.
 */
package tellarix.fakeplayer.mixin;

import net.minecraft.class_8609;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Sets the latency a connection reports (the tab-list ping). */
@Mixin(class_8609.class)
public interface ServerCommonPacketListenerImplAccessor {
    @Accessor("field_45019")
    void setLatency(int latency);
}
