// Stand-in for Minecraft 1.21.11 class_9334 (DataComponentTypes): only the members the mod calls.
// The game's component type class (class_9331) is never named by the mod, so the key type lives
// here as the nested class Type, each with the codec of its value (as the game's types carry).
package net.minecraft;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the component types in a plain static map that each Type's constructor fills, not in the
 * game's component type registry, so an id resolves only once this class has loaded.
 */
public final class class_9334 {
	private class_9334() {}

	/** A data component type: a named key of an item stack's component map, with its value's codec. */
	public static final class Type<T> {
		private static final Map<String, Type<?>> BY_ID = new HashMap<>();

		private final String id;
		private final Codec<T> codec;

		Type(String id, Codec<T> codec) {
			this.id = id;
			this.codec = codec;
			// A second type with the same id silently replaces the first here, unlike the game's
			// registry, which refuses a duplicate key.
			BY_ID.put(id, this);
		}

		public String id() { return id; }

		Codec<T> codec() { return codec; }

		/** The type of a "minecraft:<type>" id, or null. */
		static Type<?> byId(String id) {
			class_2960 key = class_2960.method_60654(id);
			return "minecraft".equals(key.method_12836()) ? BY_ID.get(key.method_12832()) : null;
		}

		@Override public String toString() { return "minecraft:" + id; }
	}

	/** The value of food and piercing_weapon is a bare marker here (the mod only checks presence): written as {}. */
	private static final Codec<Object> MARKER = Codec.of((ops, v) -> new JsonObject(), (ops, json) -> Boolean.TRUE);

	/** CUSTOM_DATA */ public static final Type<class_9279> field_49628 = new Type<>("custom_data", class_9279.CODEC);
	/** CUSTOM_NAME */ public static final Type<class_2561> field_49631 = new Type<>("custom_name", class_2561.CODEC);
	/** LORE */ public static final Type<class_9290> field_49632 = new Type<>("lore", class_9290.CODEC);
	/** ENCHANTMENTS */ public static final Type<class_9304> field_49633 = new Type<>("enchantments", class_9304.CODEC);
	/** ATTRIBUTE_MODIFIERS */ public static final Type<class_9285> field_49636 = new Type<>("attribute_modifiers", class_9285.CODEC);
	/** MAP_ID */ public static final Type<class_9209> field_49646 = new Type<>("map_id", class_9209.CODEC);
	/** CHARGED_PROJECTILES */ public static final Type<class_9278> field_49649 = new Type<>("charged_projectiles", class_9278.CODEC);
	/** POTION_CONTENTS */ public static final Type<class_1844> field_49651 = new Type<>("potion_contents", class_1844.CODEC);
	/** INSTRUMENT */ public static final Type<class_10710> field_49612 = new Type<>("instrument", class_10710.CODEC);
	/** PROFILE */ public static final Type<class_9296> field_49617 = new Type<>("profile", class_9296.CODEC);
	/** CONTAINER */ public static final Type<class_9288> field_49622 = new Type<>("container", class_9288.CODEC);
	/** FOOD (its value type, class_4174, is never read by the mod) */ public static final Type<Object> field_50075 = new Type<>("food", MARKER);
	/** EQUIPPABLE */ public static final Type<class_10192> field_54196 = new Type<>("equippable", class_10192.CODEC);
	/** BLOCKS_ATTACKS */ public static final Type<class_10707> field_56396 = new Type<>("blocks_attacks", class_10707.CODEC);
	/** PIERCING_WEAPON (spears; its value is never read by the mod) */ public static final Type<Object> field_63632 = new Type<>("piercing_weapon", MARKER);
	/** MAX_STACK_SIZE */ public static final Type<Integer> field_50071 = new Type<>("max_stack_size", Codec.INT);
	/** MAX_DAMAGE */ public static final Type<Integer> field_50072 = new Type<>("max_damage", Codec.INT);
	/** DAMAGE */ public static final Type<Integer> field_49629 = new Type<>("damage", Codec.INT);
}
