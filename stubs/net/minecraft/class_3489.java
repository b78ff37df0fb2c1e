// Stand-in for Minecraft 1.21.11 class_3489 (ItemTags): only the members the mod calls.
// Tag contents are the game's item lists for these tags, by item registry path.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class class_3489 {
	private class_3489() {}

	/**
	 * Tag members are fixed item paths here, so contains answers from this map; in the game a
	 * tag's contents come from data packs and can change when they reload.
	 */
	private static final Map<class_6862<class_1792>, Set<String>> MEMBERS = new HashMap<>();

	private static final String[] TIERS = {"wooden", "stone", "copper", "iron", "golden", "diamond", "netherite"};

	/** LOGS */ public static final class_6862<class_1792> field_15539 = tag("logs", logs());
	/** ARROWS */ public static final class_6862<class_1792> field_18317 = tag("arrows", Set.of("arrow", "tipped_arrow", "spectral_arrow"));
	/** SWORDS */ public static final class_6862<class_1792> field_42611 = tag("swords", tiered("sword"));
	/** AXES */ public static final class_6862<class_1792> field_42612 = tag("axes", tiered("axe"));
	/** HOES */ public static final class_6862<class_1792> field_42613 = tag("hoes", tiered("hoe"));
	/** PICKAXES */ public static final class_6862<class_1792> field_42614 = tag("pickaxes", tiered("pickaxe"));
	/** SHOVELS */ public static final class_6862<class_1792> field_42615 = tag("shovels", tiered("shovel"));
	/** SPEARS */ public static final class_6862<class_1792> field_63257 = tag("spears", tiered("spear"));

	private static class_6862<class_1792> tag(String path, Set<String> items) {
		class_6862<class_1792> key = new class_6862<>(class_7924.field_41197, class_2960.method_60656(path));
		MEMBERS.put(key, items);
		return key;
	}

	private static Set<String> tiered(String tool) {
		String[] ids = new String[TIERS.length];
		for (int i = 0; i < TIERS.length; i++) ids[i] = TIERS[i] + "_" + tool;
		return Set.of(ids);
	}

	private static Set<String> logs() {
		String[] woods = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry", "pale_oak"};
		java.util.HashSet<String> out = new java.util.HashSet<>();
		for (String w : woods) { out.add(w + "_log"); out.add(w + "_wood"); out.add("stripped_" + w + "_log"); out.add("stripped_" + w + "_wood"); }
		for (String w : new String[] {"crimson", "warped"}) { out.add(w + "_stem"); out.add(w + "_hyphae"); out.add("stripped_" + w + "_stem"); out.add("stripped_" + w + "_hyphae"); }
		return Set.copyOf(out);
	}

	/** Whether the item is in the tag (what ItemStack.isIn asks). */
	static boolean contains(class_6862<class_1792> tag, class_1792 item) {
		Set<String> ids = MEMBERS.get(tag);
		return ids != null && ids.contains(item.id());
	}
}
