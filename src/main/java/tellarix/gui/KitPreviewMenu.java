/*
 * Shows one saved kit read-only in a six-row menu laid out like a player inventory: the main
 * inventory on top, the hotbar below it, a row of armor and offhand, and a control row whose
 * middle slot returns to the kit list. buildPreview fills the locked slots once at construction,
 * so changes to the kit are not shown while the menu stays open.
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
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.compat.VexMenu;
import tellarix.i18n.VexText;
import tellarix.kit.KitManager;

public class KitPreviewMenu extends VexMenu {

    private static final int ROWS        = 6;
    /**
     * Middle of the bottom row (slots 45-53); the other eight slots in that row hold filler.
     */
    private static final int SLOT_BACK   = 49;

    /**
     * Row five (slots 36-44) shows the equipment: a label pane, helmet, chestplate, leggings,
     * boots, a separator, offhand and two filler panes.
     */
    private static final int GUI_LABEL   = 36;
    private static final int GUI_HELMET  = 37;
    private static final int GUI_CHEST   = 38;
    private static final int GUI_LEGS    = 39;
    private static final int GUI_BOOTS   = 40;
    private static final int GUI_SEP     = 41;
    private static final int GUI_OFFHAND = 42;

    private final class_1277 container = new class_1277(ROWS * 9);
    private final MinecraftServer server;
    private final String           kitName;
    /**
     * Handed back to KitListMenu when Back is clicked, so the list reopens on this page.
     */
    private final int              returnPage;

    public KitPreviewMenu(int syncId, class_1661 playerInv,
                          MinecraftServer server, String kitName, int returnPage) {
        super(class_3917.field_17327, syncId, playerInv);
        BukkitCompat.setMenuPlayer(this, playerInv);
        this.server     = server;
        this.kitName    = kitName;
        this.returnPage = returnPage;
        buildPreview();
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < 9; c++)
                this.method_7621(new KitListMenu.LockedSlot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                this.method_7621(new class_1735(playerInv, c + r * 9 + 9, 8 + c * 18, 103 + r * 18));
        for (int c = 0; c < 9; c++)
            this.method_7621(new class_1735(playerInv, c, 8 + c * 18, 161));
    }

    private void buildPreview() {
        // A null kit shows only filler and the back button. Otherwise the array is read up to
        // index 40, so load must return at least 41 stacks.
        class_1799[] kit = KitManager.load(server, kitName);
        class_1799   fill = KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), " ");
        if (kit == null) {
            for (int i = 0; i < ROWS * 9; i++) container.method_5447(i, fill.method_7972());
            container.method_5447(SLOT_BACK, makeBack());
            return;
        }
        // Kit indices 9-35 go to preview slots 0-26 and kit indices 0-8 go to slots 27-35; for
        // example, kit index 12 appears at slot 3 and hotbar index 0 at slot 27.
        for (int i = 0; i < 27; i++) container.method_5447(i, kit[9 + i].method_7972());
        for (int i = 0; i < 9;  i++) container.method_5447(27 + i, kit[i].method_7972());
        container.method_5447(GUI_LABEL,   KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), "§7Armor & Offhand"));
        // Armor sits in kit indices 36-39 with boots at 36 and helmet at 39, so it is read in
        // reverse to show the helmet first. An empty piece gets a labelled pane instead.
        container.method_5447(GUI_HELMET,  kit[39].method_7960() ? KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), "§8(no helmet)")     : kit[39].method_7972());
        container.method_5447(GUI_CHEST,   kit[38].method_7960() ? KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), "§8(no chestplate)") : kit[38].method_7972());
        container.method_5447(GUI_LEGS,    kit[37].method_7960() ? KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), "§8(no leggings)")  : kit[37].method_7972());
        container.method_5447(GUI_BOOTS,   kit[36].method_7960() ? KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), "§8(no boots)")     : kit[36].method_7972());
        container.method_5447(GUI_SEP,     fill.method_7972());
        container.method_5447(GUI_OFFHAND, kit[40].method_7960() ? KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), "§8(no offhand)")    : kit[40].method_7972());
        container.method_5447(43, fill.method_7972());
        container.method_5447(44, fill.method_7972());
        // The whole bottom row is filled first, and slot 49 is then overwritten with the back
        // button.
        for (int i = 45; i < 54; i++) container.method_5447(i, fill.method_7972());
        container.method_5447(SLOT_BACK, makeBack());
    }

    private static class_1799 makeBack() {
        return KitListMenu.makeItem(class_1802.field_8107, "§f« Back to Kits",
                "§7Return to the kit list.");
    }

    @Override
    protected void vexClicked(int slotId, int btn, boolean st, class_1657 player) {
        // Back always reopens the list in GIVE mode at returnPage. Any other click, including one
        // on the locked display slots, goes to vanillaClick.
        if (slotId == SLOT_BACK && player instanceof class_3222 sp) {
            sp.method_17355(new class_747(
                    (sid, inv, p) -> new KitListMenu(sid, inv, server, KitListMenu.Mode.GIVE, returnPage),
                    VexText.literal("Give a Kit")));
            return;
        }
        vanillaClick(slotId, btn, player);
    }

    @Override public boolean method_7597(class_1657 p) { return true; }
    @Override public class_1799 method_7601(class_1657 p, int i) { return class_1799.field_8037; }
}
