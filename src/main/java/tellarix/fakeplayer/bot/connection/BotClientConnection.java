package tellarix.fakeplayer.bot.connection;

import io.netty.channel.ChannelDuplexHandler;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.util.ReferenceCountUtil;

import net.minecraft.class_2535;
import net.minecraft.class_2547;
import net.minecraft.class_2596;
import net.minecraft.class_2598;
import net.minecraft.class_9127;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

import tellarix.platform.Internals;

/**
 * The inert network connection given to a bot player.
 *
 * <p>Its channel is an {@link EmbeddedChannel} whose outbound sink releases every write, so nothing
 * is ever sent; placeholder handlers stand in under the vanilla handler names.
 */
public class BotClientConnection extends class_2535 {

    /**
     * Each name gets an empty duplex handler after the sink, so the pipeline holds an entry under
     * every one of these names.
     */
    private static final String[] VANILLA_HANDLERS = {

        "timeout", "splitter", "decoder", "prepender",

        "encoder", "unbundler", "bundler",

        "packet_handler"
    };

    public BotClientConnection(final class_2598 flow) {

        super(flow);

        // Runs once the superclass constructor has finished; each connection gets its own fresh
        // channel from botChannel().
        Internals.get().setConnectionChannel(this, botChannel());
    }

    /**
     * Creates the embedded channel: a sink that drops every outbound write, followed by
     * placeholder handlers under the vanilla handler names.
     *
     * @return the EmbeddedChannel fit for a tellarix bot player
     */
    private static EmbeddedChannel botChannel() {

        final EmbeddedChannel ch = new EmbeddedChannel();

        // Added first, so it sits nearest the head. Outbound writes run from tail to head: they
        // pass the placeholders and stop here, never reaching the embedded channel's outbound
        // queue.
        ch.pipeline().addLast("tellarix_sink", new ChannelOutboundHandlerAdapter() {

            @Override
            public void write(final ChannelHandlerContext ctx, final Object msg, final ChannelPromise promise) {

                // The message is not passed on, so it must be released here or a reference-counted
                // message would leak.
                ReferenceCountUtil.release(msg);

                // trySuccess does not throw on an already completed promise; completing it lets
                // write listeners run as if the data were sent.
                promise.trySuccess();
            }
        });

        for (var name : VANILLA_HANDLERS) {

            ch.pipeline().addLast(name, new ChannelDuplexHandler());
        }

        return ch;
    }

    @Override
    public void method_10757() {
        // no-op
    }

    @Override
    public void method_52906(@NonNull final class_2596<?> packet, @Nullable final ChannelFutureListener channelFutureListener, final boolean flush) {
        // no-op
    }

    @Override
    public void method_10768() {
        // no-op
    }

    @Override
    public void method_52912(@NonNull final class_2547 packetListener) {
        // no-op
    }

    @Override
    public <T extends class_2547> void method_56330(@NonNull final class_9127<T> protocolInfo, @NonNull final T packetListener) {
        // no-op
    }

    /**
     * Passes an inbound message on to the vanilla packet handling.
     *
     * @param channelHandlerContext the channel context
     * @param packet the packet to handle
     * @throws Exception whatever the vanilla handling throws
     */
    @Override
    protected void channelRead0(final ChannelHandlerContext channelHandlerContext, final Object packet) throws Exception {

        // Assumes every inbound message reaching this handler is a class_2596.
        super.method_10770(channelHandlerContext, (class_2596<?>) packet);
    }
}
