/*
 * Runs a two-step delete confirmation for one named kit inside a 3-row chest menu whose top 27
 * cells are locked display slots over a private container. A single finalStep flag selects which
 * buttons refresh paints, and vexClicked reads the same flag to decide whether a click advances,
 * closes the menu, or calls KitManager.delete and sends a chat notice. The green and red buttons
 * swap sides between steps, so the cell that advances in step one is the one that backs out in
 * step two.
 */
package tellarix.gui;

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
import tellarix.i18n.VexText;
import tellarix.kit.KitManager;

/**
 * 3-row chest confirmation GUI for deleting a kit.
 * Two steps: first choose Cancel or Delete, then confirm. A chat message confirms the deletion.
 */
public class KitDeleteConfirmMenu extends VexMenu {

    private static final int SLOT_LEFT   = 11; // Cancel / Yes-delete
    private static final int SLOT_CENTER = 13; // Kit label
    private static final int SLOT_RIGHT  = 15; // Delete / No-back

    private final class_1277 container = new class_1277(3 * 9);
    private final MinecraftServer server;
    private final String kitName;
    /**
     * False until the Delete button at SLOT_RIGHT is clicked in step one; nothing sets it back, so
     * the menu never returns from step two to step one.
     */
    private boolean finalStep = false;

    public KitDeleteConfirmMenu(int containerId, class_1661 playerInventory, MinecraftServer server, String kitName) {
        super(class_3917.field_17326, containerId, playerInventory);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.server   = server;
        this.kitName  = kitName;
        // Fills the container before any slot is attached, so the locked slots added below read an
        // already painted grid showing the step-one buttons.
        refresh();

        // Chest slots
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new KitListMenu.LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));

        // Player inventory + hotbar
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84  + row * 18));
        for (int col = 0; col < 9; col++)
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, 142));
    }

    private void refresh() {
        class_1799 filler = KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), " ");
        // Every cell gets its own fresh copy of the filler pane, and only the three button cells
        // are then overwritten for the current step.
        for (int i = 0; i < 27; i++) container.method_5447(i, filler.method_7972());

        if (!finalStep) {
            // Step 1: confirm the delete intent
            container.method_5447(SLOT_CENTER, KitListMenu.makeItem(class_1802.field_8106,
                    "§e§l" + kitName,
                    "§7Contains §f" + KitManager.countItems(server, kitName) + "§7 item(s)"));
            container.method_5447(SLOT_LEFT,  KitListMenu.makeItem(McCompat.pane(class_1767.field_7961),
                    "§aCancel", "§7Keep this kit."));
            container.method_5447(SLOT_RIGHT, KitListMenu.makeItem(McCompat.pane(class_1767.field_7964),
                    "§cDelete",
                    "§7Are you sure you want to",
                    "§7delete kit §e" + kitName + "§7?"));
        } else {
            // Step 2: last-chance confirm
            container.method_5447(SLOT_CENTER, KitListMenu.makeItem(class_1802.field_8077,
                    "§c§l⚠ Cannot be undone!",
                    "§4Deleting: §e" + kitName));
            container.method_5447(SLOT_RIGHT, KitListMenu.makeItem(McCompat.pane(class_1767.field_7961),
                    "§aNo, go back", "§7Kit will not be deleted."));
            container.method_5447(SLOT_LEFT,  KitListMenu.makeItem(McCompat.pane(class_1767.field_7964),
                    "§c§lYes, delete forever!", "§4This cannot be undone!"));
        }
    }

    @Override
    protected void vexClicked(int slotId, int button, boolean quickMove, class_1657 player) {

        if (!finalStep) {
            if (slotId == SLOT_RIGHT) {
                // Advancing rewrites the same container in place rather than opening a new menu.
                finalStep = true;
                refresh();
                this.method_34252();
            } else if (slotId == SLOT_LEFT) {
                player.method_7346();
            }
        } else {
            if (slotId == SLOT_LEFT) {
                // Confirm delete
                KitManager.delete(server, kitName);
                player.method_7346();
                if (player instanceof class_3222 sp)
                    sp.method_64398(VexText.literal(sp, "§a[TellaRix] Kit '§e" + kitName + "§a' has been deleted."));
            } else if (slotId == SLOT_RIGHT) {
                player.method_7346();
            }
        }
        // Runs for every click, including the ones handled by the branches above, after the step
        // logic.
        vanillaClick(slotId, button, player);
    }

    public boolean method_7597(class_1657 p) { return true; }

    /**
     * Returning the empty stack makes shift-click move nothing in either direction.
     */
    public class_1799 method_7601(class_1657 player, int index) {
        return class_1799.field_8037;
    }
}
