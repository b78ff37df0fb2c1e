/*
 * Keeps the avoided blocks in an identity-based set, so membership compares block instances, and
 * MovementHelper and the path search consult it for every cell they test. A new instance starts
 * with seven hazards; removeAvoidedBlock narrows that, and no method adds to it.
 */
package tellarix.fakeplayer.bot.pathing;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import net.minecraft.class_2246;
import net.minecraft.class_2248;

/**
 * What a path may not go through or stand on: a set of avoided blocks, by default the ones
 * that hurt, slow or trap a player.
 */
public final class PathSettings {
    private final Set<class_2248> avoided = Collections.newSetFromMap(new IdentityHashMap<>());

    public PathSettings() {
        avoided.add(class_2246.field_10343); // cobweb
        avoided.add(class_2246.field_10164); // lava
        avoided.add(class_2246.field_10036); // fire
        avoided.add(class_2246.field_10029); // cactus
        avoided.add(class_2246.field_10092); // magma block
        avoided.add(class_2246.field_16999); // sweet berry bush
        avoided.add(class_2246.field_27879); // powder snow
    }

    public boolean isNotAvoided(final class_2248 block) {
        return !avoided.contains(block);
    }

    public void removeAvoidedBlock(final class_2248 block) {
        // Removing a block that is not in the set changes nothing.
        avoided.remove(block);
    }
}
