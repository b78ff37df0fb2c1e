// Stand-in for Minecraft 1.21.11 class_9285 (AttributeModifiersComponent): only the members the mod calls.
// Each entry adds a flat amount to an attribute while the item sits in the given slot.
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

public final class class_9285 {
	/** CODEC: a list of {"type":"minecraft:<attribute>","amount":x,"operation":"add_value","slot":"<slot>"}. */
	static final Codec<class_9285> CODEC = Codec.<Entry>of((ops, e) -> {
		JsonObject out = new JsonObject();
		out.addProperty("type", "minecraft:" + e.attribute().comp_349());
		out.addProperty("amount", e.amount());
		out.addProperty("operation", "add_value");
		out.addProperty("slot", e.slot().id());
		return out;
	}, (ops, json) -> {
		JsonObject in = json.getAsJsonObject();
		// Only add_value is accepted here, while the game also reads add_multiplied_base and
		// add_multiplied_total, and its modifiers carry an id that this format leaves out.
		if (!"add_value".equals(in.get("operation").getAsString())) throw new IllegalArgumentException("Unsupported operation: " + in);
		return new Entry(class_5134.byId(in.get("type").getAsString()), in.get("amount").getAsDouble(), class_1304.byId(in.get("slot").getAsString()));
	}).listOf().xmap(entries -> new class_9285(List.copyOf(entries)), m -> m.entries);

	/** No modifiers. */
	static final class_9285 EMPTY = new class_9285(List.of());

	record Entry(class_6880<class_1320> attribute, double amount, class_1304 slot) {}

	private final List<Entry> entries;

	private class_9285(List<Entry> entries) { this.entries = entries; }

	/** A copy with one more add-value modifier. */
	class_9285 with(class_6880<class_1320> attribute, double amount, class_1304 slot) {
		List<Entry> out = new ArrayList<>(entries);
		out.add(new Entry(attribute, amount, slot));
		return new class_9285(List.copyOf(out));
	}

	@Override public boolean equals(Object o) { return o instanceof class_9285 m && m.entries.equals(entries); }
	@Override public int hashCode() { return entries.hashCode(); }

	/** applyOperations: the base value plus every modifier of that attribute for that slot. */
	public double method_57481(class_6880<class_1320> attribute, double base, class_1304 slot) {
		double v = base;
		for (Entry e : entries) if (e.attribute().equals(attribute) && e.slot() == slot) v += e.amount();
		return v;
	}
}
