// Stand-in for Minecraft 1.21.11 class_9209 (MapIdComponent): only the members the mod calls.
package net.minecraft;

import com.mojang.serialization.Codec;

public record class_9209(int comp_2315) {
	/** CODEC: the map number. */
	static final Codec<class_9209> CODEC = Codec.INT.xmap(class_9209::new, class_9209::comp_2315);
}
