// Stand-in for Minecraft 1.21.11 class_2985 (PlayerAdvancementTracker): only what the stand-ins need.
// Not on an owners line; the return type of class_3222.method_14236. No advancements are loaded,
// so this only records whether its criteria listen.
package net.minecraft;

public class class_2985 {
	private boolean listening = true;

	/** Stops listening for triggers. */
	public void method_12881() { listening = false; }

	/** Listens again, for the server's advancements. */
	public void method_12886(Object advancementLoader) { listening = true; }
}
