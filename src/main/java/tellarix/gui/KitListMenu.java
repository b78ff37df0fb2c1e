/*
 * Shows saved kits as a paged chest-style menu whose click action depends on the Mode chosen at
 * construction. The constructor reads the kit name list once from KitManager. refresh then paints
 * the top five rows with one labelled icon per kit and the bottom row with paging controls, and it
 * runs again on every page change. A click on a kit does one of several things: it opens a
 * follow-up menu (delete confirm, icon picker, player picker), hands the kit out through KitCli,
 * or posts a share ID; in give modes with st set, it gives a kit potion instead. KitPreviewMenu
 * reuses the static label helpers and LockedSlot.
 */
package tellarix.gui;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.compat.VexMenu;
import tellarix.i18n.VexText;
import tellarix.kit.KitCli;
import tellarix.kit.KitManager;
import tellarix.kit.KitPotion;
import tellarix.kit.KitShareCodec;
import tellarix.team.TeamManager;

public class KitListMenu extends VexMenu {

    /**
     * Selects both the lore written under each kit icon and what a click on it does. GIVE has no
     * test of its own and is the final else branch in both refresh and vexClicked.
     */
    public enum Mode { DELETE, GIVE, GIVE_TEAM, GIVE_ALL, ICON, GET_ID }

    private static final int ROWS  = 6;
    /**
     * The top five rows (45 slots) hold kit icons and the sixth row is the control bar, so the
     * three control slots below are 45 (left), 49 (middle) and 53 (right).
     */
    private static final int GRID_SLOTS = 9 * 5;

    private static final int SLOT_PREV = GRID_SLOTS;
    private static final int SLOT_INFO = GRID_SLOTS + 4;
    private static final int SLOT_NEXT = GRID_SLOTS + 8;

    /**
     * Backs all 54 menu-owned slots; menu indices 0-53 map onto it, and the player inventory slots
     * follow from menu index 54.
     */
    private final class_1277 container = new class_1277(ROWS * 9);
    private final MinecraftServer server;
    private final Mode            mode;
    /**
     * Names are read once in the constructor, so kits saved or deleted while the menu is open are
     * not shown; page arithmetic in refresh and click indices in vexClicked both index this same
     * list.
     */
    private final List<String>    kits;
    private final String teamName;
    /**
     * Zero-based page. startPage is used as given, so a value past the last page shows an empty
     * grid under a "Page N / total" label.
     */
    private int                   page = 0;

    public KitListMenu(int syncId, class_1661 playerInv,
                       MinecraftServer server, Mode mode) {
        this(syncId, playerInv, server, mode, 0, null);
    }

    public KitListMenu(int syncId, class_1661 playerInv,
                       MinecraftServer server, Mode mode, int startPage) {
        this(syncId, playerInv, server, mode, startPage, null);
    }

    /**
     * teamName is only read in GIVE_TEAM mode, for the roster counts in the lore and as the target
     * passed to KitCli.giveToTeam.
     */
    public KitListMenu(int syncId, class_1661 playerInv, MinecraftServer server,
                       String teamName) {
        this(syncId, playerInv, server, Mode.GIVE_TEAM, 0, teamName);
    }

    public KitListMenu(int syncId, class_1661 playerInv,
                       MinecraftServer server, Mode mode, int startPage,
                       String teamName) {
        super(class_3917.field_17327, syncId, playerInv);
        BukkitCompat.setMenuPlayer(this, playerInv);
        this.server   = server;
        this.mode     = mode;
        this.kits     = KitManager.list(server);
        this.page     = startPage;
        this.teamName = teamName;
        refresh();

        // Menu slot indices follow insertion order: 0-53 are the locked grid and control bar,
        // 54-80 the player's main inventory (inventory indices 9-35), and 81-89 the hotbar (0-8).
        // Positions step 18 pixels per cell.
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < 9; c++)
                this.method_7621(new LockedSlot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                this.method_7621(new class_1735(playerInv, c + r * 9 + 9, 8 + c * 18, 103 + r * 18));
        for (int c = 0; c < 9; c++)
            this.method_7621(new class_1735(playerInv, c, 8 + c * 18, 161));
    }

    // ── Rendering ─────────────────────────────────────────────────────────

    private void refresh() {
        // The control row is filled with pane filler first, so that slots 46-48 and 50-52, which
        // never get a control, stay covered.
        class_1799 fill = makeItem(McCompat.pane(class_1767.field_7944), " ");
        for (int i = GRID_SLOTS; i < ROWS * 9; i++)
            container.method_5447(i, fill.method_7972());

        // Ceiling division with a floor of one page: 100 kits give ceil(100/45) = 3 pages, 45 kits
        // give 1, and an empty list still shows Page 1 / 1.
        int totalPages  = Math.max(1, (int) Math.ceil(kits.size() / (double) GRID_SLOTS));
        String infoName = "§fPage §e" + (page + 1) + " §f/ §e" + totalPages;
        container.method_5447(SLOT_INFO, makeItem(class_1802.field_8407, infoName,
                "§7" + kits.size() + " kit(s) saved"));

        // An arrow appears only when a page exists in that direction; otherwise the slot shows
        // filler, and vexClicked rechecks the same bounds before moving.
        container.method_5447(SLOT_PREV, page > 0
                ? makeItem(class_1802.field_8107, "§f« Previous page") : fill.method_7972());
        container.method_5447(SLOT_NEXT, page + 1 < totalPages
                ? makeItem(class_1802.field_8107, "§fNext page »") : fill.method_7972());

        // Kit i on this page is list index page*45 + i; for example, page 2 slot 3 maps to index
        // 93. Slots past the end of the list get the empty stack so that icons from the previous
        // page disappear.
        int start = page * GRID_SLOTS;
        for (int i = 0; i < GRID_SLOTS; i++) {
            int idx = start + i;
            if (idx < kits.size()) {
                String   name  = kits.get(idx);
                // Item count and icon are fetched from KitManager for each visible kit on every
                // refresh, so each page change repeats both lookups.
                int      count = KitManager.countItems(server, name);
                class_1799 icon  = KitManager.loadIcon(server, name);
                if (mode == Mode.DELETE) {
                    container.method_5447(i, applyLabel(icon,
                            "§e§l" + name,
                            "§7" + count + " item(s)",
                            "§c§lClick to delete"));
                } else if (mode == Mode.GIVE_TEAM) {
                    // The team is looked up again for each kit icon. When TeamManager.get returns
                    // null, the lore shows zero bots and zero players instead of failing.
                    TeamManager.BotTeam team = TeamManager.get(teamName);
                    int botCount = team != null ? team.getBotNames().size() : 0;
                    int humCount = team != null ? team.getPlayerNames().size() : 0;
                    container.method_5447(i, applyLabel(icon,
                            "§e§l" + name,
                            "§7" + count + " item(s)",
                            "§a§lClick to give to team §e§l" + teamName,
                            "§7" + botCount + " bot(s), §f" + humCount + " §7player(s) on roster"));
                } else if (mode == Mode.GIVE_ALL) {
                    // The recipient count is taken while refresh runs and is not updated while the
                    // page stays open.
                    int online = countOnlineRecipients();
                    container.method_5447(i, applyLabel(icon,
                            "§e§l" + name,
                            "§7" + count + " item(s)",
                            "§a§lClick to give to everyone online",
                            "§7" + online + " §7player(s) + bot(s) in world"));
                } else if (mode == Mode.ICON) {
                    // An empty stored icon is reported as unset, while applyLabel still draws the
                    // slot using its fallback item.
                    String iconHint = icon.method_7960()
                            ? "§7No icon set"
                            : "§7Icon: §f" + icon.method_7964().getString();
                    container.method_5447(i, applyLabel(icon,
                            "§e§l" + name,
                            "§7" + count + " item(s)",
                            iconHint,
                            "§e§lClick to set icon"));
                } else if (mode == Mode.GET_ID) {
                    container.method_5447(i, applyLabel(icon,
                            "§e§l" + name,
                            "§7" + count + " item(s)",
                            "§b§lClick to get kit ID",
                            "§7Posts a shareable kit ID to chat"));
                } else {
                    container.method_5447(i, applyLabel(icon,
                            "§e§l" + name,
                            "§7" + count + " item(s)",
                            "§a§lClick to give",
                            "§7Shift-click for §5Kit Potion"));
                }
            } else {
                container.method_5447(i, class_1799.field_8037);
            }
        }
    }

    // ── Interaction ───────────────────────────────────────────────────────
    @Override
    protected void vexClicked(int slotId, int btn, boolean st, class_1657 player) {
        // Only clicks from a class_3222 player are handled; any other caller gets no effect, not
        // even vanillaClick.
        if (!(player instanceof class_3222 sp)) return;
        // Within the 54 menu-owned slots, a click that isPlainClick rejects is dropped entirely.
        // Clicks in the player's own inventory slots (54 and up) or at negative ids are not
        // filtered here and reach vanillaClick.
        if (slotId >= 0 && slotId < ROWS * 9 && !isPlainClick()) return;
        if (slotId == SLOT_PREV && page > 0) {
            // After the page moves, the grid is redrawn and method_34252 is called; the return
            // keeps a page turn from reaching vanillaClick.
            page--; refresh(); this.method_34252();
            return;
        }
        if (slotId == SLOT_NEXT) {
            // With 0 kits tp is 0, and with 90 kits it is 2, so from page 1 (the second page) the
            // arrow cannot advance and the click falls through to vanillaClick.
            int tp = (int) Math.ceil(kits.size() / (double) GRID_SLOTS);
            if (page + 1 < tp) { page++; refresh(); this.method_34252(); return; }
        }
        if (slotId >= 0 && slotId < GRID_SLOTS) {
            int idx = page * GRID_SLOTS + slotId;
            // A click on an empty cell past the last kit does nothing.
            if (idx >= kits.size()) return;
            String kitName = kits.get(idx);

            // In GIVE and GIVE_ALL, a click with st set skips the normal action and gives the
            // clicker a kit potion. If the inventory call reports failure, the potion goes to
            // McCompat.drop instead; the return also skips vanillaClick.
            if ((mode == Mode.GIVE || mode == Mode.GIVE_ALL) && st) {
                class_1799 potion = KitPotion.create(kitName);
                if (!sp.method_31548().method_7394(potion)) {
                    McCompat.drop(sp, potion, false);
                }
                return;
            }

            // Each follow-up menu is built by a class_747 factory from the new sync id and
            // inventory, with kitName captured from this click.
            if (mode == Mode.DELETE) {
                sp.method_17355(new class_747(
                        (sid, inv, p) -> new KitDeleteConfirmMenu(sid, inv, server, kitName),
                        VexText.literal("§cDelete Kit: §e" + kitName)));
            } else if (mode == Mode.GIVE_TEAM) {
                giveKitToTeam(sp, kitName);
            } else if (mode == Mode.GIVE_ALL) {
                giveKitToEveryone(sp, kitName);
            } else if (mode == Mode.ICON) {
                sp.method_17355(new class_747(
                        (sid, inv, p) -> new KitIconPickMenu(sid, inv, server, kitName, page),
                        VexText.literal("§6Set Icon: §e" + kitName)));
            } else if (mode == Mode.GET_ID) {
                // Close the menu, then post the kit's share ID to chat.
                sp.method_7346();
                // Encoding happens after the menu is closed, so a failure message arrives with no
                // menu open. A null ID stops here and nothing is posted.
                String id = KitShareCodec.encode(server, kitName);
                if (id == null) {
                    sp.method_64398(VexText.literal(sp,
                            "[TellaRix] Could not encode kit '§e" + kitName + "§r'."));
                    return;
                }
                KitCli.sendKitIdMessage(sp.method_64396(), kitName, id);
            } else {
                // The page is copied into a local so the player picker gets the page at click
                // time; the ICON lambda instead reads the page field when its factory runs.
                int currentPage = page;
                sp.method_17355(new class_747(
                        (sid, inv, p) -> new PlayerSelectMenu(sid, inv, server, kitName, currentPage),
                        VexText.literal("§aGive Kit: §e" + kitName)));
            }
        }
        // Grid clicks that opened another menu or gave a kit also reach this call. Only page
        // turns, empty cells, the potion path and a failed encode return before it.
        vanillaClick(slotId, btn, player);
    }

    /**
     * Both wrappers pass the clicker's method_64396 result as the source argument, and KitCli does
     * the actual distribution.
     */
    private void giveKitToTeam(class_3222 sp, String kitName) {
        KitCli.giveToTeam(sp.method_64396(), server, teamName, kitName);
    }

    private void giveKitToEveryone(class_3222 sp, String kitName) {
        KitCli.giveToAll(sp.method_64396(), server, kitName);
    }

    /**
     * Counts each distinct UUID once among server list players for which method_5805 is true and
     * method_7325 is false, so a player listed twice still adds one.
     */
    private int countOnlineRecipients() {
        int n = 0;
        Set<UUID> seen = new HashSet<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_5805() && !p.method_7325() && seen.add(p.method_5667())) n++;
        }
        return n;
    }

    public int getPage() { return page; }

    @Override public boolean method_7597(class_1657 p)                 { return true; }
    @Override public class_1799 method_7601(class_1657 p, int i) { return class_1799.field_8037; }

    // ── Helpers ───────────────────────────────────────────────────────────
    static class_1799 applyLabel(class_1799 icon, String name, String... lore) {
        // An empty icon is replaced by a new stack of class_1802.field_8106; otherwise the icon
        // goes through method_46651(1). Lore is attached only when at least one line is given.
        class_1799 stack = icon.method_7960() ? new class_1799(class_1802.field_8106) : icon.method_46651(1);
        // The name and each lore line are all built with the same style, method_10978(false) on
        // the empty style, so they differ only by their § codes.
        stack.method_57379(class_9334.field_49631,
                VexText.literal(name).method_10862(class_2583.field_24360.method_10978(false)));
        if (lore.length > 0) {
            List<class_2561> lines = Arrays.stream(lore)
                    .map(l -> (class_2561) VexText.literal(l).method_10862(class_2583.field_24360.method_10978(false))).toList();
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return stack;
    }

    /**
     * Works the same way as applyLabel but always starts from a new stack of the given item;
     * KitPreviewMenu uses it for its filler panes and its back button.
     */
    static class_1799 makeItem(class_1792 item, String name, String... lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631,
                VexText.literal(name).method_10862(class_2583.field_24360.method_10978(false)));
        if (lore.length > 0) {
            List<class_2561> lines = Arrays.stream(lore)
                    .map(l -> (class_2561) VexText.literal(l).method_10862(class_2583.field_24360.method_10978(false))).toList();
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return stack;
    }

    /**
     * Both overrides return false for every player and stack, which is what keeps the icons and
     * controls from acting as ordinary slots; KitPreviewMenu builds its display grid from this
     * class too.
     */
    static final class LockedSlot extends class_1735 {
        LockedSlot(class_1277 c, int idx, int x, int y) { super(c, idx, x, y); }
        @Override public boolean method_7674(class_1657 p)    { return false; }
        @Override public boolean method_7680(class_1799 s)  { return false; }
    }
}
