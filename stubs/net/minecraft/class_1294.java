// Stand-in for Minecraft 1.21.11 class_1294 (StatusEffects): only the members the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1294 {
	private static final Map<String, class_6880<class_1291>> BY_ID = new HashMap<>();

	public static final class_6880<class_1291> field_5904 = register("speed", true);
	public static final class_6880<class_1291> field_5910 = register("strength", true);
	public static final class_6880<class_1291> field_5915 = register("instant_health", true);
	public static final class_6880<class_1291> field_5913 = register("jump_boost", true);
	public static final class_6880<class_1291> field_5924 = register("regeneration", true);
	public static final class_6880<class_1291> field_5907 = register("resistance", true);
	public static final class_6880<class_1291> field_5918 = register("fire_resistance", true);
	public static final class_6880<class_1291> field_5905 = register("invisibility", true);
	public static final class_6880<class_1291> field_5899 = register("poison", false);
	public static final class_6880<class_1291> field_5898 = register("absorption", true);

	private static class_6880<class_1291> register(String id, boolean beneficial) {
		// These are direct holders outside any registry, so they carry no registry key; the game's
		// effects are registered entries.
		class_6880<class_1291> entry = class_6880.method_40223(new class_1291(id, beneficial));
		BY_ID.put(id, entry);
		return entry;
	}

	/** The effect with this minecraft: id. */
	static class_6880<class_1291> byId(String id) {
		class_2960 key = class_2960.method_60654(id);
		class_6880<class_1291> entry = "minecraft".equals(key.method_12836()) ? BY_ID.get(key.method_12832()) : null;
		if (entry == null) throw new IllegalArgumentException("Unknown effect: " + id);
		return entry;
	}
}
