// Stand-in for Minecraft 1.21.11 class_9290 (LoreComponent): only the members the mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.List;

public record class_9290(List<class_2561> comp_2400) {
	/** CODEC: a list of texts. */
	static final Codec<class_9290> CODEC = class_2561.CODEC.listOf().xmap(class_9290::new, class_9290::comp_2400);

	public class_9290 {
		// No size cap here, while the game allows at most 256 lines.
		comp_2400 = List.copyOf(comp_2400);
	}
}
