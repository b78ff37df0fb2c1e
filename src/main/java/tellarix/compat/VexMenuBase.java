package tellarix.compat;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_3917;

/**
 * Base menu that keeps the viewing player's inventory.
 */
public abstract class VexMenuBase extends class_1703 {
    /**
     * The viewing player's inventory, fixed at construction.
     */
    protected final class_1661 viewer;

    protected VexMenuBase(class_3917<?> type, int containerId, class_1661 viewer) {
        super(type, containerId);
        this.viewer = viewer;
    }
}
