// Stand-in for Minecraft 1.21.11 class_2726 (EntitySetHeadYawS2CPacket): only the members the mod calls.
package net.minecraft;

/** Tells clients an entity's head yaw, packed in a byte (degrees * 256 / 360). */
public class class_2726 implements class_2596<class_2547> {
	private final int entityId;
	private final byte headYaw;

	public class_2726(class_1297 entity, byte headYaw) {
		this.entityId = entity.method_5628();
		this.headYaw = headYaw;
	}

	public int entityId() { return entityId; }

	public byte headYaw() { return headYaw; }

	/** Client-bound: there is no client here to apply it. */
	@Override public void method_11054(class_2547 listener) { }
}
