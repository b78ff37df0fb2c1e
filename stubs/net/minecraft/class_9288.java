// Stand-in for Minecraft 1.21.11 class_9288 (ContainerComponent): only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

public final class class_9288 {
	/** CODEC: the non-empty slots, a list of {"slot":n,"item":<stack>}. */
	static final Codec<class_9288> CODEC = Codec.of((ops, c) -> {
		// This builds Gson JSON directly whatever format the ops stand for, unlike the game's
		// codec, which encodes through the ops.
		JsonArray out = new JsonArray();
		for (int i = 0; i < c.stacks.size(); i++) {
			if (c.stacks.get(i).method_7960()) continue;
			JsonObject slot = new JsonObject();
			slot.addProperty("slot", i);
			slot.add("item", class_1799.field_24671.write(ops, c.stacks.get(i)));
			out.add(slot);
		}
		return out;
	}, (ops, json) -> {
		List<class_1799> stacks = new ArrayList<>();
		for (JsonElement e : json.getAsJsonArray()) {
			int slot = e.getAsJsonObject().get("slot").getAsInt();
			if (slot < 0 || slot > 255) throw new IllegalArgumentException("Slot out of range: " + slot);
			while (stacks.size() <= slot) stacks.add(class_1799.field_8037);
			stacks.set(slot, class_1799.field_24671.read(ops, e.getAsJsonObject().get("item")));
		}
		return new class_9288(stacks);
	});

	private final List<class_1799> stacks;

	class_9288(List<class_1799> stacks) { this.stacks = List.copyOf(stacks); }

	@Override public boolean equals(Object o) { return o instanceof class_9288 c && class_1799.stacksEqual(c.stacks, stacks); }
	/**
	 * Hashes only the slot count, unlike the game, which hashes the stacks themselves.
	 */
	@Override public int hashCode() { return stacks.size(); }

	/** iterateNonEmpty */
	public Iterable<class_1799> method_59715() {
		return stacks.stream().filter(s -> !s.method_7960()).toList();
	}
}
