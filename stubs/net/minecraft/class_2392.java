// Stand-in for Minecraft 1.21.11 class_2392 (ItemStackParticleEffect): only the members the mod calls.
package net.minecraft;

public class class_2392 implements class_2394 {
	private final class_2396<class_2392> type;
	private final class_1799 stack;

	public class_2392(class_2396<class_2392> type, class_1799 stack) {
		this.type = type;
		// An empty stack is accepted here; the game's constructor throws IllegalArgumentException
		// for one.
		this.stack = stack.method_7972();
	}

	/** getType */
	@Override
	public class_2396<class_2392> method_10295() { return type; }

}
