// Stand-in for Minecraft 1.21.11 class_11372 (WriteView, saved-data output): only the members the mod calls.
package net.minecraft;

public interface class_11372 {
	void method_71465(String key, int value);
}
