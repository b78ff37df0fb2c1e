package tellarix.compat;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1713;
import net.minecraft.class_3917;

import tellarix.i18n.VexLang;

/**
 * Menu that hands every click to {@link #vexClicked}; vanilla handling only runs
 * through {@link #vanillaClick}.
 */
public abstract class VexMenu extends VexMenuBase {
    /**
     * The click type of the click in progress, or null outside method_7593.
     */
    private class_1713 current;

    protected VexMenu(class_3917<?> type, int containerId, class_1661 viewer) {
        super(type, containerId, viewer);
    }

    @Override
    public final void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        // Set before the handler runs so isPlainClick and vanillaClick can read it. The finally
        // block clears it even if the handler throws.
        current = type;
        try {
            // Quick means only field_7794, while isPlainClick also accepts field_7790.
            boolean quick = type == class_1713.field_7794;
            // Run the click handler in the player's language context.
            VexLang.run(player, () -> vexClicked(slotId, button, quick, player));
        } finally {
            current = null;
        }
    }

    protected abstract void vexClicked(int slotId, int button, boolean quick, class_1657 player);

    /** True when the click being handled is one of the two plain click types. */
    protected final boolean isPlainClick() {
        return current == class_1713.field_7790 || current == class_1713.field_7794;
    }

    /**
     * Uses the click type of the click in progress. Called outside a click, it passes null.
     */
    protected final void vanillaClick(int slotId, int button, class_1657 player) {
        super.method_7593(slotId, button, current, player);
    }
}
