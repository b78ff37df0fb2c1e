// Stand-in for Minecraft 1.21.11 class_1890 (EnchantmentHelper): only the members the mod calls.
package net.minecraft;

public final class class_1890 {
	private class_1890() {}

	/** getTridentSpinAttackStrength: Riptide gives 1.5 at level I and 0.75 more per level; 0 without it. */
	public static float method_60123(class_1799 stack, class_1309 user) {
		class_9304 enchantments = stack.method_58694(class_9334.field_49633);
		if (enchantments == null) return 0.0F;
		for (class_6880<class_1887> e : enchantments.method_57534()) {
			// Matched by id path only, where the game reads each enchantment's spin-attack effect.
			boolean riptide = e.method_40230().map(k -> k.method_29177().method_12832().equals("riptide")).orElse(false);
			int level = enchantments.method_57536(e);
			if (riptide && level > 0) return 1.5F + 0.75F * (level - 1);
		}
		return 0.0F;
	}
}
