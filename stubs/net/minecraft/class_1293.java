// Stand-in for Minecraft 1.21.11 class_1293 (StatusEffectInstance): only the members the mod calls.
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

public class class_1293 {
	/** CODEC: {"id":"minecraft:<effect>","amplifier":n,"duration":ticks}, plus the flags that differ from the defaults. */
	static final Codec<class_1293> CODEC = Codec.of((ops, e) -> {
		// Builds a JsonObject whatever ops is given; the game's codec also leaves out amplifier
		// and duration when they are 0.
		JsonObject out = new JsonObject();
		out.addProperty("id", "minecraft:" + e.type.comp_349());
		out.addProperty("amplifier", e.amplifier);
		out.addProperty("duration", e.duration);
		if (e.ambient) out.addProperty("ambient", true);
		if (!e.showParticles) out.addProperty("show_particles", false);
		if (!e.showIcon) out.addProperty("show_icon", false);
		return out;
	}, (ops, json) -> {
		JsonObject in = json.getAsJsonObject();
		return new class_1293(class_1294.byId(in.get("id").getAsString()), in.has("duration") ? in.get("duration").getAsInt() : 0,
				in.has("amplifier") ? in.get("amplifier").getAsInt() : 0, in.has("ambient") && in.get("ambient").getAsBoolean(),
				!in.has("show_particles") || in.get("show_particles").getAsBoolean(), !in.has("show_icon") || in.get("show_icon").getAsBoolean());
	});

	private final class_6880<class_1291> type;
	private int duration;
	private final int amplifier;
	private final boolean ambient, showParticles, showIcon;

	public class_1293(class_6880<class_1291> type, int duration, int amplifier) { this(type, duration, amplifier, false, true, true); }

	public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
		this.type = type;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.showParticles = showParticles;
		this.showIcon = showIcon;
	}

	public class_1293(class_6880<class_1291> type, int duration) { this(type, duration, 0); }

	public class_6880<class_1291> method_5579() { return type; }
	public int method_5584() { return duration; }
	public int method_5578() { return amplifier; }
	public boolean method_5591() { return ambient; }
	public boolean method_5592() { return showIcon; }
	public boolean method_48559() { return duration == -1; }

	/** Counts down one tick; false once run out. */
	public boolean method_5585() {
		if (duration == -1) return true;
		return --duration > 0;
	}

	/** Called when the wearer takes damage (no effect reacts to damage here). */
	public void method_58621(class_3218 world, class_1309 entity, class_1282 source, float amount) { }
}
