// Stand-in for Minecraft 1.21.11 class_2703 (PlayerListS2CPacket): only the members the mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mojang.authlib.GameProfile;

/** Adds players (profile with skin, display name) to the clients' tab lists. */
public class class_2703 implements class_2596<class_2547> {
	/**
	 * Only each player's profile is kept; Minecraft's entries also carry latency, game mode,
	 * listing and display name.
	 */
	private final List<GameProfile> entries = new ArrayList<>();

	private class_2703(Collection<class_3222> players) {
		for (class_3222 p : players) entries.add(p.method_7334());
	}

	/** entryFromPlayer */
	public static class_2703 method_43886(Collection<class_3222> players) {
		return new class_2703(players);
	}

	public List<GameProfile> entries() { return entries; }

	/** Client-bound: there is no client here to apply it. */
	@Override public void method_11054(class_2547 listener) { }
}
