/*
 * Implements ClientConnectionInterface on the connection class by writing the shadowed channel
 * field directly, replacing whatever channel it held.
 */
package tellarix.fakeplayer.mixin;

import io.netty.channel.Channel;

import net.minecraft.class_2535;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import tellarix.fakeplayer.bot.connection.ClientConnectionInterface;

/** Lets a bot's connection be given its inert channel. */
@Mixin(class_2535.class)
public abstract class ConnectionMixin implements ClientConnectionInterface {
    /**
     * Shadow binds to the target's own field, so the assignment below changes the real connection.
     */
    @Shadow
    private Channel field_11651;

    @Override
    public void setChannel(Channel channel) {
        this.field_11651 = channel;
    }
}
