// Stand-in for Minecraft 1.21.11 class_10691 (SplashPotionEntity): only the members the mod calls,
// plus its mixin target method_67148 (the splash).
package net.minecraft;

public class class_10691 extends class_1686 {
	public class_10691(class_1299<? extends class_10691> type, class_1937 world) { super(type, world); }

	/** Thrown by the owner: starts at its eyes, flying along its look at 0.5 blocks a tick. */
	public class_10691(class_1937 world, class_1309 owner, class_1799 stack) { super(class_1299.field_6045, world, owner, stack, 0.5); }

	/** Applies the potion's effects to the living entities within 4 blocks of the hit. */
	@Override
	protected void method_67148(class_3218 world, class_1799 stack, class_239 hit) {
		class_1844 contents = stack.method_58694(class_9334.field_49651);
		if (contents == null) return;
		class_243 c = hit.method_17784();
		for (class_1309 e : world.method_8390(class_1309.class, method_5829().method_1014(4.0), e -> e.method_5707(c) < 16.0)) {
			// Every effect lands at full strength here, whereas the game scales effects down with
			// distance from the hit.
			for (class_1293 effect : contents.method_57397()) e.method_6092(effect);
		}
	}
}
