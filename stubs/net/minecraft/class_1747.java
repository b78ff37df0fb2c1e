// Stand-in for Minecraft 1.21.11 class_1747 (BlockItem): only the members the mod calls, plus the
// mixin target method_7712 (place).
package net.minecraft;

public class class_1747 extends class_1792 {
	public class_1747(String id) { super(id); }

	/** getBlock: the block of the same id. */
	public class_2248 method_7711() { return class_2248.all().get(id()); }

	/** place: sets the block's default state at the context's position and uses up one item. */
	public class_1269 method_7712(class_1750 context) {
		class_2248 b = method_7711();
		class_1657 player = context.method_8036();
		if (b == null || player == null) return class_1269.field_5814;
		class_1937 world = player.method_73183();
		if (!world.method_8320(context.method_8037()).method_26215()) return class_1269.field_5814;
		world.method_8652(context.method_8037(), b.method_9564(), 3);
		// An item is spent even in creative, where the game spends none.
		context.method_8041().method_7934(1);
		return class_1269.field_5812;
	}
}
