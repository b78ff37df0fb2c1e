// Stand-in for Minecraft 1.21.11 class_1750 (ItemPlacementContext): only the members the mod calls.
package net.minecraft;

public class class_1750 {
	private final class_1657 player;
	private final class_1268 hand;
	private final class_1799 stack;
	private final class_2338 pos;

	public class_1750(class_1657 player, class_1268 hand, class_1799 stack, class_2338 pos) {
		this.player = player;
		this.hand = hand;
		this.stack = stack;
		this.pos = pos;
	}

	/** getPlayer */
	public class_1657 method_8036() { return player; }

	/** getStack */
	public class_1799 method_8041() { return stack; }

	/** getBlockPos: where the block goes. */
	public class_2338 method_8037() { return pos; }
}
