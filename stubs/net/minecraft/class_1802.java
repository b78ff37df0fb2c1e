// Stand-in for Minecraft 1.21.11 class_1802 (Items): only the members the mod calls, plus the
// common combat gear (tiered tools and armour) so kits and item ids resolve.
// Each item carries the default components the mod reads: stack size, food, durability,
// attack/armour modifiers, equippable slot, shield blocking.
package net.minecraft;

public final class class_1802 {
	private class_1802() {}

	static {
		// The blocks come first, so a block item is made only where its block exists.
		java.util.Objects.requireNonNull(class_2246.field_10124);
	}

	/** AIR */ public static final class_1792 field_8162 = new class_1792("air");

	// glass panes, by dye colour
	public static final class_1792 field_8736 = block("white_stained_glass_pane");
	public static final class_1792 field_8761 = block("orange_stained_glass_pane");
	public static final class_1792 field_8119 = block("magenta_stained_glass_pane");
	public static final class_1792 field_8196 = block("light_blue_stained_glass_pane");
	public static final class_1792 field_8703 = block("yellow_stained_glass_pane");
	public static final class_1792 field_8581 = block("lime_stained_glass_pane");
	public static final class_1792 field_8500 = block("pink_stained_glass_pane");
	public static final class_1792 field_8871 = block("gray_stained_glass_pane");
	public static final class_1792 field_8240 = block("light_gray_stained_glass_pane");
	public static final class_1792 field_8085 = block("cyan_stained_glass_pane");
	public static final class_1792 field_8739 = block("purple_stained_glass_pane");
	public static final class_1792 field_8747 = block("blue_stained_glass_pane");
	public static final class_1792 field_8501 = block("brown_stained_glass_pane");
	public static final class_1792 field_8656 = block("green_stained_glass_pane");
	public static final class_1792 field_8879 = block("red_stained_glass_pane");
	public static final class_1792 field_8157 = block("black_stained_glass_pane");

	// dyes
	public static final class_1792 field_8446 = item("white_dye");
	public static final class_1792 field_8492 = item("orange_dye");
	public static final class_1792 field_8669 = item("magenta_dye");
	public static final class_1792 field_8273 = item("light_blue_dye");
	public static final class_1792 field_8192 = item("yellow_dye");
	public static final class_1792 field_8131 = item("lime_dye");
	public static final class_1792 field_8330 = item("pink_dye");
	public static final class_1792 field_8298 = item("gray_dye");
	public static final class_1792 field_8851 = item("light_gray_dye");
	public static final class_1792 field_8632 = item("cyan_dye");
	public static final class_1792 field_8296 = item("purple_dye");
	public static final class_1792 field_8345 = item("blue_dye");
	public static final class_1792 field_8099 = item("brown_dye");
	public static final class_1792 field_8408 = item("green_dye");
	public static final class_1792 field_8264 = item("red_dye");
	public static final class_1792 field_8226 = item("black_dye");

	// shulker boxes
	public static final class_1792 field_8545 = shulker("shulker_box");
	public static final class_1792 field_8722 = shulker("white_shulker_box");
	public static final class_1792 field_8380 = shulker("orange_shulker_box");
	public static final class_1792 field_8050 = shulker("magenta_shulker_box");
	public static final class_1792 field_8829 = shulker("light_blue_shulker_box");
	public static final class_1792 field_8271 = shulker("yellow_shulker_box");
	public static final class_1792 field_8548 = shulker("lime_shulker_box");
	public static final class_1792 field_8520 = shulker("pink_shulker_box");
	public static final class_1792 field_8627 = shulker("gray_shulker_box");
	public static final class_1792 field_8451 = shulker("light_gray_shulker_box");
	public static final class_1792 field_8213 = shulker("cyan_shulker_box");
	public static final class_1792 field_8816 = shulker("purple_shulker_box");
	public static final class_1792 field_8350 = shulker("blue_shulker_box");
	public static final class_1792 field_8584 = shulker("brown_shulker_box");
	public static final class_1792 field_8461 = shulker("green_shulker_box");
	public static final class_1792 field_8676 = shulker("red_shulker_box");
	public static final class_1792 field_8268 = shulker("black_shulker_box");

	// blocks
	/** BELL */ public static final class_1792 field_16315 = block("bell");
	/** TARGET */ public static final class_1792 field_22420 = block("target");
	/** CRYING_OBSIDIAN */ public static final class_1792 field_22421 = block("crying_obsidian");
	/** RESPAWN_ANCHOR */ public static final class_1792 field_23141 = block("respawn_anchor");
	/** BARRIER */ public static final class_1792 field_8077 = block("barrier");
	/** CHEST */ public static final class_1792 field_8106 = block("chest");
	/** OBSIDIAN */ public static final class_1792 field_8281 = block("obsidian");
	/** CRAFTING_TABLE */ public static final class_1792 field_8465 = block("crafting_table");
	/** ENDER_CHEST */ public static final class_1792 field_8466 = block("ender_chest");
	/** PLAYER_HEAD */ public static final class_1792 field_8575 = block("player_head");
	/** TNT */ public static final class_1792 field_8626 = block("tnt");
	/** COBWEB */ public static final class_1792 field_8786 = block("cobweb");
	/** GLOWSTONE */ public static final class_1792 field_8801 = block("glowstone");
	/** RAIL */ public static final class_1792 field_8129 = block("rail");
	/** (icon; id not checked) */ public static final class_1792 field_8076 = block("iron_bars");
	/** (icon; id not checked) */ public static final class_1792 field_8071 = block("red_bed", 1);
	/** (icon; id not checked) */ public static final class_1792 field_8619 = block("repeater");

	// plain items
	/** WIND_CHARGE */ public static final class_1792 field_49098 = item("wind_charge");
	/** BREEZE_ROD */ public static final class_1792 field_49821 = item("breeze_rod");
	/** ARROW */ public static final class_1792 field_8107 = item("arrow");
	/** SPECTRAL_ARROW */ public static final class_1792 field_8236 = item("spectral_arrow");
	/** COMPASS */ public static final class_1792 field_8251 = item("compass");
	/** STRING */ public static final class_1792 field_8276 = item("string");
	/** EXPERIENCE_BOTTLE */ public static final class_1792 field_8287 = item("experience_bottle");
	/** END_CRYSTAL */ public static final class_1792 field_8301 = item("end_crystal");
	/** PAPER */ public static final class_1792 field_8407 = item("paper");
	/** SUGAR */ public static final class_1792 field_8479 = item("sugar");
	/** FEATHER */ public static final class_1792 field_8153 = item("feather");
	/** SLIME_BALL */ public static final class_1792 field_8777 = item("slime_ball");
	/** EMERALD */ public static final class_1792 field_8687 = item("emerald");
	/** ENDER_PEARL */ public static final class_1792 field_8634 = item("ender_pearl", 16);
	/** FIREWORK_ROCKET */ public static final class_1792 field_8639 = item("firework_rocket");
	/** LEAD */ public static final class_1792 field_8719 = item("lead");
	/** FILLED_MAP */ public static final class_1792 field_8204 = item("filled_map");
	/** ARMOR_STAND */ public static final class_1792 field_8694 = item("armor_stand", 16);
	/** TNT_MINECART */ public static final class_1792 field_8069 = item("tnt_minecart", 1);
	/** SPYGLASS */ public static final class_1792 field_27070 = item("spyglass", 1);
	/** GOAT_HORN */ public static final class_1792 field_39057 = item("goat_horn", 1);
	/** TOTEM_OF_UNDYING */ public static final class_1792 field_8288 = item("totem_of_undying", 1);
	/** BUCKET */ public static final class_1792 field_8550 = item("bucket", 16);
	/** WATER_BUCKET */ public static final class_1792 field_8705 = item("water_bucket", 1);
	/** LAVA_BUCKET */ public static final class_1792 field_8187 = item("lava_bucket", 1);
	/** POTION */ public static final class_1792 field_8574 = item("potion", 1);
	/** SPLASH_POTION */ public static final class_1792 field_8436 = item("splash_potion", 1);
	/** FISHING_ROD */ public static final class_1792 field_8378 = tool(new class_1792("fishing_rod"), 64, 0, 0);
	/** BOW */ public static final class_1792 field_8102 = tool(new class_1792("bow"), 384, 0, 0);
	/** CROSSBOW */ public static final class_1792 field_8399 = tool(new class_1764("crossbow"), 465, 0, 0);
	/** TRIDENT */ public static final class_1792 field_8547 = tool(new class_1835("trident"), 250, 9, -2.9);
	/** MACE */ public static final class_1792 field_49814 = tool(new class_1792("mace"), 500, 6, -3.4);
	/** WOODEN_SWORD */ public static final class_1792 field_8091 = tool(new class_1792("wooden_sword"), 59, 4, -2.4);
	/** IRON_SWORD */ public static final class_1792 field_8371 = tool(new class_1792("iron_sword"), 250, 6, -2.4);
	/** DIAMOND_SWORD */ public static final class_1792 field_8802 = tool(new class_1792("diamond_sword"), 1561, 7, -2.4);
	/** SHEARS */ public static final class_1792 field_8868 = tool(new class_1792("shears"), 238, 0, 0);
	/** SHIELD */ public static final class_1792 field_8255 = shield();

	// food
	/** GOLDEN_APPLE */ public static final class_1792 field_8463 = food("golden_apple", 64);
	/** ENCHANTED_GOLDEN_APPLE */ public static final class_1792 field_8367 = food("enchanted_golden_apple", 64);
	/** HONEY_BOTTLE */ public static final class_1792 field_20417 = food("honey_bottle", 16);
	/** CHORUS_FRUIT */ public static final class_1792 field_8233 = food("chorus_fruit", 64);

	// armour worn in the mod's checks
	/** TURTLE_HELMET */ public static final class_1792 field_8090 = armor("turtle_helmet", class_1304.field_6169, 275, 2, 0);
	/** GOLDEN_HELMET */ public static final class_1792 field_8862 = armor("golden_helmet", class_1304.field_6169, 77, 2, 0);
	/** LEATHER_BOOTS */ public static final class_1792 field_8370 = armor("leather_boots", class_1304.field_6166, 65, 1, 0);
	/** (icon; id not checked) */ public static final class_1792 field_8570 = armor("leather_leggings", class_1304.field_6172, 75, 2, 0);
	/** ELYTRA */ public static final class_1792 field_8833 = elytra();

	static {
		// The rest of the tiered weapons, tools and armour, registered by id only.
		String[] tiers = {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"};
		int[] durability = {59, 131, 190, 250, 32, 1561, 2031};
		double[] bonus = {0, 1, 1, 2, 0, 3, 4};
		for (int t = 0; t < tiers.length; t++) {
			double b = bonus[t];
			int d = durability[t];
			if (!class_1792.BY_ID.containsKey(tiers[t] + "_sword")) tool(new class_1792(tiers[t] + "_sword"), d, 4 + b, -2.4);
			tool(new class_1792(tiers[t] + "_axe"), d, new double[] {7, 9, 9, 9, 7, 9, 10}[t], new double[] {-3.2, -3.2, -3.2, -3.1, -3.0, -3.0, -3.0}[t]);
			tool(new class_1792(tiers[t] + "_pickaxe"), d, 2 + b, -2.8);
			tool(new class_1792(tiers[t] + "_shovel"), d, 2.5 + b, -3.0);
			tool(new class_1792(tiers[t] + "_hoe"), d, 1, Math.min(0, -3.0 + b));
			tool(new class_1792(tiers[t] + "_spear"), d, 2 + b, -3.0);
		}
		String[] materials = {"leather", "chainmail", "copper", "iron", "golden", "diamond", "netherite"};
		int[] base = {5, 15, 11, 15, 7, 33, 37};
		// From this table the leather chestplate gets 2 armour, where the game gives it 3.
		int[][] armor = {{1, 2, 3, 1}, {2, 5, 4, 1}, {2, 4, 3, 1}, {2, 6, 5, 2}, {2, 5, 3, 1}, {3, 8, 6, 3}, {3, 8, 6, 3}};
		// Netherite pieces get no knockback resistance modifier here, where the game gives each
		// piece 0.1.
		double[] toughness = {0, 0, 0, 0, 0, 2, 3};
		String[] pieces = {"helmet", "chestplate", "leggings", "boots"};
		class_1304[] slots = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};
		int[] mult = {11, 16, 15, 13};
		for (int m = 0; m < materials.length; m++) {
			for (int p = 0; p < 4; p++) {
				String id = materials[m] + "_" + pieces[p];
				if (!class_1792.BY_ID.containsKey(id)) armor(id, slots[p], base[m] * mult[p], armor[m][p], toughness[m]);
			}
		}
		// Every other block gets its block item.
		for (String id : class_2248.all().keySet()) {
			if (id.endsWith("air") || id.equals("water") || id.equals("lava") || id.equals("moving_piston")) continue;
			// Every remaining block gets an item here, but the game leaves some blocks without
			// one, such as fire and wall torches.
			if (!class_1792.BY_ID.containsKey(id)) new class_1747(id);
		}
		for (String f : new String[] {"cooked_beef", "bread", "golden_carrot"}) food(f, 64);
	}

	private static class_1792 item(String id) { return new class_1792(id); }

	private static class_1792 item(String id, int maxCount) {
		class_1792 item = new class_1792(id);
		item.defaults.put(class_9334.field_50071, maxCount);
		return item;
	}

	/** A block item when the block exists, else a plain item of that id. */
	private static class_1792 block(String id) {
		return class_2248.all().containsKey(id) ? new class_1747(id) : new class_1792(id);
	}

	private static class_1792 block(String id, int maxCount) {
		class_1792 item = block(id);
		item.defaults.put(class_9334.field_50071, maxCount);
		return item;
	}

	private static class_1792 shulker(String id) { return block(id, 1); }

	private static class_1792 food(String id, int maxCount) {
		class_1792 item = item(id, maxCount);
		// The food component is only a true flag here, where the game stores nutrition and
		// saturation values.
		item.defaults.put(class_9334.field_50075, Boolean.TRUE);
		return item;
	}

	/** A damageable, unstackable item; damage/speed give the main-hand attack modifiers when non-zero. */
	private static class_1792 tool(class_1792 item, int durability, double damage, double speed) {
		// Only stack size, durability, damage and attack modifiers are set here, while the game's
		// weapons and armour also carry components such as enchantable and repairable.
		item.defaults.put(class_9334.field_50071, 1);
		item.defaults.put(class_9334.field_50072, durability);
		item.defaults.put(class_9334.field_49629, 0);
		if (damage != 0) {
			item.defaults.put(class_9334.field_49636, class_9285.EMPTY
				.with(class_5134.field_23721, damage - 1, class_1304.field_6173)
				.with(class_5134.field_23723, speed, class_1304.field_6173));
		}
		return item;
	}

	private static class_1792 armor(String id, class_1304 slot, int durability, double armor, double toughness) {
		class_1792 item = tool(new class_1792(id), durability, 0, 0);
		item.defaults.put(class_9334.field_54196, new class_10192(slot));
		class_9285 mods = class_9285.EMPTY.with(class_5134.field_23724, armor, slot);
		if (toughness > 0) mods = mods.with(class_5134.field_23725, toughness, slot);
		item.defaults.put(class_9334.field_49636, mods);
		return item;
	}

	private static class_1792 elytra() {
		class_1792 item = tool(new class_1792("elytra"), 432, 0, 0);
		// No glider component is set here, unlike the game's elytra, which has one.
		item.defaults.put(class_9334.field_54196, new class_10192(class_1304.field_6174));
		return item;
	}

	private static class_1792 shield() {
		class_1792 item = tool(new class_1792("shield"), 336, 0, 0);
		item.defaults.put(class_9334.field_56396, new class_10707(0.25F));
		return item;
	}
}
