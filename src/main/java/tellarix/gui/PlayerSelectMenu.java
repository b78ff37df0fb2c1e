/*
 * Builds a six-row chest screen that lists online players as heads so the opener can pick who
 * receives a kit. The constructor fills the container through refresh and then registers 54 locked
 * menu slots, followed by the opener's 27 inventory slots and 9 hotbar slots, so menu slot ids 0
 * to 53 equal container indices. refresh rebuilds one page and records in slotToPlayer which UUID
 * sits in each slot. vexClicked reads that array and does one of four things: steps pages through
 * refresh, goes back to a KitListMenu in GIVE mode, or calls KitManager.give and tells both
 * players the result. page and totalPages are shared state that refresh keeps in range.
 */
package tellarix.gui;

import java.util.UUID;

import net.minecraft.class_3222;

import tellarix.compat.VexMenu;
import tellarix.i18n.VexText;

/**
 * Shown when a kit is opened for giving: a container inventory listing online
 * players (opener first, the rest sorted alphabetically, paginated); clicking one
 * gives the kit to that player. A Back button returns to the kit list.
 */
public class PlayerSelectMenu extends VexMenu {

    private static final int ROWS = 6;
    /**
     * With six rows this gives 45 player slots, indices 0 to 44.
     */
    private static final int PLAYER_SLOTS = ROWS * 9 - 9; // leave the bottom row for nav
    /**
     * Previous sits at 45, the first bottom-row slot; Back is at 49, the middle of that row; Next
     * is at 53, the last slot.
     */
    private static final int SLOT_PREV = PLAYER_SLOTS;
    private static final int SLOT_BACK = ROWS * 9 - 5;
    private static final int SLOT_NEXT = ROWS * 9 - 1;

    private final net.minecraft.class_1277 container;
    private final net.minecraft.server.MinecraftServer server;
    private final String kitName;
    private final int returnPage;
    private final class_3222 opener;
    /**
     * Indexed by container slot, and refresh writes only entries 0 to 44, with null meaning
     * filler. A click resolves the player by UUID at click time instead of holding a player
     * object.
     */
    private final UUID[] slotToPlayer = new UUID[ROWS * 9];
    private int page = 0;
    private int totalPages = 1;

    public PlayerSelectMenu(int containerId, net.minecraft.class_1661 playerInventory,
                            net.minecraft.server.MinecraftServer server, String kitName) {
        // Starts on the first page and sends Back to kit-list page 0.
        this(containerId, playerInventory, server, kitName, 0);
    }

    public PlayerSelectMenu(int containerId, net.minecraft.class_1661 playerInventory,
                            net.minecraft.server.MinecraftServer server, String kitName, int returnPage) {
        super(net.minecraft.class_3917.field_17327, containerId, playerInventory);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.container = new net.minecraft.class_1277(ROWS * 9);
        this.server = server;
        this.kitName = kitName;
        this.returnPage = returnPage;
        // The cast requires the inventory's owner to be a server player; refresh lists this player
        // first.
        this.opener = (class_3222) playerInventory.field_7546;

        // Runs before any slot is registered, so the container is already populated when the slots
        // are added.
        refresh();

        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                this.method_7621(new KitListMenu.LockedSlot(this.container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9 to 35 sit below the six menu rows; the hotbar, indices
                // 0 to 8, follows at y 161.
                this.method_7621(new net.minecraft.class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            this.method_7621(new net.minecraft.class_1735(playerInventory, col, 8 + col * 18, 161));
        }
    }

    private void refresh() {
        java.util.List<class_3222> sorted = new java.util.ArrayList<>();
        // The opener always comes first, whatever their name.
        sorted.add(this.opener);
        server.method_3760().method_14571().stream()
                .filter(p -> !p.method_5667().equals(this.opener.method_5667()))
                .sorted(java.util.Comparator.comparing(p -> p.method_5477().getString()))
                .forEach(sorted::add);

        var filler = KitListMenu.makeItem(tellarix.compat.McCompat.pane(net.minecraft.class_1767.field_7944), " ");
        // Ceiling division with a floor of one page: 46 players give (46 + 44) / 45 = 2 pages, and
        // 45 players give 1.
        totalPages = Math.max(1, (sorted.size() + PLAYER_SLOTS - 1) / PLAYER_SLOTS);
        // Clamps after players leave. For example, on page 1 (the second) with 45 players left,
        // totalPages drops to 1 and page becomes 0.
        if (page >= totalPages) page = totalPages - 1;

        int start = page * PLAYER_SLOTS;
        // Page 1 covers list entries 45 to 89. Slots past the end of the list get filler and a
        // null UUID, so a player from an earlier page cannot be picked.
        for (int i = 0; i < PLAYER_SLOTS; i++) {
            int idx = start + i;
            if (idx < sorted.size()) {
                class_3222 p = sorted.get(idx);
                slotToPlayer[i] = p.method_5667();
                container.method_5447(i, makeHead(p));
            } else {
                slotToPlayer[i] = null;
                container.method_5447(i, filler.method_7972());
            }
        }

        // Bottom nav row: filler everywhere except the Back button and page arrows.
        for (int i = PLAYER_SLOTS; i < ROWS * 9; i++) {
            container.method_5447(i, filler.method_7972());
        }
        // Back is always shown. The arrows appear only when a neighbouring page exists and are
        // filler otherwise; the click handler checks the same conditions again.
        container.method_5447(SLOT_BACK, KitListMenu.makeItem(net.minecraft.class_1802.field_8107, "§f« Back to Kits", "§7Return to the kit list."));
        container.method_5447(SLOT_PREV, page > 0 ? KitListMenu.makeItem(net.minecraft.class_1802.field_8107, "§f« Previous page") : filler.method_7972());
        container.method_5447(SLOT_NEXT, page + 1 < totalPages ? KitListMenu.makeItem(net.minecraft.class_1802.field_8107, "§fNext page »") : filler.method_7972());
    }

    private net.minecraft.class_1799 makeHead(class_3222 player) {
        net.minecraft.class_1799 head = new net.minecraft.class_1799(net.minecraft.class_1802.field_8575);
        head.method_57379(net.minecraft.class_9334.field_49617, net.minecraft.class_9296.method_73307(player.method_7334()));
        // The head shows the player's name and a lore line naming the kit being given.
        head.method_57379(net.minecraft.class_9334.field_49631, VexText.literal("§a§l" + player.method_5477().getString())
                .method_10862(net.minecraft.class_2583.field_24360.method_10978(false)));
        head.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(java.util.List.of(
                VexText.literal("§7Click to give §e" + kitName).method_10862(net.minecraft.class_2583.field_24360.method_10978(false))
        )));
        return head;
    }

    @Override
    protected void vexClicked(int slotId, int button, boolean quickMove, net.minecraft.class_1657 player) {
        if (!(player instanceof class_3222 sp)) return;
        // Back reopens the kit list in GIVE mode at the page it came from.
        if (slotId == SLOT_BACK) {
            sp.method_17355(new net.minecraft.class_747(
                    (id, inv, p) -> new KitListMenu(id, inv, server, KitListMenu.Mode.GIVE, returnPage),
                    VexText.literal("Give a Kit")));
            return;
        }
        // Arrow slots act only when a page exists in that direction, so a click on a filler arrow
        // falls through to the range check below and is ignored.
        if (slotId == SLOT_PREV && page > 0) {
            page--;
            refresh();
            this.method_34252();
            return;
        }
        if (slotId == SLOT_NEXT && page + 1 < totalPages) {
            page++;
            refresh();
            this.method_34252();
            return;
        }
        // Every other click from slot 45 upward, including clicks in the player's own inventory,
        // stops here.
        if (slotId < 0 || slotId >= PLAYER_SLOTS) return;
        UUID targetId = slotToPlayer[slotId];
        if (targetId == null) return; // clicked a filler slot
        // The target is looked up again by UUID because the page may be stale. A missing target,
        // or one that fails the second check, gets an error message and the page is rebuilt
        // without them.
        class_3222 target = server.method_3760().method_14602(targetId);
        if (target == null || target.method_31481()) {
            sp.method_64398(VexText.literal(sp, "§c[TellaRix] That player is no longer online."));
            refresh();
            this.method_34252();
            return;
        }
        // A false result is reported to the opener as kit not found.
        boolean ok = tellarix.kit.KitManager.give(server, target, kitName);
        // The menu is closed before the chat messages; only the recipient of a successful give is
        // notified.
        player.method_7346(); // close the player-select menu
        sp.method_64398(ok
                ? VexText.literal("§a[TellaRix] Gave kit §e" + kitName + " §ato §f" + target.method_5477().getString() + "§a.")
                : VexText.literal("§c[TellaRix] Kit §e" + kitName + " §cnot found."));
        if (ok) target.method_64398(VexText.literal(target,
                "§6[TellaRix] §fYou have been given kit §e" + kitName + "§f."));
        vanillaClick(slotId, button, player);
    }

    @Override
    public boolean method_7597(net.minecraft.class_1657 player) {
        return true;
    }

    @Override
    public net.minecraft.class_1799 method_7601(net.minecraft.class_1657 player, int index) {
        return net.minecraft.class_1799.field_8037;
    }

}
