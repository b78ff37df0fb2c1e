// Stand-in for Minecraft 1.21.11 class_2879 (HandSwingC2SPacket): only the members the mod calls.
package net.minecraft;

public class class_2879 implements class_2596<class_3244> {
	private final class_1268 hand;

	public class_2879(class_1268 hand) {
		this.hand = hand;
	}

	/** getHand */
	public class_1268 method_12512() { return hand; }

	@Override public void method_11054(class_3244 listener) { listener.method_12052(this); }
}
