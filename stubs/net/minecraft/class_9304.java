// Stand-in for Minecraft 1.21.11 class_9304 (ItemEnchantmentsComponent): only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_9304 {
	/** DEFAULT: no enchantments. */
	public static final class_9304 field_49385 = new class_9304(Map.of());

	/** CODEC: {"minecraft:<enchantment>":level,...}; needs registry ops to look the enchantments up. */
	static final Codec<class_9304> CODEC = Codec.of((ops, c) -> {
		JsonObject out = new JsonObject();
		c.levels.forEach((e, level) -> out.addProperty(e.method_40230().orElseThrow(() -> new IllegalArgumentException("Unregistered enchantment: " + e))
				.method_29177().toString(), level));
		return out;
	}, (ops, json) -> {
		class_2378<class_1887> registry = class_6903.registries(ops).method_30530(class_7924.field_41265);
		class_9304 out = field_49385;
		for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
			class_6880<class_1887> entry = registry.method_46746(class_5321.method_29179(class_7924.field_41265, class_2960.method_60654(e.getKey())))
					.orElseThrow(() -> new IllegalArgumentException("Unknown enchantment: " + e.getKey()));
			// Any level is taken here, and 0 or less drops the entry, while the game's codec
			// rejects levels outside 1 to 255.
			out = out.with(entry, e.getValue().getAsInt());
		}
		return out;
	});

	private final Map<class_6880<class_1887>, Integer> levels;

	private class_9304(Map<class_6880<class_1887>, Integer> levels) {
		this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
	}

	/** A copy with the enchantment at the given level (0 or less removes it). */
	public class_9304 with(class_6880<class_1887> enchantment, int level) {
		Map<class_6880<class_1887>, Integer> out = new LinkedHashMap<>(levels);
		if (level > 0) out.put(enchantment, level); else out.remove(enchantment);
		return new class_9304(out);
	}

	/** getEnchantments */
	public Set<class_6880<class_1887>> method_57534() { return levels.keySet(); }

	/** getLevel */
	public int method_57536(class_6880<class_1887> enchantment) { return levels.getOrDefault(enchantment, 0); }

	@Override public boolean equals(Object o) { return o instanceof class_9304 c && c.levels.equals(levels); }
	@Override public int hashCode() { return levels.hashCode(); }

	/** isEmpty */
	public boolean method_57543() { return levels.isEmpty(); }
}
