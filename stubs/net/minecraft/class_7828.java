// Stand-in for Minecraft 1.21.11 class_7828 (PlayerRemoveS2CPacket): only the members the mod calls.
package net.minecraft;

import java.util.List;
import java.util.UUID;

/** Takes players off the clients' tab lists. */
public record class_7828(List<UUID> profileIds) implements class_2596<class_2547> {

	/** Client-bound: there is no client here to apply it. */
	@Override public void method_11054(class_2547 listener) { }
}
