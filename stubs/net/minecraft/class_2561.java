// Stand-in for Minecraft 1.21.11 class_2561 (Text): only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;

public interface class_2561 {
	/**
	 * The text codec (the game's TextCodecs.CODEC): a plain literal is a string, else an object with
	 * "text" or "translate" (and "with"), the style's keys and the siblings under "extra".
	 */
	Codec<class_2561> CODEC = Codec.of(class_2561::writeJson, class_2561::readJson);

	/** The content: a String for literal text, a class_2588 for translatable text. */
	Object method_10851();

	class_2583 method_10866();

	List<class_2561> method_10855();

	/** The plain string: this text's content followed by its siblings', styles dropped. */
	default String getString() {
		StringBuilder sb = new StringBuilder();
		Object c = method_10851();
		sb.append(c instanceof class_2588 t ? t.render() : String.valueOf(c));
		for (class_2561 s : method_10855()) sb.append(s.getString());
		return sb.toString();
	}

	/** As printed for the console: the plain string, then what a click would copy (a console can't click). */
	default String printed() {
		StringBuilder sb = new StringBuilder(getString());
		addCopies(this, sb);
		return sb.toString();
	}

	private static void addCopies(class_2561 text, StringBuilder sb) {
		if (text.method_10866().method_10970() instanceof class_2558.class_10606 copy) sb.append(" [copy: ").append(copy.value()).append(']');
		for (class_2561 s : text.method_10855()) addCopies(s, sb);
	}

	static class_5250 method_43470(String text) {
		return new class_5250(text == null ? "" : text);
	}

	static class_5250 method_43469(String key, Object... args) {
		return new class_5250(new class_2588(key, args));
	}

	static class_5250 method_43473() {
		return new class_5250("");
	}

	private static JsonElement writeJson(DynamicOps<?> ops, class_2561 text) {
		JsonObject out = class_2583.CODEC.write(ops, text.method_10866()).getAsJsonObject();
		if (text.method_10851() instanceof class_2588 t) {
			out.addProperty("translate", t.method_11022());
			JsonArray with = new JsonArray();
			// A number or boolean argument is written as a string here, while the game's codec
			// keeps it as a JSON number or boolean.
			for (Object a : t.args()) with.add(a instanceof class_2561 x ? asObject(writeJson(ops, x)) : new JsonPrimitive(String.valueOf(a)));
			if (!with.isEmpty()) out.add("with", with);
		} else {
			out.addProperty("text", String.valueOf(text.method_10851()));
		}
		if (!text.method_10855().isEmpty()) out.add("extra", CODEC.listOf().write(ops, text.method_10855()));
		return out.size() == 1 && out.has("text") ? out.get("text") : out;
	}

	/** A text argument stays an object, so that it reads back as a text rather than a string. */
	private static JsonElement asObject(JsonElement text) {
		if (!text.isJsonPrimitive()) return text;
		JsonObject out = new JsonObject();
		out.add("text", text);
		return out;
	}

	private static class_2561 readJson(DynamicOps<?> ops, JsonElement json) {
		if (json.isJsonPrimitive()) return method_43470(json.getAsString());
		JsonObject in = json.getAsJsonObject();
		class_5250 out;
		if (in.has("translate")) {
			List<Object> args = new ArrayList<>();
			if (in.has("with")) for (JsonElement a : in.getAsJsonArray("with")) args.add(a.isJsonPrimitive() ? a.getAsString() : readJson(ops, a));
			out = method_43469(in.get("translate").getAsString(), args.toArray());
		} else {
			// Only literal and translatable content is read; an object with neither key fails
			// here, where the game also reads keybind, score, selector and nbt content.
			out = method_43470(in.get("text").getAsString());
		}
		out.method_10862(class_2583.CODEC.read(ops, in));
		if (in.has("extra")) for (class_2561 sibling : CODEC.listOf().read(ops, in.get("extra"))) out.method_10852(sibling);
		return out;
	}
}
