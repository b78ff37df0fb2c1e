// Stand-in for Minecraft 1.21.11 class_1702 (HungerManager): only the members the mod calls.
// Exhaustion burns saturation, then food; a well-fed player slowly heals.
package net.minecraft;

public class class_1702 {
	private int foodLevel = 20;
	private float saturation = 5.0F;
	private float exhaustion;
	private int healTimer;

	public int method_7586() { return foodLevel; }

	public void method_7583(float exhaustion) { this.exhaustion = Math.min(this.exhaustion + exhaustion, 40.0F); }

	/** One tick: burns exhaustion; at 18 food or more heals a point every 80 ticks (costing exhaustion). */
	public void method_7588(class_3222 player) {
		if (exhaustion > 4.0F) {
			exhaustion -= 4.0F;
			if (saturation > 0.0F) saturation = Math.max(saturation - 1.0F, 0.0F);
			else foodLevel = Math.max(foodLevel - 1, 0);
		}
		// Lacks the game's fast saturation healing at full food and its starvation damage at zero
		// food.
		if (foodLevel >= 18 && player.method_6032() > 0.0F && player.method_6032() < player.method_6063()) {
			if (++healTimer >= 80) {
				player.method_6033(player.method_6032() + 1.0F);
				method_7583(6.0F);
				healTimer = 0;
			}
		} else {
			healTimer = 0;
		}
	}
}
