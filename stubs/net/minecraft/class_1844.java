// Stand-in for Minecraft 1.21.11 class_1844 (PotionContentsComponent): only the members the mod calls.
// The potion's effects are held directly (the game resolves a registered potion plus custom effects).
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.List;

public final class class_1844 {
	/** CODEC: {"custom_effects":[<effect>,...]} (the effects are held as custom effects here). */
	static final Codec<class_1844> CODEC = Codec.of((ops, p) -> {
		JsonObject out = new JsonObject();
		out.add("custom_effects", class_1293.CODEC.listOf().write(ops, p.effects));
		return out;
	}, (ops, json) -> {
		JsonObject in = json.getAsJsonObject();
		// Any potion, custom_color or custom_name field is dropped on read, where the game's codec
		// keeps them.
		return new class_1844(in.has("custom_effects") ? class_1293.CODEC.listOf().read(ops, in.get("custom_effects")) : List.of());
	});

	private final List<class_1293> effects;

	public class_1844(List<class_1293> effects) { this.effects = List.copyOf(effects); }

	/** getEffects */
	public Iterable<class_1293> method_57397() { return effects; }

	/** Equal when they hold the same effects (compared by their written form, as the effects have no equals). */
	@Override public boolean equals(Object o) {
		return o instanceof class_1844 p && CODEC.write(null, p).equals(CODEC.write(null, this));
	}

	@Override public int hashCode() { return CODEC.write(null, this).hashCode(); }
}
