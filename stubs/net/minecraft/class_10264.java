// Stand-in for Minecraft 1.21.11 class_10264 (EntityPositionSyncS2CPacket): only the members the mod calls.
package net.minecraft;

public record class_10264(int comp_3228, class_243 comp_3229, class_243 comp_3230, float comp_3231, float comp_3232, boolean comp_3233)
		implements class_2596<class_2547> {
	/** Handled by the client; there is none here. */
	@Override public void method_11054(class_2547 listener) { }

	public static class_10264 method_64558(class_1297 entity) {
		return new class_10264(entity.method_5628(), entity.method_73189(), entity.method_18798(), entity.method_36454(),
			entity.method_36455(), entity.method_24828());
	}
}
