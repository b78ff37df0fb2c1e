// Stand-in for Minecraft 1.21.11 class_2540 (PacketByteBuf): only the members the mod calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

/** A byte buffer with the game's encodings: VarInt-length-prefixed UTF-8 strings. */
public class class_2540 {
	private final ByteBuf buf;

	public class_2540(ByteBuf buf) {
		this.buf = buf;
	}

	public ByteBuf buffer() { return buf; }

	/** writeString */
	public class_2540 method_10814(String s) {
		// No 32767-character limit is checked here or on reading, unlike the game, which rejects
		// longer strings with an encoder or decoder exception.
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		buf.writeBytes(bytes);
		return this;
	}

	/** readString */
	public String method_19772() {
		int len = readVarInt();
		if (len < 0 || len > buf.readableBytes()) throw new IllegalStateException("Bad string length " + len);
		String s = buf.toString(buf.readerIndex(), len, StandardCharsets.UTF_8);
		buf.skipBytes(len);
		return s;
	}

	private void writeVarInt(int v) {
		while ((v & ~0x7F) != 0) {
			buf.writeByte((v & 0x7F) | 0x80);
			v >>>= 7;
		}
		buf.writeByte(v);
	}

	private int readVarInt() {
		int v = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte b = buf.readByte();
			v |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) return v;
		}
		throw new IllegalStateException("VarInt too big");
	}
}
