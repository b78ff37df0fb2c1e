// Stand-in for Minecraft 1.21.11 class_1304 (EquipmentSlot) and class_1304$class_1305 (its Type):
// only the members the mod calls.
package net.minecraft;

public enum class_1304 {
	field_6173(class_1305.field_6177, 0), field_6171(class_1305.field_6177, 1),
	field_6166(class_1305.field_6178, 0), field_6172(class_1305.field_6178, 1),
	field_6174(class_1305.field_6178, 2), field_6169(class_1305.field_6178, 3);

	private final class_1305 type;
	private final int entityId;

	class_1304(class_1305 type, int entityId) {
		this.type = type;
		this.entityId = entityId;
	}

	/** The slot's type (hand, armor...). */
	public class_1305 method_5925() { return type; }

	/** Index within its type (armor: feet 0 .. head 3). */
	public int method_5927() { return entityId; }

	/** The slot's name in data ("mainhand", "head"...). */
	String id() { return new String[] {"mainhand", "offhand", "feet", "legs", "chest", "head"}[ordinal()]; }

	static class_1304 byId(String id) {
		for (class_1304 s : values()) if (s.id().equals(id)) return s;
		throw new IllegalArgumentException("Unknown slot: " + id);
	}

	public enum class_1305 {
		field_6177, field_6178
	}
}
