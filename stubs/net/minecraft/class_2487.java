// Stand-in for Minecraft 1.21.11 class_2487 (NbtCompound): only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class class_2487 {
	private final Map<String, Object> entries = new LinkedHashMap<>();

	/** getKeys */
	public Set<String> method_10541() { return entries.keySet(); }

	/** contains */
	public boolean method_10545(String key) { return entries.containsKey(key); }

	/** putBoolean */
	public void method_10556(String key, boolean value) { entries.put(key, value); }

	/** putInt */
	public void method_10569(String key, int value) { entries.put(key, value); }

	/** putString */
	public void method_10582(String key, String value) { entries.put(key, value); }

	/** getInt(key, fallback) */
	public int method_68083(String key, int fallback) {
		// Only a value stored by putInt counts here; the game's getInt reads any numeric tag,
		// including a boolean, which it keeps as a byte.
		return entries.get(key) instanceof Integer i ? i : fallback;
	}

	/** getString(key, fallback) */
	public String method_68564(String key, String fallback) {
		return entries.get(key) instanceof String s ? s : fallback;
	}

	/** getBoolean(key, fallback) */
	public boolean method_68566(String key, boolean fallback) {
		// A stored int gives the fallback here, while the game reads any numeric tag as true when
		// non-zero.
		return entries.get(key) instanceof Boolean b ? b : fallback;
	}

	/** copy */
	public class_2487 method_10553() {
		class_2487 c = new class_2487();
		c.entries.putAll(entries);
		return c;
	}

	/** As JSON (the custom data codec): the entries are strings, ints and booleans. */
	JsonObject toJson() {
		JsonObject out = new JsonObject();
		entries.forEach((k, v) -> out.add(k, v instanceof Boolean b ? new JsonPrimitive(b) : v instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive((String) v)));
		return out;
	}

	static class_2487 fromJson(JsonObject json) {
		class_2487 out = new class_2487();
		for (Map.Entry<String, JsonElement> e : json.entrySet()) {
			JsonPrimitive p = e.getValue().getAsJsonPrimitive();
			out.entries.put(e.getKey(), p.isBoolean() ? (Object) p.getAsBoolean() : p.isNumber() ? (Object) p.getAsInt() : p.getAsString());
		}
		return out;
	}

	@Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
	@Override public int hashCode() { return entries.hashCode(); }
	@Override public String toString() { return entries.toString(); }
}
