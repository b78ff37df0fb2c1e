// Stand-in for Minecraft 1.21.11 class_1835 (TridentItem): only the mixin targets method_7836 (use)
// and method_7840 (onStoppedUsing, which calls class_1657.method_5721).
package net.minecraft;

public class class_1835 extends class_1792 {
	public class_1835(String id) { super(id); }

	/** use: start charging, unless it would break or Riptide has no water or rain. */
	@Override
	public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
		class_1799 stack = user.method_5998(hand);
		if (stack.method_63692()) return class_1269.field_5814;
		if (class_1890.method_60123(stack, user) > 0.0F && !user.method_5721()) return class_1269.field_5814;
		user.method_6019(hand);
		return class_1269.field_21466;
	}

	/** onStoppedUsing: a Riptide trident launches its user along the look direction (throwing is left out). */
	@Override
	public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
		// remainingUseTicks is ignored, so even a short charge launches; the game needs at least
		// 10 ticks of charging.
		if (!(user instanceof class_1657 player)) return false;
		float strength = class_1890.method_60123(stack, player);
		if (strength > 0.0F && !player.method_5721()) return false;
		if (strength <= 0.0F) return false;
		class_243 look = player.method_5720();
		player.method_5762(look.field_1352 * strength, look.field_1351 * strength, look.field_1350 * strength);
		stack.method_7974(stack.method_7919() + 1);
		return true;
	}
}
