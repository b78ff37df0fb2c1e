/*
 * Shows one of two confirmation screens for removing every team, chosen by finalStep. Confirming
 * the first step opens a second instance with finalStep true, and confirming that one calls
 * TellaRixCommand.deleteAllTeams. Each constructor snapshots the current team names and bot counts
 * into a read-only three-row layout: confirm at slot 11, a summary at 13 and cancel at 15. The
 * summary is built when the screen opens, so teams created or removed while it is up do not change
 * what it shows.
 */
package tellarix.gui;

import tellarix.command.TellaRixCommand;
import tellarix.compat.VexMenu;
import tellarix.i18n.VexText;

/**
 * Two chained confirmation screens for deleting every team (Delete ALL teams? →
 * Just to confirm?). Each step lists what's about to go. Bots themselves are left
 * in the world, teamless.
 */
public final class TeamDeleteAllMenu extends VexMenu {
    private static final int SIZE = 27;
    private static final int SLOT_CONFIRM = 11;
    private static final int SLOT_INFO = 13;
    private static final int SLOT_CANCEL = 15;

    private final net.minecraft.class_1277 container = new net.minecraft.class_1277(SIZE);
    private final net.minecraft.server.MinecraftServer server;
    private final boolean finalStep;

    /**
     * Both steps are opened through this method, and the title tells them apart.
     */
    public static void open(net.minecraft.class_3222 viewer, net.minecraft.server.MinecraftServer server,
                            boolean finalStep) {
        viewer.method_17355(new net.minecraft.class_747(
                (id, inv, p) -> new TeamDeleteAllMenu(id, inv, server, finalStep),
                VexText.literal(finalStep ? "Just to confirm..." : "Delete ALL teams?")));
    }

    private TeamDeleteAllMenu(int containerId, net.minecraft.class_1661 playerInventory,
                              net.minecraft.server.MinecraftServer server, boolean finalStep) {
        super(net.minecraft.class_3917.field_17326, containerId, playerInventory);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.server = server;
        this.finalStep = finalStep;

        // Copied into a new list so it can be sorted case-insensitively, giving for example alpha,
        // Beta, charlie.
        java.util.List<String> names = new java.util.ArrayList<>(tellarix.team.TeamManager.teamNames());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        int bots = 0;
        for (String n : names) {
            // A name that no longer resolves to a team adds no bots instead of failing.
            tellarix.team.TeamManager.BotTeam t = tellarix.team.TeamManager.get(n);
            if (t != null) bots += t.getBotNames().size();
        }

        // The final step changes the background to the same pane colour the Cancel button uses.
        var filler = item(tellarix.compat.McCompat.pane(
                finalStep ? net.minecraft.class_1767.field_7964 : net.minecraft.class_1767.field_7944), " ");
        for (int i = 0; i < SIZE; i++) container.method_5447(i, filler.method_7972());

        java.util.List<String> info = new java.util.ArrayList<>();
        info.add("§7Teams: §f" + names.size() + "§7 · bots left teamless: §f" + bots);
        // At most twelve names are listed; with 15 teams the last line reads …and 3 more.
        for (int i = 0; i < Math.min(names.size(), 12); i++) info.add("§8• §e" + names.get(i));
        if (names.size() > 12) info.add("§8…and " + (names.size() - 12) + " more");
        info.add("§cSettings, orders, targets, alliances and horns go too.");
        info.add("§cThis cannot be undone.");

        container.method_5447(SLOT_INFO, item(net.minecraft.class_1802.field_8626,
                finalStep ? "§4§lJust to confirm — delete every team?" : "§c§lDelete ALL teams?",
                info.toArray(String[]::new)));
        container.method_5447(SLOT_CONFIRM, item(tellarix.compat.McCompat.pane(net.minecraft.class_1767.field_7961),
                finalStep ? "§a§l✔ Yes, delete them all" : "§a✔ I'm sure",
                finalStep ? "§7Deletes every team now." : "§7One more confirmation follows."));
        container.method_5447(SLOT_CANCEL, item(tellarix.compat.McCompat.pane(net.minecraft.class_1767.field_7964),
                "§c✖ Cancel", "§7Keep every team."));

        // Menu slots are registered first, so slot ids 0 to 26 equal container indices and the
        // SLOT_ constants can be compared directly with click ids.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new KitListMenu.LockedSlot(
                        this.container, col + row * 9, 8 + col * 18, 18 + row * 18));
        // In this three-row layout the main inventory starts at y 84 and the hotbar sits at y 142.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new net.minecraft.class_1735(
                        playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            this.method_7621(new net.minecraft.class_1735(
                    playerInventory, col, 8 + col * 18, 142));
    }

    @Override
    protected void vexClicked(int slotId, int button, boolean quickMove, net.minecraft.class_1657 player) {
        // Only plain clicks act on the menu's own slots; a Shift/drag click must not
        // step through the confirmation.
        if (slotId >= 0 && slotId < SIZE && !isPlainClick()) return;
        if (!(player instanceof net.minecraft.class_3222 sp)) return;
        // Cancel closes the screen on either step and says that nothing was deleted.
        if (slotId == SLOT_CANCEL) {
            sp.method_7346();
            sp.method_64398(VexText.literal(sp, "[TellaRix] §7Cancelled — no teams were deleted."));
            return;
        }
        if (slotId == SLOT_CONFIRM) {
            if (!finalStep) {
                // Nothing is deleted on the first step; confirming only opens this menu again with
                // finalStep true.
                open(sp, this.server, true); // chain into the "just to confirm" step
                return;
            }
            // The menu closes before deletion runs. n is the count deleteAllTeams returns, and
            // zero selects the nothing-to-delete message.
            sp.method_7346();
            int n = TellaRixCommand.deleteAllTeams(this.server);
            sp.method_64398(VexText.literal(sp, n == 0
                    ? "[TellaRix] §7There were no teams to delete."
                    : "[TellaRix] §aDeleted all §e" + n + "§a team(s). (Bots themselves are not removed.)"));
            return;
        }
        // Only ids outside the menu's 27 slots go to vanilla handling, meaning the player's
        // inventory or negative ids. Clicks on filler and on the info item do nothing.
        if (slotId >= SIZE || slotId < 0) vanillaClick(slotId, button, player);
    }

    @Override
    public boolean method_7597(net.minecraft.class_1657 player) { return true; }

    @Override
    public net.minecraft.class_1799 method_7601(net.minecraft.class_1657 player, int i) {
        return net.minecraft.class_1799.field_8037;
    }

    /**
     * The name and every lore line share one style. The lore component is set only when lore lines
     * are passed, so the filler carries a name only.
     */
    private static net.minecraft.class_1799 item(net.minecraft.class_1792 icon, String name, String... lore) {
        var s = new net.minecraft.class_1799(icon);
        s.method_57379(net.minecraft.class_9334.field_49631, VexText.literal(name)
                .method_10862(net.minecraft.class_2583.field_24360.method_10978(false)));
        if (lore.length > 0) {
            java.util.List<net.minecraft.class_2561> lines = new java.util.ArrayList<>();
            for (String l : lore) lines.add(VexText.literal(l)
                    .method_10862(net.minecraft.class_2583.field_24360.method_10978(false)));
            s.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(lines));
        }
        return s;
    }
}
