// Stand-in for Minecraft 1.21.11 class_5134 (EntityAttributes): only the members the mod calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5134 {
	private static final Map<String, class_6880<class_1320>> BY_ID = new HashMap<>();

	public static final class_6880<class_1320> field_23716 = register("max_health", 20.0, 1.0, 1024.0);
	public static final class_6880<class_1320> field_23718 = register("knockback_resistance", 0.0, 0.0, 1.0);
	public static final class_6880<class_1320> field_23719 = register("movement_speed", 0.1, 0.0, 1024.0);
	public static final class_6880<class_1320> field_23721 = register("attack_damage", 1.0, 0.0, 2048.0);
	public static final class_6880<class_1320> field_23723 = register("attack_speed", 4.0, 0.0, 1024.0);
	public static final class_6880<class_1320> field_23724 = register("armor", 0.0, 0.0, 30.0);
	public static final class_6880<class_1320> field_23725 = register("armor_toughness", 0.0, 0.0, 20.0);
	public static final class_6880<class_1320> field_47761 = register("step_height", 0.6, 0.0, 10.0);
	public static final class_6880<class_1320> field_47759 = register("entity_interaction_range", 3.0, 0.0, 64.0);
	public static final class_6880<class_1320> field_49079 = register("safe_fall_distance", 3.0, -1024.0, 1024.0);
	public static final class_6880<class_1320> field_59673 = register("waypoint_transmit_range", 0.0, 0.0, 6.0E7);

	private static class_6880<class_1320> register(String id, double fallback, double min, double max) {
		// Held directly rather than registered; the game registers each attribute in its attribute
		// registry under a minecraft: id.
		class_6880<class_1320> entry = class_6880.method_40223(new class_1320(id, fallback, min, max));
		BY_ID.put(id, entry);
		return entry;
	}

	/** The attribute with this minecraft: id. */
	static class_6880<class_1320> byId(String id) {
		class_2960 key = class_2960.method_60654(id);
		class_6880<class_1320> entry = "minecraft".equals(key.method_12836()) ? BY_ID.get(key.method_12832()) : null;
		if (entry == null) throw new IllegalArgumentException("Unknown attribute: " + id);
		return entry;
	}
}
