// Stand-in for Minecraft 1.21.11 class_3738 (ServerTask): only the members the mod calls.
package net.minecraft;

/** Work for the server thread, stamped with the tick it was made for. */
public class class_3738 implements Runnable {
	private final int creationTicks;
	private final Runnable runnable;

	public class_3738(int creationTicks, Runnable runnable) {
		this.creationTicks = creationTicks;
		this.runnable = runnable;
	}

	/** getCreationTicks */
	public int method_16338() { return creationTicks; }

	@Override public void run() { runnable.run(); }
}
