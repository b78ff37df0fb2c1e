// Stand-in for Minecraft 1.21.11 class_11368 (ReadView, saved-data input): only the members the mod calls.
package net.minecraft;

public interface class_11368 {
	int method_71424(String key, int fallback);
}
