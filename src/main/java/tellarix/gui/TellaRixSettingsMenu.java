/*
 * Builds a 54-cell menu that lists the global gameplay settings page by page and edits them by
 * clicking. refresh() is the only method that draws. It reloads the entries from SettingsCli,
 * clamps the page, paints the bottom row and fills the grid, and every page turn or setting click
 * calls it again. vexClicked maps a grid cell back to an entry index with the same page
 * arithmetic. It hands that key to SettingsCli.click and persists the global scope only when no
 * error comes back. The LOOKS table is filled once in the static block and supplies the names and
 * icons that displayName and iconFor return.
 */
package tellarix.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;
import tellarix.compat.VexMenu;
import tellarix.i18n.VexText;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;

/**
 * The global settings menu behind {@code /tellarix settings}: one cell per setting of
 * {@link SettingsCli#entries} for the global scope, server-wide keys included. The top five rows
 * form a 45-cell grid; the bottom row holds previous (45), page info (49) and next (53).
 * Left click moves a setting forward, right click back, Shift by the bigger step. Every change is
 * saved at once.
 */
public final class TellaRixSettingsMenu extends VexMenu {

    private static final int ROWS = 6;
    /**
     * GRID_SLOTS is also the page size: page p shows entries p * 45 through p * 45 + 44.
     */
    private static final int GRID_SLOTS = 9 * 5;

    private static final int SLOT_PREV = GRID_SLOTS;
    private static final int SLOT_INFO = GRID_SLOTS + 4;
    private static final int SLOT_NEXT = GRID_SLOTS + 8;

    /**
     * Pairs a display name with an icon item; looks are fixed when the class loads, unlike the
     * entries, which change on every refresh.
     */
    private record Look(String name, class_1792 icon) {}

    /** Display name and icon per setting key; the team settings rows use them too. */
    private static final Map<String, Look> LOOKS = new HashMap<>();

    /**
     * A repeated key replaces its earlier look, since HashMap.put keeps the last value.
     */
    private static void look(String key, String name, class_1792 icon) {
        LOOKS.put(key, new Look(name, icon));
    }

    static {
        // Keys are matched against SettingsCli entry keys exactly, hyphens included (spread-out,
        // shulker-regear). A setting with no look here still gets a cell, under its raw key and
        // the fallback icon.
        look("bridgemode", "Bridge Mode", class_1802.field_8281);
        look("attackrange", "Attack Range", class_1802.field_8802);
        look("equiparmor", "Equip Armour", class_1802.field_8862);
        look("usepotions", "Use Potions", class_1802.field_8574);
        look("retreat", "Retreat", class_1802.field_8071);
        look("retreattohealthreshold", "Retreat Health", class_1802.field_8071);
        look("healing", "Healing", class_1802.field_8463);
        look("usecobwebs", "Use Cobwebs", class_1802.field_8786);
        look("hitweb", "Hit Web", class_1802.field_8786);
        look("webdrain", "Web Drain", class_1802.field_8550);
        look("webdrainchance", "Web Drain Chance", class_1802.field_8550);
        look("bunnyhop", "Bunny Hop", class_1802.field_8479);
        look("autotarget", "Auto Target", class_1802.field_22420);
        look("targetplayers", "Target Players", class_1802.field_8575);
        look("targetbots", "Target Bots", class_1802.field_8694);
        look("targetmobs", "Target Mobs", class_1802.field_8777);
        look("ignorecreative", "Ignore Creative", class_1802.field_8077);
        look("revengemode", "Revenge Mode", class_1802.field_8371);
        look("carting", "TNT Carts", class_1802.field_8069);
        look("cartmode", "Cart Mode", class_1802.field_8069);
        look("cartdoctrine", "Cart Doctrine", class_1802.field_8626);
        look("enderpearl", "Ender Pearls", class_1802.field_8634);
        look("pearlchasing", "Pearl Chasing", class_1802.field_8634);
        look("botleaveondeath", "Leave On Death", class_1802.field_23141);
        look("buildup", "Build Up", class_1802.field_22421);
        look("buildupminheight", "Build Up Height", class_1802.field_22421);
        look("chorusescape", "Chorus Escape", class_1802.field_8233);
        look("fireescape", "Fire Escape", class_1802.field_8705);
        look("webescape", "Web Escape", class_1802.field_8276);
        look("waterbucketclutch", "Water Bucket Clutch", class_1802.field_8705);
        look("shulkersteal", "Shulker Steal", class_1802.field_8545);
        look("spread-out", "Spread Out", class_1802.field_8251);
        look("shulker-regear", "Shulker Regear", class_1802.field_8545);
        look("enderchestregear", "Ender Chest Regear", class_1802.field_8466);
        look("pickuploot", "Pick Up Loot", class_1802.field_8106);
        look("lootpackradius", "Loot Radius", class_1802.field_8106);
        look("botping", "Bot Ping", class_1802.field_8619);
        look("doblockexplosion", "Block Explosions", class_1802.field_8626);
        look("speednojump", "Speed Without Jumping", class_1802.field_8479);
        look("macetotem", "Mace Totem", class_1802.field_8288);
        look("chasespread", "Chase Spread", class_1802.field_8719);
        look("placeblocksmoving", "Place Blocks Moving", class_1802.field_8281);
        look("offhand", "Off Hand", class_1802.field_8255);
        look("offhandtotemhearts", "Off-Hand Totem Health", class_1802.field_8288);
        look("strafeincombo", "Strafe In Combo", class_1802.field_8153);
        look("usebows", "Use Bows", class_1802.field_8102);
        look("orbitalstrike", "Orbital Strike", class_1802.field_8301);
        look("wander", "Wander When Idle", class_1802.field_8370);
        look("riptideanywhere", "Riptide Anywhere", class_1802.field_8547);
        look("elytramace", "Elytra Mace", class_1802.field_8833);
        look("elytraspear", "Elytra Spear", class_1802.field_8833);
        look("jumpresetchance", "Jump Reset Chance", class_1802.field_8777);
        look("counterstunchance", "Counter Stun Chance", class_1802.field_8255);
        look("shieldmacedive", "Shield On Mace Dive", class_1802.field_8255);
        look("fastshield", "Fast Shield Cooldown", class_1802.field_8255);
        look("nametagcolour", "Name Tag Colour", class_1802.field_8446);
        look("speardash", "Spear Dash", class_1802.field_8547);
        look("stunslam", "Stun Slam", class_1802.field_49814);
        look("pearlcatch", "Pearl Catch", class_1802.field_8634);
        look("pearlcatchtype", "Pearl Catch Type", class_1802.field_8634);
        look("elytraglide", "Elytra Glide", class_1802.field_8833);
        look("pearlgrapple", "Pearl Grapple", class_1802.field_8719);
        look("backstab", "Backstab", class_1802.field_8091);
        look("shielddrain", "Shield Drain", class_1802.field_8255);
        look("hotbarshield", "Hotbar Shield", class_1802.field_8255);
        look("stunslamchance", "Stun Slam Chance", class_1802.field_49814);
        look("gamelogs", "Game Logs", class_1802.field_8407);
        look("botspawnmobs", "Bots Spawn Mobs", class_1802.field_49821);
        look("kitpotiondosplash", "Splash Kit Potions", class_1802.field_8436);
        look("gotomining", "Dig While Marching", class_1802.field_8281);
        look("silent", "Silent Commands", class_1802.field_8153);
        look("stats", "Statistics", class_1802.field_8204);
        look("botadvancements", "Bot Advancements", class_1802.field_8287);
        look("tags", "BOT Tags", class_1802.field_8639);
    }

    /**
     * Every one of the 54 cells is overwritten on each refresh(), so nothing placed here lasts
     * past the next redraw.
     */
    private final class_1277 container = new class_1277(ROWS * 9);
    /**
     * Kept so that a successful click can persist the scope.
     */
    private final MinecraftServer server;
    /**
     * The menu only ever edits this one global scope instance; click and persist both go through
     * it.
     */
    private final GameplaySettingsScope scope = GameplaySettingsScope.global();
    /** Read again after every click, so the cells always show the stored values. */
    private List<SettingsCli.Entry> entries;
    /**
     * Zero-based, shown to the player as page + 1, and pulled back by refresh() when the entry
     * list shrinks.
     */
    private int page = 0;

    public TellaRixSettingsMenu(int syncId, class_1661 playerInv, MinecraftServer server) {
        super(class_3917.field_17327, syncId, playerInv);
        BukkitCompat.setMenuPlayer(this, playerInv);
        this.server = server;
        // Runs before any slot is added, so the container is already filled when the slots are
        // attached to it.
        refresh();

        // Menu slot ids 0..53 equal the container indices; the player inventory follows.
        for (int r = 0; r < ROWS; r++)
            for (int c = 0; c < 9; c++)
                this.method_7621(new KitListMenu.LockedSlot(container, c + r * 9, 8 + c * 18, 18 + r * 18));
        // Player main inventory: inventory indices 9..35 become menu slot ids 54..80.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                this.method_7621(new class_1735(playerInv, c + r * 9 + 9, 8 + c * 18, 103 + r * 18));
        // Hotbar: inventory indices 0..8 become slot ids 81..89, the last slots of the menu.
        for (int c = 0; c < 9; c++)
            this.method_7621(new class_1735(playerInv, c, 8 + c * 18, 161));
    }

    /** Opens the global settings menu for the player. */
    public static void open(class_3222 viewer) {
        // The server is looked up once and captured by the factory lambda, which builds a new menu
        // each time it is called.
        MinecraftServer server = viewer.method_51469().method_8503();
        viewer.method_17355(new class_747((id, inv, p) -> new TellaRixSettingsMenu(id, inv, server),
                VexText.literal("§6TellaRix Settings")));
    }

    /** The name shown for a setting key; an unknown key is shown as it is. */
    public static String displayName(String key) {
        Look l = LOOKS.get(key);
        return l != null ? l.name() : key;
    }

    /** The icon for a setting key; paper for an unknown key. */
    public static class_1792 iconFor(String key) {
        Look l = LOOKS.get(key);
        return l != null ? l.icon() : class_1802.field_8407;
    }

    // ── Rendering ─────────────────────────────────────────────────────────

    private void refresh() {
        // Entries are fetched again on every redraw, because their count and values may have
        // changed since the last one.
        entries = SettingsCli.entries(scope);
        // Ceiling division with a floor of one page: 80 entries give (80 + 44) / 45 = 2 pages, and
        // 0 entries still give 1 page.
        int totalPages = Math.max(1, (entries.size() + GRID_SLOTS - 1) / GRID_SLOTS);
        // If the list shrank while the player was on a later page, the page drops to the last one
        // that still exists instead of showing an empty grid.
        if (page >= totalPages) page = totalPages - 1;
        // One filler stack is built, and each bottom-row cell receives its own copy of it, so no
        // two cells share a stack.
        class_1799 fill = KitListMenu.makeItem(McCompat.pane(class_1767.field_7944), " ");
        for (int i = GRID_SLOTS; i < ROWS * 9; i++) container.method_5447(i, fill.method_7972());
        // The info, previous and next cells are written after the filler, so they replace it in
        // cells 49, 45 and 53.
        container.method_5447(SLOT_INFO, KitListMenu.makeItem(class_1802.field_8407,
                "§fPage §e" + (page + 1) + " §f/ §e" + totalPages,
                "§7" + entries.size() + " setting(s)",
                "§8Left: next / up · Right: back / down",
                "§8Shift: bigger step"));
        // On the first page the previous cell stays filler; vexClicked likewise turns back only
        // when page > 0.
        container.method_5447(SLOT_PREV, page > 0
                ? KitListMenu.makeItem(class_1802.field_8107, "§f« Previous page") : fill.method_7972());
        // The next cell appears only while a later page exists: with 80 entries it shows on page 0
        // and not on page 1.
        container.method_5447(SLOT_NEXT, page + 1 < totalPages
                ? KitListMenu.makeItem(class_1802.field_8107, "§fNext page »") : fill.method_7972());
        // Cells past the end of the list get the empty stack: on page 1 with 80 entries, cells
        // 0..34 show entries 45..79 and cells 35..44 are empty.
        for (int i = 0; i < GRID_SLOTS; i++) {
            int idx = page * GRID_SLOTS + i;
            container.method_5447(i, idx < entries.size() ? entryItem(entries.get(idx)) : class_1799.field_8037);
        }
    }

    /**
     * Name and value share one colour: yellow for any non-BOOL kind, and for BOOL green when the
     * value is exactly on and red for anything else, null included.
     */
    private static class_1799 entryItem(SettingsCli.Entry e) {
        String colour = !e.kind().equals("BOOL") ? "§e" : "on".equals(e.value()) ? "§a" : "§c";
        List<String> lore = new ArrayList<>();
        lore.add("§7Value: " + colour + e.value());
        // A null description adds no lines, because wrap of an empty string returns none;
        // descriptions are broken into lines of at most 40 characters.
        for (String line : wrap(e.description() == null ? "" : e.description(), 40)) lore.add("§7" + line);
        // Options are listed only for non-BOOL kinds with a non-empty values list, so a toggle
        // never spells out on/off.
        if (!e.kind().equals("BOOL") && !e.values().isEmpty()) {
            for (String line : wrap("Options: " + String.join(", ", e.values()), 40)) lore.add("§8" + line);
        }
        // The last two lore lines are always the click help and the chat command for the same key.
        lore.add(controls(e));
        lore.add("§8/tellarix settings " + e.key());
        return KitListMenu.makeItem(iconFor(e.key()), colour + displayName(e.key()), lore.toArray(String[]::new));
    }

    /**
     * ENUM and COLOUR share a cycling hint, and any other kind is shown as numeric. Numeric kinds
     * ask SettingsCli.numberSteps for their steps: index 0 for a plain click, index 1 for Shift.
     * With steps {1.0, 5.0} the line reads Left +1 · Right −1 · Shift ±5.
     */
    private static String controls(SettingsCli.Entry e) {
        return switch (e.kind()) {
            case "BOOL" -> "§8Click to switch on/off";
            case "ENUM", "COLOUR" -> "§8Left: next · Right: previous";
            default -> {
                double[] st = SettingsCli.numberSteps(e.key());
                yield "§8Left +" + step(st[0]) + " · Right −" + step(st[0]) + " · Shift ±" + step(st[1]);
            }
        };
    }

    /**
     * Whole numbers lose their trailing .0 through the long cast, so 5.0 prints as 5 while 0.5
     * prints as 0.5.
     */
    private static String step(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /**
     * Splits text into lines of at most width characters at spaces; a longer word gets a line of
     * its own. Blank text gives no lines.
     */
    static List<String> wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Trimming first keeps split from yielding a leading empty token; the isEmpty check still
        // skips the single empty token that blank text splits into.
        for (String word : text.trim().split("\\s+")) {
            if (word.isEmpty()) continue;
            // A line is flushed only when it already has text and a space plus the word would pass
            // the width. With width 10, alpha beta fits exactly (5 + 1 + 4 = 10) and gamma starts
            // a new line.
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                out.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        // Flushes the last line; without this the final words would be lost.
        if (line.length() > 0) out.add(line.toString());
        return out;
    }

    // ── Interaction ───────────────────────────────────────────────────────

    @Override
    protected void vexClicked(int slotId, int button, boolean quick, class_1657 player) {
        // Only server-side players are handled; for any other player the click is ignored
        // entirely.
        if (!(player instanceof class_3222 sp)) return;
        // In the 54 menu cells, only clicks for which isPlainClick() holds go further; the others
        // are dropped before any page turn or setting change.
        if (slotId >= 0 && slotId < ROWS * 9 && !isPlainClick()) return;
        if (slotId == SLOT_PREV && page > 0) {
            page--; refresh(); this.method_34252();
            return;
        }
        // Same test as page + 1 < totalPages: with 80 entries, page 0 passes (45 < 80) and page 1
        // fails (90 < 80 is false).
        if (slotId == SLOT_NEXT && (page + 1) * GRID_SLOTS < entries.size()) {
            page++; refresh(); this.method_34252();
            return;
        }
        if (slotId >= 0 && slotId < GRID_SLOTS) {
            int idx = page * GRID_SLOTS + slotId;
            // A click on an empty grid cell past the last entry changes nothing and skips the
            // redraw.
            if (idx >= entries.size()) return;
            // Button 1 is a right click; a shift click takes the bigger step.
            String err = SettingsCli.click(scope, entries.get(idx).key(), button != 1, quick);
            // SettingsCli.click returns an error line or null. The scope is saved only on null, so
            // a rejected change is never written.
            if (err != null) sp.method_64398(VexText.literal(sp, "[TellaRix] " + err));
            else scope.persist(server);
            // The redraw runs on both paths, so after an error the cell shows the stored value
            // again.
            refresh(); this.method_34252();
            return;
        }
        // Everything not handled above goes to vanillaClick: player inventory slots, the info
        // cell, and a previous or next cell with no page to turn to.
        vanillaClick(slotId, button, player);
    }

    @Override public boolean method_7597(class_1657 p)                 { return true; }
    @Override public class_1799 method_7601(class_1657 p, int i) { return class_1799.field_8037; }
}
