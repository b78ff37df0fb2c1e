// Stand-in for Minecraft 1.21.11 class_1299 (EntityType): only the members the mod calls.
package net.minecraft;

public final class class_1299<T extends class_1297> {
	public static final class_1299<class_3222> field_6097 = new class_1299<>("player", 0.6F, 1.8F);
	public static final class_1299<class_1542> field_6052 = new class_1299<>("item", 0.25F, 0.25F);
	public static final class_1299<class_1538> field_6112 = new class_1299<>("lightning_bolt", 0.0F, 0.0F);
	public static final class_1299<class_1533> field_6043 = new class_1299<>("item_frame", 0.5F, 0.5F);
	public static final class_1299<class_1511> field_6110 = new class_1299<>("end_crystal", 2.0F, 2.0F);
	public static final class_1299<class_10691> field_6045 = new class_1299<>("splash_potion", 0.25F, 0.25F);
	/**
	 * Unlike the game, where each is a public constant with its own projectile entity class, both
	 * of these are package-private here and share one type parameter.
	 */
	static final class_1299<class_3857> ENDER_PEARL = new class_1299<>("ender_pearl", 0.25F, 0.25F), WIND_CHARGE = new class_1299<>("wind_charge", 0.3125F, 0.3125F);

	private final String id;
	private final float width, height;

	private class_1299(String id, float width, float height) {
		this.id = id;
		this.width = width;
		this.height = height;
	}

	public float method_17685() { return width; }
	public float method_17686() { return height; }
	public class_2561 method_5897() { return class_2561.method_43469("entity.minecraft." + id); }
	public boolean method_20210(class_6862<class_1299<?>> tag) { return class_3483.contains(tag, id); }
	@Override public String toString() { return id; }
}
