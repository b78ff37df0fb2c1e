// Stand-in for Minecraft 1.21.11 class_1796 (ItemCooldownManager): only what the stand-ins need.
// Not on an owners line; the return type of class_1657.method_7357. Cooldowns are kept per item
// in wall-clock ticks of 50 ms.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
	private final Map<class_1792, Long> until = new HashMap<>();

	public boolean method_7904(class_1799 stack) {
		// Keyed by item here, where the game keys by the stack's cooldown group.
		Long end = until.get(stack.method_7909());
		return end != null && end > System.currentTimeMillis();
	}

	public void method_62835(class_1799 stack, int ticks) {
		until.put(stack.method_7909(), System.currentTimeMillis() + ticks * 50L);
	}
}
