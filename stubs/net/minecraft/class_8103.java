// Stand-in for Minecraft 1.21.11 class_8103 (DamageTypeTags): only the members the mod calls.
// The members of each tag (as damage-type ids) are listed here, since no data pack is loaded.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public interface class_8103 {
	class_6862<class_8110> field_42240 = of("damages_helmet");
	class_6862<class_8110> field_42242 = of("bypasses_invulnerability");
	class_6862<class_8110> field_42246 = of("is_fire");
	class_6862<class_8110> field_42249 = of("is_explosion");
	class_6862<class_8110> field_42252 = of("is_freezing");
	class_6862<class_8110> field_42255 = of("no_impact");
	class_6862<class_8110> field_42969 = of("bypasses_cooldown");
	class_6862<class_8110> field_45065 = of("no_knockback");

	Map<class_6862<class_8110>, Set<String>> MEMBERS = Map.of(
		field_42240, Set.of("falling_anvil", "falling_block", "falling_stalactite"),
		field_42242, Set.of("out_of_world", "generic_kill"),
		field_42246, Set.of("in_fire", "on_fire", "lava", "hot_floor", "fireball", "unattributed_fireball"),
		field_42249, Set.of("explosion", "player_explosion", "fireworks", "bad_respawn_point", "wither_skull"),
		field_42252, Set.of("freeze"),
		field_42255, Set.of("drown"),
		field_42969, Set.of(),
		field_45065, Set.of("explosion", "player_explosion", "bad_respawn_point", "starve", "generic_kill", "out_of_world", "fall"));

	private static class_6862<class_8110> of(String id) {
		return class_6862.method_40092(class_8111.REGISTRY, class_2960.method_60656(id));
	}

	/** Whether the damage type with the given id is in the tag. */
	static boolean contains(class_6862<class_8110> tag, String typeId) {
		Set<String> members = MEMBERS.get(tag);
		return members != null && members.contains(typeId);
	}
}
