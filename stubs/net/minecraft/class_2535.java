// Stand-in for Minecraft 1.21.11 class_2535 (ClientConnection): only the members the mod calls.
package net.minecraft;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * One side of a connection. Outbound packets are written to the netty channel when there is one
 * (nothing goes over a network here); inbound packets are handed to the packet listener.
 */
public class class_2535 extends SimpleChannelInboundHandler<Object> {
	private final class_2598 side;
	/** channel */
	private Channel field_11651;
	private class_2547 packetListener;
	private boolean disconnected;

	public class_2535(class_2598 side) {
		this.side = side;
	}

	/** The listener inbound packets are applied to. */
	public class_2547 listener() { return packetListener; }

	/** send */
	public void method_10743(class_2596<?> packet) {
		method_52906(packet, null, true);
	}

	/** send(packet, listener, flush) */
	public void method_52906(class_2596<?> packet, ChannelFutureListener callback, boolean flush) {
		Channel ch = field_11651;
		// A packet sent with no open channel is dropped here, whereas the game queues it and sends
		// it once the channel opens.
		if (ch == null || !ch.isOpen()) return;
		var future = flush ? ch.writeAndFlush(packet) : ch.write(packet);
		if (callback != null) future.addListener(callback);
	}

	/** disableAutoRead */
	public void method_10757() {
		if (field_11651 != null) field_11651.config().setAutoRead(false);
	}

	/** handleDisconnection: tells the listener once that the connection is gone. */
	public void method_10768() {
		if (disconnected) return;
		disconnected = true;
		// A fixed literal reason is used here, where the game's default reason is the translatable
		// multiplayer.disconnect.generic.
		if (packetListener != null) packetListener.method_10839(new class_9812(class_2561.method_43470("Disconnected")));
	}

	/** setInitialPacketListener */
	public void method_52912(class_2547 listener) {
		this.packetListener = listener;
	}

	/** transitionInbound */
	public <T extends class_2547> void method_56330(class_9127<T> state, T listener) {
		this.packetListener = listener;
	}

	/** setPacketListener (the play phase, once the player has joined) */
	void setListener(class_2547 listener) {
		this.packetListener = listener;
	}

	/** channelRead0: applies an inbound packet to the current listener. */
	@SuppressWarnings("unchecked")
	protected void method_10770(ChannelHandlerContext ctx, class_2596<?> packet) {
		if (packetListener != null) ((class_2596<class_2547>) packet).method_11054(packetListener);
	}

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, Object packet) throws Exception {
		method_10770(ctx, (class_2596<?>) packet);
	}
}
