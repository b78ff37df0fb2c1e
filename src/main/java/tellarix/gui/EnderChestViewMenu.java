package tellarix.gui;

import java.util.UUID;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.VexMenuBase;
import tellarix.i18n.VexText;

/**
 * Realtime view of a player's Ender Chest rendered as a 3x9 chest GUI.
 * The target is looked up by UUID on each validity check, and {@code stillValid} returns
 * {@code false} once the target disappears or its ender chest is no longer the one shown.
 *
 * <p>Editable: viewers can drop items in, pick items out, and move slots around. The layout
 * (top block 3 rows + viewer 4-row inventory) follows the usual chest pattern.
 */
public class EnderChestViewMenu extends VexMenuBase {

    /** Title for the menu showing the ender chest of {@code targetName}. */
    public static class_2561 title(String targetName) {
        return VexText.literal("Ender chest: " + targetName);
    }

    private static final int ROWS = 3;

    private final UUID targetId;
    private final String targetName;
    private final MinecraftServer server;
    private final class_1263 ender;

    public EnderChestViewMenu(int containerId, class_1661 viewerInventory, class_3222 target) {
        super(class_3917.field_17326, containerId, viewerInventory);
        BukkitCompat.setMenuPlayer(this, viewerInventory);
        this.targetId = target.method_5667();
        this.targetName = target.method_7334().name();
        this.server = target.method_51469().method_8503();
        // The container reference is kept so stillValid can compare it by identity with the
        // target's current one.
        this.ender = target.method_7274();

        // Slot order fixes the index ranges used by the shift-click handler: chest 0-26, viewer
        // main 27-53, hotbar 54-62.
        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new class_1735(ender, col + row * 9, 8 + col * 18, 18 + row * 18));
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new class_1735(viewerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            this.method_7621(new class_1735(viewerInventory, col, 8 + col * 18, 142));
    }

    public String targetName() {
        return targetName;
    }

    public boolean method_7597(class_1657 player) {
        // server is read from the target's world at construction. This guard returns false instead
        // of throwing if it was absent.
        if (server == null)
            return false;
        class_3222 t = server.method_3760().method_14602(targetId);
        // This is an identity check, so a different container instance closes the menu even when
        // its contents match.
        return t != null && !t.method_31481() && t.method_7274() == ender;
    }

    /**
     * Shift-click moves chest items into the viewer's slots (27-62) and viewer items into the
     * chest (0-26). It returns the pre-move copy, or empty when nothing could be merged.
     */
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = this.field_7761.get(index);
        if (slot == null || !slot.method_7681())
            return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 copy = stack.method_7972();
        // 3 * 9 = 27, the first index past the chest slots.
        int chestEnd = ROWS * 9;
        if (index < chestEnd) {
            if (!this.method_7616(stack, chestEnd, this.field_7761.size(), true))
                return class_1799.field_8037;
        } else {
            if (!this.method_7616(stack, 0, chestEnd, false))
                return class_1799.field_8037;
        }
        if (stack.method_7960())
            slot.method_7673(class_1799.field_8037);
        else
            slot.method_7668();
        return copy;
    }
}
