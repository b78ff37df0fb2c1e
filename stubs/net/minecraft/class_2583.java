// Stand-in for Minecraft 1.21.11 class_2583 (Style): only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.Objects;

public final class class_2583 {
	/**
	 * CODEC: the style's keys of a text object: "color", "bold", "italic", "click_event"
	 * ({"action":"copy_to_clipboard","value":...}) and "hover_event" ({"action":"show_text","value":<text>}).
	 */
	static final Codec<class_2583> CODEC = Codec.of((ops, s) -> {
		JsonObject out = new JsonObject();
		if (s.color != null) out.addProperty("color", s.color.jsonName());
		if (s.bold != null) out.addProperty("bold", s.bold);
		if (s.italic != null) out.addProperty("italic", s.italic);
		// Only copy-to-clipboard click events can be written; any other kind fails this cast,
		// where Minecraft's style codec writes every click action.
		if (s.clickEvent != null) out.add("click_event", event("copy_to_clipboard", ((class_2558.class_10606) s.clickEvent).value()));
		if (s.hoverEvent != null) {
			JsonObject e = event("show_text", null);
			e.add("value", class_2561.CODEC.write(ops, ((class_2568.class_10613) s.hoverEvent).value()));
			out.add("hover_event", e);
		}
		return out;
	}, (ops, json) -> {
		JsonObject in = json.getAsJsonObject();
		return new class_2583(in.has("color") ? class_124.byJsonName(in.get("color").getAsString()) : null,
				in.has("bold") ? in.get("bold").getAsBoolean() : null, in.has("italic") ? in.get("italic").getAsBoolean() : null,
				in.has("click_event") ? new class_2558.class_10606(action(in, "click_event", "copy_to_clipboard").get("value").getAsString()) : null,
				in.has("hover_event") ? new class_2568.class_10613(class_2561.CODEC.read(ops, action(in, "hover_event", "show_text").get("value"))) : null);
	});

	/** EMPTY */
	public static final class_2583 field_24360 = new class_2583(null, null, null, null, null);

	private final class_124 color;
	private final Boolean bold;
	private final Boolean italic;
	private final class_2558 clickEvent;
	private final class_2568 hoverEvent;

	private class_2583(class_124 color, Boolean bold, Boolean italic, class_2558 clickEvent, class_2568 hoverEvent) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.clickEvent = clickEvent;
		this.hoverEvent = hoverEvent;
	}

	private static JsonObject event(String action, String value) {
		JsonObject e = new JsonObject();
		e.addProperty("action", action);
		if (value != null) e.addProperty("value", value);
		return e;
	}

	/** The event object under key, which must have the one action the stand-in knows. */
	private static JsonObject action(JsonObject in, String key, String action) {
		JsonObject e = in.getAsJsonObject(key);
		// Every other action is rejected with this exception, where Minecraft's codec reads all of
		// its click and hover actions.
		if (!action.equals(e.get("action").getAsString())) throw new IllegalArgumentException("Unsupported " + key + ": " + e);
		return e;
	}

	/** getClickEvent */
	public class_2558 method_10970() {
		return clickEvent;
	}

	/** withItalic */
	public class_2583 method_10978(Boolean italic) {
		return new class_2583(color, bold, italic, clickEvent, hoverEvent);
	}

	/** withClickEvent */
	public class_2583 method_10958(class_2558 event) {
		return new class_2583(color, bold, italic, event, hoverEvent);
	}

	/** withHoverEvent */
	public class_2583 method_10949(class_2568 event) {
		return new class_2583(color, bold, italic, clickEvent, event);
	}

	/** withParent: unset settings are taken from the parent. */
	public class_2583 method_27702(class_2583 parent) {
		return new class_2583(color != null ? color : parent.color, bold != null ? bold : parent.bold,
				italic != null ? italic : parent.italic, clickEvent != null ? clickEvent : parent.clickEvent,
				hoverEvent != null ? hoverEvent : parent.hoverEvent);
	}

	/** withFormatting: bold sets the bold flag, a colour replaces the colour. */
	public class_2583 method_27706(class_124 f) {
		// Any formatting but bold, including italic, underline or reset, is stored as the colour
		// here; Minecraft applies each of those to its own setting instead.
		if (f == class_124.field_1067) return new class_2583(color, true, italic, clickEvent, hoverEvent);
		return new class_2583(f, bold, italic, clickEvent, hoverEvent);
	}

	@Override public boolean equals(Object o) {
		return o instanceof class_2583 s && s.color == color && Objects.equals(s.bold, bold) && Objects.equals(s.italic, italic)
				&& Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
	}

	@Override public int hashCode() { return Objects.hash(color, bold, italic, clickEvent, hoverEvent); }
}
