// Stand-in for Minecraft 1.21.11 class_4844 (Uuids): only the members the mod calls.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class class_4844 {
	private class_4844() {
	}

	/** getOfflinePlayerUuid: the UUID an offline-mode server gives a name. */
	public static UUID method_43344(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
}
