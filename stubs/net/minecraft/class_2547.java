// Stand-in for Minecraft 1.21.11 class_2547 (PacketListener): only the members the mod calls.
package net.minecraft;

public interface class_2547 {

	/** onDisconnected */
	void method_10839(class_9812 info);
}
