package tellarix.compat;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1706;
import net.minecraft.class_1713;
import net.minecraft.class_3914;

/**
 * Anvil menu whose clicks can be intercepted before the vanilla handling.
 */
public abstract class VexAnvilMenu extends class_1706 {
    protected VexAnvilMenu(int containerId, class_1661 inv, class_3914 access) {
        super(containerId, inv, access);
    }

    /**
     * Final, so subclasses can only react through interceptClick. The button number is not passed
     * to it.
     */
    @Override
    public final void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        // Only the two plain click types count as plain.
        boolean plain = type == class_1713.field_7790 || type == class_1713.field_7794;
        // Returning true skips the anvil's vanilla click handling entirely.
        if (interceptClick(slotId, plain, player)) return;
        super.method_7593(slotId, button, type, player);
    }

    /** Return true = swallow the click (super is skipped). */
    protected abstract boolean interceptClick(int slotId, boolean plain, class_1657 player);
}
