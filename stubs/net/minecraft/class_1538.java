// Stand-in for Minecraft 1.21.11 class_1538 (LightningEntity): only the members the mod calls.
package net.minecraft;

public class class_1538 extends class_1297 {
	public class_1538(class_1299<? extends class_1538> type, class_1937 world) { super(type, world); }

	/** Goes away after a few ticks. */
	@Override
	public void method_5773() {
		// No fire or strikes, unlike Minecraft.
		super.method_5773();
		if (field_6012 > 8) method_31472();
	}
}
