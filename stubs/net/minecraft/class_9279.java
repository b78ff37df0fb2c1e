// Stand-in for Minecraft 1.21.11 class_9279 (NbtComponent, custom data): only the members the mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

public final class class_9279 {
	/** CODEC: the compound as a JSON object. */
	static final Codec<class_9279> CODEC = Codec.of((ops, c) -> c.nbt.toJson(), (ops, json) -> new class_9279(class_2487.fromJson(json.getAsJsonObject())));

	private final class_2487 nbt;

	private class_9279(class_2487 nbt) { this.nbt = nbt; }

	/** of: wraps a copy of the compound. */
	public static class_9279 method_57456(class_2487 nbt) { return new class_9279(nbt.method_10553()); }

	/** copyNbt */
	public class_2487 method_57461() { return nbt.method_10553(); }

	@Override public boolean equals(Object o) { return o instanceof class_9279 c && c.nbt.equals(nbt); }
	@Override public int hashCode() { return nbt.hashCode(); }
}
