// Stand-in for Minecraft 1.21.11 class_3225 (ServerPlayerInteractionManager): only the members the
// mod calls, plus the mixin target method_14266 (tryBreakBlock).
package net.minecraft;

public class class_3225 {
	protected final class_3222 field_14008;
	private class_1934 gameMode = class_1934.field_9215;

	public class_3225(class_3222 player) { this.field_14008 = player; }

	public class_1934 method_14257() { return gameMode; }

	/**
	 * Sends no ability or player-list updates to clients, which Minecraft does when the mode
	 * changes.
	 */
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
		// No adventure-mode or operator-block checks and no tool wear, all of which Minecraft
		// applies.
		if (world.method_8320(pos).method_26215()) return false;
		return world.method_8651(pos, gameMode != class_1934.field_9220, field_14008);
	}

	/** Uses the stack in the hand (not aimed at a block). */
	public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
		if (gameMode == class_1934.field_9219 || stack.method_7960() || player.method_7357().method_7904(stack)) return class_1269.field_5811;
		// In creative mode Minecraft restores the count and puts the returned stack in the hand;
		// neither happens here.
		return stack.method_7913(world, player, hand);
	}

	/**
	 * Uses the stack on the aimed block: a block item places its block against the hit face, an end
	 * crystal goes on top of obsidian or bedrock. Fabric's UseBlockCallback runs first, as Fabric API
	 * hooks it here; anything but PASS ends the use.
	 */
	public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
		class_1269 fabric = net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.invoker().interact(player, world, hand, hit);
		if (fabric != class_1269.field_5811) return fabric;
		// The block's own use, like opening a container, is never tried here; Minecraft tries it
		// before the item.
		if (gameMode == class_1934.field_9219 || stack.method_7960() || player.method_7357().method_7904(stack)) return class_1269.field_5811;
		if (stack.method_7909() == class_1802.field_8301) return placeCrystal(world, stack, hit.method_17777());
		if (!(stack.method_7909() instanceof class_1747 block)) return class_1269.field_5811;
		class_2338 pos = world.method_8320(hit.method_17777()).method_26215() ? hit.method_17777() : hit.method_17777().method_10093(hit.method_17780());
		int count = stack.method_7947();
		class_1269 result = block.method_7712(new class_1750(player, hand, stack, pos));
		if (gameMode == class_1934.field_9220) stack.method_7939(count);
		return result;
	}

	/** The end crystal item on a block: a crystal on obsidian or bedrock, with air over it and no entity in the two blocks above. */
	private static class_1269 placeCrystal(class_1937 world, class_1799 stack, class_2338 base) {
		class_2338 up = base.method_10084();
		int x = up.method_10263(), y = up.method_10264(), z = up.method_10260();
		if (!world.method_8320(base).method_27852(class_2246.field_10540) && !world.method_8320(base).method_27852(class_2246.field_9987)
				|| !world.method_8320(up).method_26215() || !world.method_8335(null, new class_238(x, y, z, x + 1, y + 2, z + 1), e -> true).isEmpty()) {
			return class_1269.field_5814;
		}
		// Leaves the crystal's base shown and never starts a dragon fight respawn, both of which
		// Minecraft's item does.
		class_1511 crystal = new class_1511(class_1299.field_6110, world);
		crystal.method_5814(x + 0.5, y, z + 0.5);
		world.method_8649(crystal);
		stack.method_7934(1);
		return class_1269.field_5812;
	}
}
