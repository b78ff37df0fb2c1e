// Stand-in for Minecraft 1.21.11 class_8111 (DamageTypes): only the members the mod calls.
package net.minecraft;

public interface class_8111 {
	class_5321<class_2378<class_8110>> REGISTRY = class_5321.method_29180(class_2960.method_60656("damage_type"));

	class_5321<class_8110> field_42347 = of("generic_kill");
	class_5321<class_8110> field_42334 = of("explosion");
	class_5321<class_8110> field_52432 = of("ender_pearl");
	class_5321<class_8110> field_42336 = of("fall");
	class_5321<class_8110> field_42320 = of("player_attack");

	private static class_5321<class_8110> of(String id) {
		return class_5321.method_29179(REGISTRY, class_2960.method_60656(id));
	}
}
