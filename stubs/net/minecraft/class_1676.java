// Stand-in for Minecraft 1.21.11 class_1676 (ProjectileEntity): only the members the mod calls.
package net.minecraft;

import it.unimi.dsi.fastutil.doubles.DoubleDoubleImmutablePair;

public abstract class class_1676 extends class_1297 {
	private class_1297 owner;

	protected class_1676(class_1299<? extends class_1676> type, class_1937 world) { super(type, world); }

	public class_1297 method_24921() { return owner; }
	public void method_7432(class_1297 owner) { this.owner = owner; }

	/** The horizontal knockback direction of a hit on the target: the projectile's own motion. */
	public DoubleDoubleImmutablePair method_59959(class_1309 target, class_1282 source) {
		class_243 v = method_18798();
		return DoubleDoubleImmutablePair.of(v.field_1352, v.field_1350);
	}

	/**
	 * Flies by its velocity under gravity; landing on a block or touching a living entity (not its
	 * owner) ends the flight, with a hit at the projectile's position.
	 */
	@Override
	public void method_5773() {
		class_243 v = method_18798();
		method_18800(v.field_1352 * 0.99, v.field_1351 - gravity(), v.field_1350 * 0.99);
		super.method_5773();
		if (method_31481()) return;
		// Hits are found by overlap after the move rather than by a raycast along the path, and
		// every hit, even on an entity, is reported as an upward block hit.
		boolean hit = method_24828() || field_5976
			|| !method_73183().method_8335(this, method_5829(), e -> e instanceof class_1309 && e != owner && e.method_5805()).isEmpty();
		if (hit) method_7488(new class_3965(method_73189(), class_2350.field_11036, method_24515(), false));
	}

	protected void method_7488(class_239 hit) { method_31472(); }

	/** Speed lost to gravity each tick. */
	protected double gravity() { return 0.05; }
}
