package tellarix.gui;

import java.util.UUID;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.compat.VexMenu;
import tellarix.util.EquipmentSync;

/**
 * Realtime view of a player's inventory rendered as a 6x9 chest GUI in the dashboard's style.
 *
 * <p>The 36 inventory slots are backed directly by the target's own inventory, so items can
 * be added and taken out live — vanilla slot click logic moves the real stacks and the change is
 * visible on the player immediately and for every viewer of this menu. Armor and the offhand are
 * editable as well. A few non-slot cells carry labels and a divider so the layout is easy to parse.
 *
 * <p>The target is looked up by UUID whenever it is needed, clicks fall back to
 * {@link tellarix.compat.VexMenu#vanillaClick} for default Minecraft slot behaviour (drop, swap, merge),
 * and shift-click moves items between the viewer's inventory and the target's. Decor cells use
 * {@link KitListMenu.LockedSlot} so they stay decorative.
 */
public class InventoryViewMenu extends VexMenu {

    private static final int ROWS = 6;

    // ─── GUI slot map ─────────────────────────────────────────────────────────────────────────────
    private static final int GUI_LABEL    = 36;
    private static final int GUI_HELMET   = 37;
    private static final int GUI_CHEST    = 38;
    private static final int GUI_LEGS     = 39;
    private static final int GUI_BOOTS    = 40;
    private static final int GUI_SEP      = 41;
    private static final int GUI_OFFHAND  = 42;
    // GUI 43-53 are filler.

    private static boolean isDecor(int guiSlot) {
        // This covers exactly the cells invIndex maps to -1 (36, 41, 43-53). Keep the two in step.
        return guiSlot == GUI_LABEL || guiSlot == GUI_SEP
                || guiSlot == 43 || guiSlot == 44
                || (guiSlot >= 45 && guiSlot < 54);
    }

    /**
     * Maps a GUI cell to a target inventory index, or -1 for decor. GUI 0-26 map to main 9-35 and
     * GUI 27-35 to hotbar 0-8, so the hotbar is the bottom row. For example, GUI 30 maps to 3.
     * Armor maps in reverse, helmet 39 down to boots 36, and the offhand is 40.
     */
    private static int invIndex(int guiSlot) {
        if (guiSlot >= 0 && guiSlot < 27) return 9 + guiSlot;
        if (guiSlot >= 27 && guiSlot < 36) return guiSlot - 27;
        return switch (guiSlot) {
            case GUI_HELMET  -> 39;
            case GUI_CHEST   -> 38;
            case GUI_LEGS    -> 37;
            case GUI_BOOTS   -> 36;
            case GUI_OFFHAND -> 40;
            default -> -1;
        };
    }

    /**
     * Only the decor cells are filled. Indices equal GUI slot numbers, so entries behind real
     * slots stay empty.
     */
    private final class_1277 decor = new class_1277(ROWS * 9);

    private final MinecraftServer server;
    private final UUID targetId;

    public InventoryViewMenu(int containerId, class_1661 viewerInventory, MinecraftServer server, class_3222 target) {
        super(class_3917.field_17327, containerId, viewerInventory);
        BukkitCompat.setMenuPlayer(this, viewerInventory);
        this.server = server;
        this.targetId = target.method_5667();

        buildStaticDecor(target);

        class_1661 targetInv = target.method_31548();

        // 6 rows of target-backed slots. Decor cells (label / divider / filler) stay read-only;
        // everything else is a real slot tied to the target's live inventory so click-edits
        // propagate via vanilla slot logic.
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                int gui = col + row * 9;
                int x = 8 + col * 18;
                int y = 18 + row * 18;
                // A cell with no inventory index becomes a locked decor cell that reads the decor
                // container at the same GUI index.
                int idx = invIndex(gui);
                if (idx < 0)
                    this.method_7621(new KitListMenu.LockedSlot(decor, gui, x, y));
                else
                    this.method_7621(new class_1735(targetInv, idx, x, y));
            }
        }

        // 3 rows of viewer inventory + hotbar.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new class_1735(viewerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18));
        // Viewer slots occupy menu indices 54-89: main 54-80, then hotbar 81-89.
        for (int col = 0; col < 9; col++)
            this.method_7621(new class_1735(viewerInventory, col, 8 + col * 18, 161));
    }

    /** Build labels + filler panes once. None of these are player-editable. */
    private void buildStaticDecor(class_3222 target) {
        class_1799 fill = KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), " ");
        // The tag only adds a suffix to the label. The menu behaves the same for any target.
        String nameTag = McCompat.tags(target).contains("tellarix") ? " §7(TellaRix)" : "";
        decor.method_5447(GUI_LABEL,
                KitListMenu.makeItem(class_1802.field_8575,
                        "§f" + target.method_5477().getString() + nameTag,
                        "§7Live inventory — §aeditable",
                        "§7Drop items in or take them out;",
                        "§7the bot has them straight away."));

        // Each filler cell gets its own copy, so no two cells share one stack instance.
        decor.method_5447(GUI_SEP, fill.method_7972());
        decor.method_5447(43, fill.method_7972());
        decor.method_5447(44, fill.method_7972());
        for (int i = 45; i < 54; i++) decor.method_5447(i, fill.method_7972());
    }

    private class_3222 target() {
        return server.method_3760().method_14602(targetId);
    }

    /**
     * Negative ids go straight to vanillaClick. Only the decor range 0-53 is blocked.
     */
    @Override
    protected void vexClicked(int slotId, int button, boolean quickMove, class_1657 player) {
        // Block clicks on the decor cells; let everything else fall through to vanilla.
        if (slotId >= 0 && slotId < ROWS * 9 && isDecor(slotId))
            return;
        vanillaClick(slotId, button, player);
        // Runs after every non-decor click, including clicks in the viewer's own slots.
        syncEquipment();
    }

    /**
     * Push the target's equipment (hands and armor) out right away through
     * {@link EquipmentSync#syncNow} after an edit, if the target is still online.
     */
    private void syncEquipment() {
        class_3222 t = target();
        if (t != null) EquipmentSync.syncNow(t);
    }

    // ─── Shift-click handling ────────────────────────────────────────────────────────────────────
    // Decor cells are skipped. Shift-click from the viewer's inventory into the GUI only merges into
    // the target's main and hotbar slots, and shift-click out of the GUI moves items into the
    // viewer's inventory.
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = this.field_7761.get(index);
        if (slot == null || !slot.method_7681())
            return class_1799.field_8037;
        // Decor cells hold filler panes and so pass the check above, so they must be refused here.
        if (index >= 0 && index < ROWS * 9 && isDecor(index))
            return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 copy = stack.method_7972();
        int botEnd = ROWS * 9;
        if (index < botEnd) {
            // Items from any target cell, armor and offhand included, go to the viewer's slots
            // 54-89.
            if (!this.method_7616(stack, botEnd, this.field_7761.size(), true))
                return class_1799.field_8037;
        } else {
            // Only GUI 0-35 (target main and hotbar) receive shift-clicked items. Armor, offhand
            // and decor cells are never filled this way.
            if (!this.method_7616(stack, 0, 36, false))
                return class_1799.field_8037;
        }
        if (stack.method_7960())
            slot.method_7673(class_1799.field_8037);
        else
            slot.method_7668();
        // Sync after the move so hand or armor changes show on the target at once.
        syncEquipment();
        return copy;
    }

    public boolean method_7597(class_1657 player) {
        // The target is looked up by UUID on every check, so the menu closes once the target is no
        // longer found online.
        class_3222 t = target();
        return t != null && t.method_5805();
    }
}
