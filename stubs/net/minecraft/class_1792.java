// Stand-in for Minecraft 1.21.11 class_1792 (Item): only the members the mod calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1792 {
	/** Every item made, by registry path ("diamond_sword"). */
	static final Map<String, class_1792> BY_ID = new LinkedHashMap<>();

	private final String id;
	/** The components a new stack of this item starts with. */
	final Map<class_9334.Type<?>, Object> defaults = new LinkedHashMap<>();

	public class_1792(String id) {
		this.id = id;
		defaults.put(class_9334.field_50071, 64);
		BY_ID.put(id, this);
	}

	/** Registry path of this item, e.g. "diamond_sword". */
	public String id() { return id; }

	/** Every item, by registry path (reading an Items field first makes them all). */
	public static Map<String, class_1792> all() {
		java.util.Objects.requireNonNull(class_1802.field_8162);
		return Collections.unmodifiableMap(BY_ID);
	}

	/**
	 * use: food and drinkable potions start being used; a splash potion, an ender pearl (cooldown 20
	 * ticks) or a wind charge (10) is thrown, one used up unless in creative; anything else passes.
	 */
	public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);
		if (this == class_1802.field_8436 || this == class_1802.field_8634 || this == class_1802.field_49098) {
			world.method_8649(this == class_1802.field_8436 ? new class_10691(world, user, stack) : new class_3857.Thrown(world, user, stack));
			if (this != class_1802.field_8436) user.method_7357().method_62835(stack, this == class_1802.field_8634 ? 20 : 10);
			if (!user.method_68878()) stack.method_7934(1);
			return class_1269.field_5812;
		}
		if (!stack.method_57826(class_9334.field_50075) && this != class_1802.field_8574) return class_1269.field_5811;
		user.method_6019(hand);
		return class_1269.field_21466;
	}

	/** onStoppedUsing: nothing happens for a plain item. */
	public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) { return false; }

	/** finishUsing: food and drinks are used up; a drunk potion's or a golden apple's effects go to the user. */
	public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
		class_1844 potion = this == class_1802.field_8574 ? stack.method_58694(class_9334.field_49651) : null;
		if (potion != null) for (class_1293 effect : potion.method_57397()) user.method_6092(new class_1293(effect.method_5579(), effect.method_5584(), effect.method_5578()));
		if (this == class_1802.field_8463) { user.method_6092(new class_1293(class_1294.field_5924, 100, 1)); user.method_6092(new class_1293(class_1294.field_5898, 2400, 0)); }
		// The item is used up even in creative, and no glass bottle comes back from a potion,
		// unlike the game.
		if (stack.method_57826(class_9334.field_50075) || this == class_1802.field_8574) stack.method_7934(1);
		return stack;
	}

	/**
	 * getMiningSpeedMultiplier: a tiered pickaxe, axe, shovel or hoe digs at its tier's speed (on
	 * any block here: block tool tags are not modelled), a sword or shears cut cobweb at 15, else 1.
	 */
	public float method_7865(class_1799 stack, class_2680 state) {
		// Shears give 1 on leaves and wool here, while the game speeds them up on those blocks
		// too.
		if (id.equals("shears")) return state.method_27852(class_2246.field_10343) ? 15.0F : 1.0F;
		String[] tiers = {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"};
		float[] speeds = {2, 4, 5, 6, 12, 8, 9};
		for (int i = 0; i < tiers.length; i++) {
			if (!id.startsWith(tiers[i] + "_")) continue;
			String kind = id.substring(tiers[i].length() + 1);
			// Swords give 1 on every other block, while the game's swords also mine plants and
			// other sword-efficient blocks at 1.5.
			if (kind.equals("sword")) return state.method_27852(class_2246.field_10343) ? 15.0F : 1.0F;
			if (kind.equals("pickaxe") || kind.equals("axe") || kind.equals("shovel") || kind.equals("hoe")) return speeds[i];
		}
		return 1.0F;
	}

	/** getName: the English name made from the id ("diamond_sword" gives "Diamond Sword"). */
	public class_2561 method_63680() { return class_2561.method_43470(englishName()); }

	/**
	 * The game's item name is a translatable text resolved by language, but here it is literal
	 * English built from the id.
	 */
	String englishName() {
		StringBuilder b = new StringBuilder();
		for (String w : id.split("_")) {
			if (w.isEmpty()) continue;
			if (b.length() > 0) b.append(' ');
			b.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
		}
		return b.toString();
	}

	@Override public String toString() { return "minecraft:" + id; }
}
