// Stand-in for Minecraft 1.21.11 class_8791 (SyncedClientOptions): only the members the mod calls.
package net.minecraft;

/** The client settings a player's client reports (language, view distance). */
public record class_8791(String comp_1951, int viewDistance) {

	/** createDefault */
	public static class_8791 method_53821() {
		return new class_8791("en_us", 2);
	}
}
