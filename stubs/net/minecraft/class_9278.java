// Stand-in for Minecraft 1.21.11 class_9278 (ChargedProjectilesComponent): only the members the mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;

public final class class_9278 {
	/** CODEC: the loaded projectiles, a list of stacks. */
	static final Codec<class_9278> CODEC = Codec.of((ops, c) -> class_1799.field_24671.listOf().write(ops, c.projectiles),
			(ops, json) -> new class_9278(List.copyOf(class_1799.field_24671.listOf().read(ops, json))));

	/** DEFAULT: no projectiles loaded. */
	public static final class_9278 field_49298 = new class_9278(List.of());

	private final List<class_1799> projectiles;

	private class_9278(List<class_1799> projectiles) { this.projectiles = projectiles; }

	@Override public boolean equals(Object o) { return o instanceof class_9278 c && class_1799.stacksEqual(c.projectiles, projectiles); }
	@Override public int hashCode() { return projectiles.size(); }

	/** True when nothing is loaded (the game's isEmpty). */
	boolean empty() { return projectiles.isEmpty(); }
}
