// Stand-in for Minecraft 1.21.11 class_3321 (UserCache, the name-to-UUID cache): only the members
// the mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

/**
 * Remembers the profiles of players who joined. There is no account service here, so a name
 * nobody has joined with has no UUID.
 */
public class class_3321 {
	private final Map<String, GameProfile> byName = new ConcurrentHashMap<>();
	private final Map<UUID, GameProfile> byId = new ConcurrentHashMap<>();
	private volatile boolean online;

	/** setOnlineMode: whether unknown names would be asked of the account service. */
	public void method_72367(boolean online) {
		this.online = online;
	}

	/** add */
	public void method_14508(GameProfile profile) {
		// The game's user cache also saves its entries to a file; this stub keeps them only in
		// memory.
		byName.put(profile.name().toLowerCase(Locale.ROOT), profile);
		byId.put(profile.id(), profile);
	}

	public GameProfile profile(UUID id) {
		return byId.get(id);
	}

	/** The UUID for a name: the cached one, or null when the name is unknown. */
	public static UUID method_14546(MinecraftServer server, String name) {
		GameProfile p = server.method_73550().comp_4407().byName.get(name.toLowerCase(Locale.ROOT));
		return p == null ? null : p.id();
	}
}
