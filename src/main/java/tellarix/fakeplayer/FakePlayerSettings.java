/*
 * Holds one static predicate on an entity that combines three player flags; any entity that is not
 * a class_1657 gives false.
 */
package tellarix.fakeplayer;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

/** Fake-player rules that read the state of an entity. */
public final class FakePlayerSettings {
    private FakePlayerSettings() {}

    /**
     * True for a player in creative mode who is flying with no-clip on, i.e. passing through
     * blocks; such a player must not be carried off by portals it drifts through.
     */
    public static boolean isCreativeNoClipFlying(final class_1297 entity) {
        // The checks short-circuit from left to right, so each flag is read only once the earlier
        // ones hold.
        return entity instanceof class_1657 player && player.field_5960
                && player.method_68878() && player.method_31549().field_7479;
    }
}
