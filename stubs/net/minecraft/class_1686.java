// Stand-in for Minecraft 1.21.11 class_1686 (AbstractPotionEntity): only the members the mod calls.
package net.minecraft;

public abstract class class_1686 extends class_3857 {
	protected class_1686(class_1299<? extends class_1686> type, class_1937 world) { super(type, world); }
	protected class_1686(class_1299<? extends class_1686> type, class_1937 world, class_1309 owner, class_1799 stack, double speed) { super(type, world, owner, stack, speed); }

	/** On impact the potion's contents are applied around the hit. */
	@Override
	protected void method_7488(class_239 hit) {
		// Sends no splash world event and discards even off the server, unlike the game.
		if (method_73183() instanceof class_3218 world) method_67148(world, method_7495(), hit);
		method_31472();
	}

	protected abstract void method_67148(class_3218 world, class_1799 stack, class_239 hit);
}
