// Stand-in for Minecraft 1.21.11 class_2828 (PlayerMoveC2SPacket) with its nested class_2831
// (LookAndOnGround): where the client says its player looks. Not on an owners line.
package net.minecraft;

/**
 * Keeps only yaw and pitch; both getters ignore the fallback argument that Minecraft returns when
 * no look was sent.
 */
public abstract class class_2828 implements class_2596<class_3244> {
	protected final float yaw, pitch;

	protected class_2828(float yaw, float pitch) {
		this.yaw = yaw;
		this.pitch = pitch;
	}

	/** getYaw */
	public float method_12271(float current) { return yaw; }

	/** getPitch */
	public float method_12270(float current) { return pitch; }

	@Override public void method_11054(class_3244 listener) { listener.method_12063(this); }

	/** LookAndOnGround */
	public static class class_2831 extends class_2828 {
		public class_2831(float yaw, float pitch) { super(yaw, pitch); }
	}
}
