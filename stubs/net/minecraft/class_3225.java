// Stand-in for Minecraft 1.21.11 class_3225 (ServerPlayerInteractionManager): only the members the
// mod calls, plus the mixin target method_14266 (tryBreakBlock).
package net.minecraft;

public class class_3225 {
	protected final class_3222 field_14008;
	private class_1934 gameMode = class_1934.field_9215;

	public class_3225(class_3222 player) { this.field_14008 = player; }

	public class_1934 method_14257() { return gameMode; }

	public boolean method_30118(class_1934 mode) {
		if (mode == gameMode) return false;
		this.gameMode = mode;
		class_1656 abilities = field_14008.method_31549();
		abilities.field_7477 = mode == class_1934.field_9220;
		abilities.field_7480 = mode == class_1934.field_9220 || mode == class_1934.field_9219;
		abilities.field_7478 = abilities.field_7480;
		abilities.field_7479 = mode == class_1934.field_9219 || (abilities.field_7479 && abilities.field_7478);
		return true;
	}

	/** Breaks the block (air afterwards); false when there is nothing to break. */
	public boolean method_14266(class_2338 pos) {
		class_3218 world = field_14008.method_51469();
		if (world.method_8320(pos).method_26215()) return false;
		return world.method_8651(pos, gameMode != class_1934.field_9220, field_14008);
	}

	/** Uses the stack in the hand (not aimed at a block). */
	public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
		if (gameMode == class_1934.field_9219 || stack.method_7960() || player.method_7357().method_7904(stack)) return class_1269.field_5811;
		return stack.method_7913(world, player, hand);
	}

	/** Uses the stack on the aimed block: a block item places its block against the hit face. */
	public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
		if (gameMode == class_1934.field_9219 || stack.method_7960() || player.method_7357().method_7904(stack)) return class_1269.field_5811;
		if (!(stack.method_7909() instanceof class_1747 block)) return class_1269.field_5811;
		class_2338 pos = world.method_8320(hit.method_17777()).method_26215() ? hit.method_17777() : hit.method_17777().method_10093(hit.method_17780());
		int count = stack.method_7947();
		class_1269 result = block.method_7712(new class_1750(player, hand, stack, pos));
		if (gameMode == class_1934.field_9220) stack.method_7939(count);
		return result;
	}
}
