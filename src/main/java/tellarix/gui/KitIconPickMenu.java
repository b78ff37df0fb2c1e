/*
 * Lets a player pick a kit's icon by clicking one of the kit's saved items, laid out as a 6-row
 * chest of locked display cells filled from the kit array loaded once in the constructor.
 * buildContents puts a copy of each non-empty item, with an extra lore hint, into the container,
 * while vexClicked maps the clicked cell back through KIT_SLOT_FOR_GUI and saves a one-count copy
 * of the untouched kit item through KitManager.saveIcon. Back, clear and a successful pick each
 * reopen KitListMenu in ICON mode at returnPage.
 */
package tellarix.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1767;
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
import tellarix.kit.KitManager;

/**
 * 6-row inventory picker for a kit icon. Shows the kit's saved contents; click any item to set a
 * single copy of it as the icon. A "Clear Icon" button removes the custom icon.
 *
 * <p>Equipment slots (helmet/chest/legs/boots/offhand) are mapped from GUI slots 37-42 back to their
 * kit-array slots 36-40 via {@link #KIT_SLOT_FOR_GUI}.
 */
public final class KitIconPickMenu extends VexMenu {

    private static final int ROWS = 6;
    /**
     * Both buttons sit in the bottom filler row (45 and 53), so they must be written after that
     * row's filler.
     */
    private static final int SLOT_BACK  = 9 * 5;      // back arrow, bottom-left
    private static final int SLOT_CLEAR = 9 * 6 - 1;  // clear-icon barrier, bottom-right

    // GUI slots 37-40 and 42 hold the armor and offhand; 36, 41 and 43-53 are decor.
    private static final int GUI_LABEL    = 36;
    private static final int GUI_HELMET   = 37;
    private static final int GUI_CHEST    = 38;
    private static final int GUI_LEGS     = 39;
    private static final int GUI_BOOTS    = 40;
    private static final int GUI_SEP      = 41;
    private static final int GUI_OFFHAND  = 42;

    /**
     * Kit index for each of the 54 GUI cells, or -1 for the label, divider and filler cells; for
     * example GUI 0 maps to kit 9, GUI 27 to kit 0, GUI 37 to kit 39 and GUI 42 to kit 40.
     */
    private static final int[] KIT_SLOT_FOR_GUI = new int[9 * 6];
    static {
        Arrays.fill(KIT_SLOT_FOR_GUI, -1);
        for (int i = 0; i < 27; i++) KIT_SLOT_FOR_GUI[i] = 9 + i;       // main
        for (int i = 0; i < 9;  i++) KIT_SLOT_FOR_GUI[27 + i] = i;       // hotbar
        KIT_SLOT_FOR_GUI[GUI_HELMET]  = 39;
        KIT_SLOT_FOR_GUI[GUI_CHEST]   = 38;
        KIT_SLOT_FOR_GUI[GUI_LEGS]    = 37;
        KIT_SLOT_FOR_GUI[GUI_BOOTS]   = 36;
        KIT_SLOT_FOR_GUI[GUI_OFFHAND] = 40;
    }

    private final class_1277 container = new class_1277(ROWS * 9);
    private final MinecraftServer server;
    private final String kitName;
    private final int returnPage;
    /**
     * May be null, in which case only filler and the back button are shown; when present it is
     * read at indices up to 40, so it must hold at least 41 stacks.
     */
    private final class_1799[] kitContents;

    public KitIconPickMenu(int containerId, class_1661 playerInventory, MinecraftServer server, String kitName, int returnPage) {
        super(class_3917.field_17327, containerId, playerInventory);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.server     = server;
        this.kitName    = kitName;
        this.returnPage = returnPage;
        this.kitContents = KitManager.load(server, kitName);

        buildContents();

        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new KitListMenu.LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                this.method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18));
        for (int col = 0; col < 9; col++)
            this.method_7621(new class_1735(playerInventory, col, 8 + col * 18, 161));
    }

    private void buildContents() {
        class_1799 fill = KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), " ");

        if (kitContents == null) {
            // With no kit data every cell is filler and no clear button is placed; the back button
            // is written last so it replaces the filler at 45.
            for (int i = 0; i < ROWS * 9; i++) container.method_5447(i, fill.method_7972());
            container.method_5447(SLOT_BACK, makeBack());
            return;
        }

        // Main inventory (kit slots 9-35) → GUI 0-26 ; hotbar (kit slots 0-8) → GUI 27-35
        for (int i = 0; i < 27; i++) {
            class_1799 s = kitContents[9 + i];
            // Each shown item is a copy, since withClickHint changes the stack it is given and
            // kitContents must keep the original lore for the saved icon.
            container.method_5447(i, s.method_7960() ? fill.method_7972() : withClickHint(s.method_7972()));
        }
        for (int i = 0; i < 9; i++) {
            class_1799 s = kitContents[i];
            container.method_5447(27 + i, s.method_7960() ? fill.method_7972() : withClickHint(s.method_7972()));
        }

        container.method_5447(GUI_LABEL, KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), "§7Armor & Offhand"));
        container.method_5447(GUI_HELMET,   armorSlot(kitContents[39], "§8(no helmet)"));
        container.method_5447(GUI_CHEST,    armorSlot(kitContents[38], "§8(no chestplate)"));
        container.method_5447(GUI_LEGS,     armorSlot(kitContents[37], "§8(no leggings)"));
        container.method_5447(GUI_BOOTS,    armorSlot(kitContents[36], "§8(no boots)"));
        container.method_5447(GUI_SEP,      fill.method_7972());
        container.method_5447(GUI_OFFHAND,  armorSlot(kitContents[40], "§8(no offhand)"));
        container.method_5447(43, fill.method_7972());
        container.method_5447(44, fill.method_7972());
        // Covers 45-53, including SLOT_BACK and SLOT_CLEAR, which are both overwritten just below.
        for (int i = 45; i < ROWS * 9; i++) container.method_5447(i, fill.method_7972());

        container.method_5447(SLOT_BACK, makeBack());

        container.method_5447(SLOT_CLEAR, KitListMenu.makeItem(class_1802.field_8077,
                "§cClear Icon", "§7Remove the custom icon", "§7and revert to §7chest."));
        // The clear button is written twice: the generic label first, then replaced with the
        // current icon's name when a saved icon exists.
        class_1799 existing = KitManager.loadIcon(server, kitName);
        if (!existing.method_7960()) {
            // name the current icon on the clear button
            container.method_5447(SLOT_CLEAR, KitListMenu.makeItem(class_1802.field_8077,
                    "§cClear Icon", "§7Current: §f" + existing.method_7964().getString(), "§7Click to remove."));
        }
    }

    /**
     * Empty equipment slots show a grey pane carrying emptyLabel; filled ones follow the same
     * copy-then-hint rule as the main grid.
     */
    private class_1799 armorSlot(class_1799 s, String emptyLabel) {
        if (s.method_7960()) return KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), emptyLabel);
        return withClickHint(s.method_7972());
    }

    /** Append a non-italic "§e§lClick to set as icon" lore line after any existing lore. */
    private static class_1799 withClickHint(class_1799 stack) {
        // A missing lore component yields a list holding only the hint line, and the component is
        // replaced with a new list rather than edited in place.
        class_9290 existing = stack.method_58694(class_9334.field_49632);
        List<class_2561> lines = new ArrayList<>();
        if (existing != null) lines.addAll(existing.comp_2400());
        lines.add(VexText.literal("§e§lClick to set as icon").method_10862(class_2583.field_24360.method_10978(false)));
        stack.method_57379(class_9334.field_49632, new class_9290(lines));
        return stack;
    }

    @Override
    protected void vexClicked(int slotId, int button, boolean quickMove, class_1657 player) {
        // Clicks from a player that isn't a server player are dropped entirely, including the
        // vanilla fallback.
        if (!(player instanceof class_3222 sp)) return;

        if (slotId == SLOT_BACK) { openIconList(sp); return; }
        // Clear is checked before the null test on kitContents, so it runs whether or not kit data
        // loaded.
        if (slotId == SLOT_CLEAR) {
            KitManager.deleteIcon(server, kitName);
            sp.method_64398(VexText.literal(sp, "§a[TellaRix] Cleared icon for kit §e" + kitName + "§a."));
            openIconList(sp);
            return;
        }

        // Only kit-backed GUI slots set an icon; decor and filler map to -1 and are ignored.
        if (kitContents == null || slotId < 0 || slotId >= ROWS * 9) { vanillaClick(slotId, button, player); return; }

        // Worked case: a click on GUI 38 gives kit slot 38, the chestplate; a click on GUI 41
        // gives -1 and sets nothing.
        int kitSlot = KIT_SLOT_FOR_GUI[slotId];
        if (kitSlot >= 0 && !kitContents[kitSlot].method_7960()) {
            // The icon is taken from kitContents rather than the container, so it carries no click
            // hint, and its count is forced to one.
            class_1799 icon = kitContents[kitSlot].method_46651(1);
            KitManager.saveIcon(server, kitName, icon);
            sp.method_64398(VexText.literal(sp, "§a[TellaRix] Set icon for kit §e" + kitName + "§a to §f" + icon.method_7964().getString() + "§a."));
            openIconList(sp);
        }
        // Reached after a successful pick too, and for every in-range cell, mapped or not.
        vanillaClick(slotId, button, player);
    }

    /**
     * returnPage is handed on so the kit list reopens at the page stored when this menu was
     * created.
     */
    private void openIconList(class_3222 sp) {
        sp.method_17355(new class_747(
                (cid, inv, p) -> new KitListMenu(cid, inv, server, KitListMenu.Mode.ICON, returnPage, null),
                VexText.literal("§6Kit Icons")));
    }

    private static class_1799 makeBack() {
        return KitListMenu.makeItem(class_1802.field_8107, "§f« Back to Kits", "§7Return to the kit list.");
    }

    public boolean method_7597(class_1657 p) { return true; }
    /**
     * Shift-click moves nothing out of or into this menu.
     */
    public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
