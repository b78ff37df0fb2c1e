// Stand-in for Minecraft 1.21.11 class_1132 (IntegratedServer): only the members the mod calls.
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/** The server a client runs in its own process. */
public class class_1132 extends MinecraftServer {

	public class_1132(Path runDirectory) {
		super(runDirectory);
	}

	/** isDedicated */
	@Override public boolean method_3816() { return false; }
}
