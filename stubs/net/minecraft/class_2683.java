// Stand-in for Minecraft 1.21.11 class_2683 (MapUpdateS2CPacket): only the members the mod calls.
package net.minecraft;

import java.util.Collection;
import java.util.Optional;

/** Sends a map's pixels (a rectangle patch) to a client. */
public record class_2683(class_9209 mapId, byte scale, boolean locked, Optional<? extends Collection<?>> decorations,
		Optional<class_22.class_5637> updateData) implements class_2596<class_2547> {

	/** Client-bound: there is no client here to apply it. */
	@Override public void method_11054(class_2547 listener) { }
}
