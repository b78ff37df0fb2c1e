// Stand-in for Minecraft 1.21.11 class_1282 (DamageSource): only the members the mod calls.
package net.minecraft;

public class class_1282 {
	private final class_5321<class_8110> key;
	private final class_8110 type;
	private final class_1297 source;
	private final class_1297 attacker;
	private final class_243 position;

	public class_1282(class_5321<class_8110> key, class_8110 type, class_1297 source, class_1297 attacker, class_243 position) {
		this.key = key;
		this.type = type;
		this.source = source;
		this.attacker = attacker;
		this.position = position;
	}

	/** The entity that caused the damage (the shooter of an arrow). */
	public class_1297 method_5529() { return attacker; }
	/** The entity that dealt the damage directly (the arrow). */
	public class_1297 method_5526() { return source; }
	/** Where the damage came from: the given position, else the direct entity's. */
	public class_243 method_5510() { return position != null ? position : source != null ? source.method_73189() : null; }
	public String method_5525() { return type.comp_1242(); }
	public boolean method_5514() { return type.comp_1243(); }
	public boolean method_49708(class_5321<class_8110> key) { return this.key == key; }
	public boolean method_48789(class_6862<class_8110> tag) { return class_8103.contains(tag, key.method_29177().method_12832()); }

	/** The death message: by the attacker (or direct entity), else by the last one who hurt the killed. */
	public class_2561 method_5506(class_1309 killed) {
		String base = "death.attack." + type.comp_1242();
		class_1297 by = attacker != null ? attacker : source;
		// No ".item" variant here; the game uses death.attack.<id>.item with the weapon when the
		// attacker's main-hand stack has a custom name.
		if (by != null) return class_2561.method_43469(base, killed.method_5476(), by.method_5476());
		class_1309 adversary = killed.method_6065();
		return adversary != null ? class_2561.method_43469(base + ".player", killed.method_5476(), adversary.method_5476())
			: class_2561.method_43469(base, killed.method_5476());
	}
}
