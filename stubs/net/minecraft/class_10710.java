// Stand-in for Minecraft 1.21.11 class_10710 (InstrumentComponent): only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.Optional;

public record class_10710(Ref comp_3598) {
	/** CODEC: the instrument's id ("minecraft:ponder_goat_horn"). */
	static final Codec<class_10710> CODEC = Codec.of((ops, c) -> new JsonPrimitive(c.comp_3598().key()
			.orElseThrow(() -> new IllegalArgumentException("Unregistered instrument")).method_29177().toString()),
			(ops, json) -> new class_10710(new Ref(Optional.of(class_5321.method_29179(
					class_5321.method_29180(class_2960.method_60656("instrument")), class_2960.method_60654(json.getAsString()))))));

	/** The instrument reference (a lazy registry entry in the game). */
	public record Ref(Optional<class_5321<?>> key) {
		/** getKey */
		public Optional<class_5321<?>> method_67385() { return key; }
	}
}
