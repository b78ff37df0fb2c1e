// Stand-in for Minecraft 1.21.11 class_3483 (EntityTypeTags): only the members the mod calls.
// The members of each tag (as entity-type ids) are listed here, since no data pack is loaded.
package net.minecraft;

import java.util.Map;
import java.util.Set;

public interface class_3483 {
	class_6862<class_1299<?>> field_29826 = class_6862.method_40092(class_5321.method_29180(class_2960.method_60656("entity_type")),
		class_2960.method_60656("freeze_hurts_extra_types"));

	Map<class_6862<class_1299<?>>, Set<String>> MEMBERS = Map.of(field_29826, Set.of("strider", "blaze", "magma_cube"));

	/** Whether the entity type with the given id is in the tag. */
	static boolean contains(class_6862<class_1299<?>> tag, String typeId) {
		Set<String> members = MEMBERS.get(tag);
		return members != null && members.contains(typeId);
	}
}
