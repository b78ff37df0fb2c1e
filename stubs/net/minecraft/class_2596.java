// Stand-in for Minecraft 1.21.11 class_2596 (Packet): only the members the mod calls.
package net.minecraft;

public interface class_2596<T extends class_2547> {

	/** apply: hands this packet to the listener's handler for it. */
	void method_11054(T listener);
}
