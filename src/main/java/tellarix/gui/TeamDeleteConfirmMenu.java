/*
 * Asks whether to delete one named team, using a three-row screen of locked slots with confirm at
 * 11, a warning at 13 and cancel at 15. Confirming calls TellaRixCommand.deleteTeams for that
 * single name, saves settings and reports back; cancelling only closes the screen. The team name
 * is fixed at construction and drives both the labels and the deletion.
 */
package tellarix.gui;

import tellarix.compat.VexMenu;
import tellarix.i18n.VexText;

/**
 * There is a single confirmation step: a click on slot 11 deletes at once.
 */
public final class TeamDeleteConfirmMenu extends VexMenu {

    private static final int SIZE = 27;
    // Layout: [0 0 0 0 0 0 0 0 0]
    //         [0 0 ✔ 0 ⚠ 0 ✖ 0 0]
    //         [0 0 0 0 0 0 0 0 0]
    private static final int SLOT_CONFIRM = 11; // ✔ Confirm
    private static final int SLOT_CANCEL  = 15; // ✖ Cancel

    private final net.minecraft.class_1277 container;
    private final String teamName;

    public TeamDeleteConfirmMenu(int containerId, net.minecraft.class_1661 playerInventory, String teamName) {
        super(net.minecraft.class_3917.field_17326, containerId, playerInventory);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.container = new net.minecraft.class_1277(SIZE);
        this.teamName = teamName;

        // Background fill
        var filler = makeItem(tellarix.compat.McCompat.pane(net.minecraft.class_1767.field_7944), " ");
        // The filler goes in first, so the three items set below overwrite only their own slots.
        for (int i = 0; i < SIZE; i++) container.method_5447(i, filler.method_7972());

        // Confirm button — lime pane
        container.method_5447(SLOT_CONFIRM, makeItem(
            tellarix.compat.McCompat.pane(net.minecraft.class_1767.field_7961), "§a✔ Confirm Delete",
            "§7This will permanently delete", "§7team §e" + teamName + "§7.",
            "§cThis cannot be undone!"));

        // Center warning indicator
        container.method_5447(13, makeItem(
            net.minecraft.class_1802.field_8077, "§c⚠ Delete Team: §e" + teamName,
            "§7Are you sure you want to", "§7delete this team?"));

        // Cancel button — red pane
        container.method_5447(SLOT_CANCEL, makeItem(
            tellarix.compat.McCompat.pane(net.minecraft.class_1767.field_7964), "§c✖ Cancel",
            "§7Keep the team."));

        // Menu slots (locked)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Locked slots are added before the inventory slots, giving them ids 0 to 26, so
                // SLOT_CONFIRM and SLOT_CANCEL match click ids.
                this.method_7621(new LockedSlot(
                        this.container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        // Player inventory (3x9)
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                this.method_7621(new net.minecraft.class_1735(
                        playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            this.method_7621(new net.minecraft.class_1735(
                    playerInventory, col, 8 + col * 18, 142));
        }
    }

    @Override
    protected void vexClicked(int slotId, int button, boolean quickMove, net.minecraft.class_1657 player) {
        if (slotId == SLOT_CONFIRM) {
            // No server is passed here, so persistence is handled separately right after.
            tellarix.command.TellaRixCommand.deleteTeams(null, java.util.List.of(teamName)); // saved below
            if (player instanceof net.minecraft.class_3222 sp
                    && sp.method_51469() instanceof net.minecraft.class_3218 sl) {
                var srv = sl.method_8503();
                if (srv != null) tellarix.SettingsPersistence.save(srv);
                sp.method_64398(VexText.literal("[TellaRix] §aDeleted team §e" + teamName + "§a. (Its bots are still in the world.)"));
            }
            player.method_7346();
            return;
        }
        // Cancel closes the screen without any chat message.
        if (slotId == SLOT_CANCEL) {
            player.method_7346();
            return;
        }
        // Every other slot goes to vanilla click handling, including the filler and warning slots,
        // whose LockedSlot overrides return false.
        vanillaClick(slotId, button, player);
    }

    @Override
    public boolean method_7597(net.minecraft.class_1657 player) { return true; }

    @Override
    public net.minecraft.class_1799 method_7601(net.minecraft.class_1657 player, int i) { return net.minecraft.class_1799.field_8037; }

    // ── Item factory ──
    private static net.minecraft.class_1799 makeItem(net.minecraft.class_1792 item, String name, String... lore) {
        // The name uses the same style as each lore line, and lore is set only when lines are
        // passed.
        var stack = new net.minecraft.class_1799(item);
        stack.method_57379(net.minecraft.class_9334.field_49631,
                VexText.literal(name).method_10862(net.minecraft.class_2583.field_24360.method_10978(false)));
        if (lore.length > 0) {
            java.util.List<net.minecraft.class_2561> lines = java.util.Arrays.stream(lore)
                    .<net.minecraft.class_2561>map(l -> VexText.literal(l).method_10862(net.minecraft.class_2583.field_24360.method_10978(false)))
                    .toList();
            stack.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(lines));
        }
        return stack;
    }

    /** A slot no player can pick items out of or place items into. */
    private static final class LockedSlot extends net.minecraft.class_1735 {
        LockedSlot(net.minecraft.class_1277 container, int index, int x, int y) {
            super(container, index, x, y);
        }
        /**
         * Both overrides return false for every player and every stack.
         */
        @Override
        public boolean method_7674(net.minecraft.class_1657 player) { return false; }
        @Override
        public boolean method_7680(net.minecraft.class_1799 stack) { return false; }
    }
}
