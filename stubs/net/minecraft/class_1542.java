// Stand-in for Minecraft 1.21.11 class_1542 (ItemEntity): only the members the mod calls.
// Falls, slides to a stop, is picked up by a player touching it once the pickup delay is over.
package net.minecraft;

public class class_1542 extends class_1297 {
	private class_1799 stack = class_1799.field_8037;
	private int pickupDelay;

	public class_1542(class_1299<? extends class_1542> type, class_1937 world) { super(type, world); }

	public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
		super(class_1299.field_6052, world);
		method_5814(x, y, z);
		this.stack = stack;
	}

	public class_1799 method_6983() { return stack; }
	public void method_6982(int delay) { this.pickupDelay = delay; }
	public boolean method_6977() { return pickupDelay > 0; }

	@Override
	public void method_5773() {
		if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
		class_243 v = method_18798();
		method_18800(v.field_1352 * 0.98, v.field_1351 - 0.04, v.field_1350 * 0.98);
		super.method_5773();
		// Halves horizontal speed and stops vertical motion on the ground, where Minecraft uses
		// the block's slipperiness and a small bounce.
		if (method_24828()) method_18800(method_18798().field_1352 * 0.5, 0.0, method_18798().field_1350 * 0.5);
		// No stack merging or owner check here, unlike Minecraft.
		if (pickupDelay == 0 && !stack.method_7960()) {
			for (class_1657 p : method_73183().method_8390(class_1657.class, method_5829().method_1009(1.0, 0.5, 1.0),
					p -> p.method_5805() && !p.method_7325())) {
				p.method_31548().method_7394(stack);
				if (stack.method_7960()) break;
			}
		}
		if (field_6012 >= 6000 || stack.method_7960()) method_31472();
	}
}
