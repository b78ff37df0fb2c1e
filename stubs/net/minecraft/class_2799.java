// Stand-in for Minecraft 1.21.11 class_2799 (ClientStatusC2SPacket) and class_2799$class_2800
// (its Mode): only the members the mod calls.
package net.minecraft;

public class class_2799 implements class_2596<class_3244> {
	private final class_2800 mode;

	public class_2799(class_2800 mode) {
		this.mode = mode;
	}

	/** getMode */
	public class_2800 method_12119() { return mode; }

	@Override public void method_11054(class_3244 listener) { listener.method_12068(this); }

	public enum class_2800 {
		field_12774, // PERFORM_RESPAWN
		field_12775  // REQUEST_STATS
	}
}
