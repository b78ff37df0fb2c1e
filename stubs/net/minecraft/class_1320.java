// Stand-in for Minecraft 1.21.11 class_1320 (EntityAttribute): only the members the mod calls.
package net.minecraft;

public class class_1320 {
	private final String id;
	private final double fallback;
	private final double min, max;

	public class_1320(String id, double fallback, double min, double max) {
		this.id = id;
		this.fallback = fallback;
		this.min = min;
		this.max = max;
	}

	public double method_6194() { return fallback; }
	/**
	 * Every attribute here clamps to its range, unlike the game, where the base attribute's clamp
	 * returns the value unchanged and only the clamped kind clamps.
	 */
	public double method_6165(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }
	@Override public String toString() { return id; }
}
