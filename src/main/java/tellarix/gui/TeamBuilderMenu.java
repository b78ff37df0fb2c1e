/*
 * Lets a player choose which online bots and which human players belong to one named team, and
 * writes that choice to TeamManager. The constructor seeds the selection from any saved team,
 * snapshots the online bot and human lists, paints the 54-slot container, and registers locked
 * menu slots followed by the player inventory. On every second refresh call, both lists are
 * re-read, the grid is repainted only if either list changed, and stale bot picks are pruned.
 * vexClicked routes each click to save, hand-off, select or deselect all, page buttons or a single
 * toggle; every click that changes the selection commits it to TeamManager at once. The page
 * indexes, the two selection sets and the cached lists are shared state that every repaint helper
 * reads.
 */
package tellarix.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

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
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.compat.McCompat;
import tellarix.compat.VexMenu;
import tellarix.i18n.VexText;
import tellarix.team.TeamManager;

/**
 * Chest menu for building named bot teams.
 *
 * Slot layout (6 rows, followed by the player inventory):
 * [ bot heads — up to BOT_GRID_MEMBERS, alphabetical, paginated ] rows 0-3
 * [ 36 prev players, 37-43 human/guest heads, 44 next players ] row 4
 * [ 45 Select All, 46 Deselect All, 47/48 bot pages, 49 count, 50 targets, 52 save, 53 settings ] row 5
 */
public final class TeamBuilderMenu extends VexMenu {

    private static final int ROWS = 6;
    /**
     * Six rows of nine give container indices 0–53; vexClicked treats only ids below this as menu
     * slots.
     */
    private static final int SIZE = ROWS * 9; // 54

    /** Row 5 controls. */
    private static final int SLOT_SELECT_ALL   = 45;
    private static final int SLOT_DESELECT_ALL = 46;
    private static final int SLOT_COUNT        = 49;
    private static final int SLOT_TARGETS      = 50;
    private static final int SLOT_SAVE         = 52;
    private static final int SLOT_SETTINGS     = 53;

    /**
     * The bot page buttons sit in row 5 beside Deselect All, because rows 0–3 are entirely taken
     * by the bot grid.
     */
    private static final int SLOT_BOT_PREV = 47;
    private static final int SLOT_BOT_NEXT = 48;
    /** Size of the bot grid (rows 0–3); row 4 is for human picks only. */
    private static final int BOT_GRID_MEMBERS = 36;
    /**
     * Zero-based page indexes; rebuildGrid clamps both when their list shrinks, so they never
     * point past the last page there.
     */
    private int botPage = 0;
    private int humanPage = 0;
    /**
     * Seven human heads fill slots 37–43, which leaves 36 and 44 on either side for the human page
     * buttons.
     */
    private static final int SLOT_HUMAN_ROW = 37;
    private static final int HUMAN_PER_PAGE = 7;

    private static final int SLOT_HUMAN_PREV = 36;
    private static final int SLOT_HUMAN_NEXT = 44;

    /**
     * Holds the items shown in the 54 menu slots; each one is exposed to the client through a
     * LockedSlot registered in the constructor.
     */
    private final class_1277  container;
    private final MinecraftServer server;
    private final String       teamName;
    /**
     * When true, the save button text changes and the targets and settings slots only show a
     * command hint. vexClicked skips its hand-off branches for them, so clicks there fall through
     * to vanillaClick.
     */
    private final boolean      membersOnly;

    /** Bot usernames currently selected for this team (preserves click order). */
    private final Set<String> selected = new LinkedHashSet<>();
    /** Non-bot teammates (real players + online friends). */
    private final Set<String> selectedHumans = new LinkedHashSet<>();

    /** Online bots that are unassigned or on this team, alphabetical; paginated and refreshed periodically. */
    private List<String> botList;
    /** Online human entries (paginated), refreshed periodically. */
    private List<PlayerMenuHelper.HumanEntry> humanList = new ArrayList<>();

    /**
     * Counts method_7623 calls so the list comparison runs on every second call rather than every
     * call.
     */
    private int refreshTick = 0;

    public TeamBuilderMenu(int containerId, class_1661 playerInventory,
                           MinecraftServer server, String teamName) {
        // Builds the full variant with working targets and settings buttons.
        this(containerId, playerInventory, server, teamName, false);
    }

    public TeamBuilderMenu(int containerId, class_1661 playerInventory,
                           MinecraftServer server, String teamName, boolean membersOnly) {
        super(class_3917.field_17327, containerId, playerInventory);
        BukkitCompat.setMenuPlayer(this, playerInventory);

        this.server      = server;
        String canon     = TeamManager.canonicalName(teamName);
        // canonicalName may return null; the raw name is then kept, so teamName is never null if
        // the argument was not.
        this.teamName    = canon != null ? canon : teamName;
        this.membersOnly = membersOnly;
        container         = new class_1277(SIZE);

        // ── Pre-populate from existing team ───────────────────────────────────
        TeamManager.BotTeam existing = TeamManager.get(this.teamName);
        // Humans go through addHumanSelected so names that differ only in case collapse into one
        // entry.
        if (existing != null) {
            selected.addAll(existing.getBotNames());
            for (String pname : existing.getPlayerNames()) {
                addHumanSelected(pname);
            }
        }

        // Both lists must exist before rebuildGrid, refreshCountSlot and refreshSelectAllSlots
        // run, since all three read them.
        botList = currentBotList();
        humanList = PlayerMenuHelper.onlineHumans(server, this.teamName);

        // ── Fill background with pane glass ───────────────────────────────────
        class_1799 filler = makeItem(McCompat.pane(class_1767.field_7944), " ");
        // Every slot starts as the filler pane, so positions no later step writes (slot 51) stay
        // decorative.
        for (int i = 0; i < SIZE; i++) container.method_5447(i, filler.method_7972());

        // ── Build the grid (bot heads + unified guest row, paginated) ─────────
        rebuildGrid();
        // Count and select-all states depend on the seeded selection and both lists, so they are
        // painted after rebuildGrid.
        refreshCountSlot();
        refreshSelectAllSlots();

        // ── SAVE ─────────────────────────────────────────────────────────────
        container.method_5447(SLOT_SAVE,
            makeItem(McCompat.pane(class_1767.field_7961),
                membersOnly ? "§a✔ Save roster" : "§a✔ Save Team",
                membersOnly ? ("§7Save bots + human players for §e" + teamName + "§7.")
                            : ("§7Save and assign selected bots"),
                membersOnly ? "" : ("§7to team §e" + teamName + "§7.")));

        // In members-only mode the targets and settings slots only display the command to type.
        if (membersOnly) {
            container.method_5447(SLOT_TARGETS,
                makeItem(class_1802.field_8407, "§7Attack targets",
                    "§8/tellarix team " + teamName + " targets"));
            container.method_5447(SLOT_SETTINGS,
                makeItem(class_1802.field_8407, "§7Gameplay settings",
                    "§8/tellarix team " + teamName + " settings"));
        } else {
            // ── Attack targets ────────────────────────────────────────────────────
            container.method_5447(SLOT_TARGETS,
                makeItem(class_1802.field_8371, "§cAttack Targets →",
                    "§7Who this team fights (modes, grid).",
                    "§8§e/tellarix team " + teamName + " targets"));

            container.method_5447(SLOT_SETTINGS,
                makeItem(class_1802.field_8251, "§eGameplay Settings →",
                    "§7Same options as §e/tellarix settings",
                    "§7but only for bots in §e" + teamName + "§7."));
        }

        // ── Menu slots and player inventory ───────────────────────────────────
        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
        // Container slots were added first, so their menu ids 0–53 equal container indices, which
        // every slot constant relies on. Player inventory indices 9–35 follow in three rows from
        // y=138, and the hotbar indices 0–8 come last at y=196.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 138 + row * 18));
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 196));
    }

    // ── Refresh: rebuild the grid if the online bot or human list changed ─────

    @Override
    public void method_7623() {
        // The superclass runs on every call; only the list comparison is throttled.
        super.method_7623();
        // With a limit of 2, calls alternate between returning early and doing the full refresh.
        if (++refreshTick < 2) return;
        refreshTick = 0;

        List<String> freshBots = currentBotList();
        // List equality compares contents in order, so a bot joining, leaving or changing team all
        // count as a change.
        boolean botsChanged = !freshBots.equals(botList);
        botList = freshBots;
        List<PlayerMenuHelper.HumanEntry> freshHumans = PlayerMenuHelper.onlineHumans(server, teamName);
        boolean humansChanged = !freshHumans.equals(humanList);
        humanList = freshHumans;

        if (botsChanged || humansChanged) {
            // Example: 40 bots viewed on page 1, then the list shrinks to 30; maxBotPage becomes 0
            // and the page moves back.
            if (botPage > maxBotPage()) botPage = maxBotPage();
            rebuildGrid();
            refreshSelectAllSlots();
            method_34252();
        }
        // Pruning runs on every refresh, even without a list change, and can shrink the selection,
        // so the count slot is repainted afterwards as well.
        pruneSelectedFromStaleRoster();
        refreshCountSlot();
    }

    /** Drops selected bots that are neither on the saved roster nor in the online bot list. */
    private void pruneSelectedFromStaleRoster() {
        TeamManager.BotTeam roster = TeamManager.get(teamName);
        if (roster == null) return;
        // A selected bot survives if it is saved on the roster or still online and eligible. With
        // no saved team the method returns early, so unsaved picks of vanished bots are kept.
        selected.removeIf(n -> !roster.getBotNames().contains(n) && !botList.contains(n));
    }

    private int botPageSize() {
        return BOT_GRID_MEMBERS;
    }

    /**
     * Zero-based last page index: 36 bots give 0, 37 give 1, and an empty list gives 0.
     */
    private int maxBotPage() {
        int ps = botPageSize();
        if (botList.isEmpty() || ps <= 0) return 0;
        return (botList.size() - 1) / ps;
    }

    /**
     * Keeps only online entries that are neither real players nor practice bots and are either
     * unassigned or already on this team. Names are sorted in natural String order, so uppercase
     * names come before lowercase ones.
     */
    private List<String> currentBotList() {
        return server.method_3760().method_14571().stream()
            .filter(p -> !PlayerMenuHelper.isRealPlayer(p))
            .filter(p -> !BotManager.isPracticeBot(p.method_5477().getString()))
            .filter(p -> {
                TeamManager.BotTeam assignedTeam = TeamManager.getTeamForBot(p.method_5477().getString());
                return assignedTeam == null || assignedTeam.getName().equals(teamName);
            })
            .map(p -> p.method_5477().getString())
            .sorted()
            .collect(Collectors.toList());
    }

    /** (Re)paint the bot grid and the human row from {@link #botList} and {@link #humanList}. */
    private void rebuildGrid() {
        class_1799 filler = makeItem(McCompat.pane(class_1767.field_7944), " ");

        int ps = botPageSize();
        // Clears the whole 36-slot grid first, so a partially filled last page leaves no heads
        // from the previous page.
        for (int i = 0; i < ps; i++) container.method_5447(i, filler.method_7972());

        if (botList.isEmpty()) {
            botPage = 0;
            // Slot 4 is the middle of the top row, where the hint is shown when no eligible bot is
            // online.
            container.method_5447(4,
                makeItem(class_1802.field_8077, "§cNo bots spawned yet",
                    "§7Use §e/tellarix spawn <name>",
                    "§7to spawn bots, then reopen",
                    "§7this menu to assign them."));
        } else {
            if (botPage > maxBotPage()) botPage = maxBotPage();
            int offset = botPage * ps;
            // Example: 40 bots on page 1 give offset 36 and shown 4, so slots 0–3 get heads and
            // 4–35 stay filler.
            int shown = Math.min(ps, botList.size() - offset);
            for (int i = 0; i < shown; i++) {
                container.method_5447(i, makeBotHead(botList.get(offset + i)));
            }
        }
        refreshPaginationSlots(filler);

        int maxHumanPage = maxHumanPage();
        // Clamps the human page in the same way as the bot page, for when guests leave.
        if (humanPage > maxHumanPage) humanPage = maxHumanPage;
        int hOffset = humanPage * HUMAN_PER_PAGE;
        for (int j = 0; j < HUMAN_PER_PAGE; j++) {
            int slot = SLOT_HUMAN_ROW + j;
            int hidx = hOffset + j;
            if (hidx < humanList.size()) {
                container.method_5447(slot, makeHumanHead(humanList.get(hidx)));
            } else if (j == 3 && humanList.isEmpty()) {
                container.method_5447(slot,
                    makeItem(class_1802.field_8575, "§8No guests online",
                        "§7LAN / Essential friends appear here",
                        "§7when they join your world."));
            } else {
                container.method_5447(slot, filler.method_7972());
            }
        }
        refreshHumanPaginationSlots(filler);
    }

    /**
     * Example: 15 humans give (15-1)/7 = 2, so there are three pages; an empty list gives 0.
     */
    private int maxHumanPage() {
        if (humanList.isEmpty()) return 0;
        return (humanList.size() - 1) / HUMAN_PER_PAGE;
    }

    private void refreshHumanPaginationSlots(class_1799 filler) {
        // With a single page both side slots become plain filler, and clicks on them fall through
        // to vanillaClick.
        if (maxHumanPage() <= 0) {
            container.method_5447(SLOT_HUMAN_PREV, filler.method_7972());
            container.method_5447(SLOT_HUMAN_NEXT, filler.method_7972());
            return;
        }
        // Both buttons carry the same one-based page line, for example "Players page 2/3".
        int pages = maxHumanPage() + 1;
        String pageLine = "§7Players page §f" + (humanPage + 1) + "§7/§f" + pages;
        // On the first page the previous slot shows a dim pane instead of an arrow; the click
        // handler also checks humanPage > 0, so it does nothing there.
        if (humanPage > 0) {
            container.method_5447(SLOT_HUMAN_PREV,
                makeItem(class_1802.field_8236, "§e◀ Prev players", pageLine));
        } else {
            container.method_5447(SLOT_HUMAN_PREV,
                makeItem(McCompat.pane(class_1767.field_7944), "§8◀ First page", pageLine));
        }
        if (humanPage < maxHumanPage()) {
            container.method_5447(SLOT_HUMAN_NEXT,
                makeItem(class_1802.field_8236, "§eNext players ▶", pageLine));
        } else {
            container.method_5447(SLOT_HUMAN_NEXT,
                makeItem(McCompat.pane(class_1767.field_7944), "§8Last page ▶", pageLine));
        }
    }

    private void refreshPaginationSlots(class_1799 filler) {
        // This mirrors the human pagination for the bot grid, including the filler shown when only
        // one page exists.
        if (maxBotPage() <= 0) {
            container.method_5447(SLOT_BOT_PREV, filler.method_7972());
            container.method_5447(SLOT_BOT_NEXT, filler.method_7972());
            return;
        }
        int pages = maxBotPage() + 1;
        String pageLine = "§7Bots page §f" + (botPage + 1) + "§7/§f" + pages;
        // The tooltip shows the page size, 36, taken from botPageSize.
        if (botPage > 0) {
            container.method_5447(SLOT_BOT_PREV,
                makeItem(class_1802.field_8236, "§e◀ Previous bots", pageLine,
                    "§8Click for previous " + botPageSize() + " bots"));
        } else {
            container.method_5447(SLOT_BOT_PREV,
                makeItem(McCompat.pane(class_1767.field_7944), "§8◀ First page", pageLine));
        }
        if (botPage < maxBotPage()) {
            container.method_5447(SLOT_BOT_NEXT,
                makeItem(class_1802.field_8236, "§eNext bots ▶", pageLine,
                    "§8Click for next " + botPageSize() + " bots"));
        } else {
            container.method_5447(SLOT_BOT_NEXT,
                makeItem(McCompat.pane(class_1767.field_7944), "§8Last page ▶", pageLine));
        }
    }

    // ── Click handling ────────────────────────────────────────────────────────

    @Override
    protected void vexClicked(int slotId, int button, boolean quickMove, class_1657 player) {
        // Inside the menu, only plain clicks are acted on. Ids outside 0–53 pass this check, match
        // none of the branches below, and end in vanillaClick.
        if (slotId >= 0 && slotId < SIZE && !isPlainClick()) return;
        // ── Save ──────────────────────────────────────────────────────────────
        if (slotId == SLOT_SAVE) {
            // Bots are committed before humans. The game settings are written only when
            // TellaRix.SERVER is set.
            commitBotRoster();
            // Both rosters are committed before the settings are persisted, so the saved file
            // holds the selection as shown.
            commitHumanRoster();
            if (TellaRix.SERVER != null) SettingsPersistence.save(TellaRix.SERVER);
            if (player instanceof class_3222 sp) {
                TeamManager.BotTeam saved = TeamManager.get(teamName);
                // The summary is read back from TeamManager after committing, so it reports the
                // stored roster rather than the local sets.
                String humans = saved == null || saved.getPlayerNames().isEmpty()
                    ? "§8(none)"
                    : ("§f" + String.join("§7, §f", saved.getPlayerNames()));
                sp.method_64398(VexText.literal(
                    "§a[TellaRix] Team §e" + teamName
                        + " §asaved — §7bots: §f" + (saved != null ? saved.getBotNames().size() : 0)
                        + "§7, humans: " + humans
                        + "§7. §8(Use §e/tellarix team join§8 to add yourself; deselect here to remove.)"));
                sp.method_7346();
            }
            return;
        }

        // Committing and persisting before opening the targets menu keeps the current selection
        // when the player leaves through this button.
        if (!membersOnly && slotId == SLOT_TARGETS) {
            commitBotRoster();
            commitHumanRoster();
            if (TellaRix.SERVER != null) SettingsPersistence.save(TellaRix.SERVER);
            if (player instanceof class_3222 sp) {
                sp.method_17355(new class_747(
                    (id, inv, p) -> new TeamTargetsMenu(id, inv, server, teamName),
                    VexText.literal("Team targets: " + teamName)));
            }
            return;
        }

        // The same commit-and-persist sequence runs before handing off to TeamSettingsMenu.
        if (!membersOnly && slotId == SLOT_SETTINGS) {
            commitBotRoster();
            commitHumanRoster();
            if (TellaRix.SERVER != null) SettingsPersistence.save(TellaRix.SERVER);
            if (player instanceof class_3222 sp) {
                TeamSettingsMenu.open(sp, teamName);
            }
            return;
        }

        // ── Select All ────────────────────────────────────────────────────────
        if (slotId == SLOT_SELECT_ALL) {
            // Adds every listed bot, including those on other pages, and every human except those
            // on another team.
            selected.addAll(botList);
            for (PlayerMenuHelper.HumanEntry e : humanList) {
                if (e.state() != PlayerMenuHelper.HumanRowState.ON_OTHER_TEAM)
                    addHumanSelected(e.name());
            }
            commitBotRoster();
            commitHumanRoster();
            // Both commits ran first and commitHumanRoster reloaded humanList, so this repaint
            // shows the updated head states. Unlike rebuildGrid, it does not clamp pages.
            refreshBotAndHumanVisuals();
            refreshCountSlot();
            refreshSelectAllSlots();
            method_34252();
            return;
        }

        // ── Deselect All ──────────────────────────────────────────────────────
        if (slotId == SLOT_DESELECT_ALL) {
            // Both sets are emptied and committed, so the saved team loses all bots and humans at
            // once.
            selected.clear();
            selectedHumans.clear();
            commitBotRoster();
            commitHumanRoster();
            refreshBotAndHumanVisuals();
            refreshCountSlot();
            refreshSelectAllSlots();
            method_34252();
            return;
        }

        // ── Bot grid pagination ───────────────────────────────────────────────
        if (slotId == SLOT_BOT_PREV && botPage > 0) {
            botPage--;
            rebuildGrid();
            refreshCountSlot();
            refreshSelectAllSlots();
            method_34252();
            return;
        }
        // The page index is bounded by maxBotPage, so a click on the last page does nothing here.
        if (slotId == SLOT_BOT_NEXT && botPage < maxBotPage()) {
            botPage++;
            rebuildGrid();
            refreshCountSlot();
            refreshSelectAllSlots();
            method_34252();
            return;
        }

        // ── Toggle a bot ──────────────────────────────────────────────────────
        int ps = botPageSize();
        int offset = botPage * ps;
        if (slotId >= 0 && slotId < ps) {
            // Example: on page 1, slot 5 maps to botList index 41.
            int idx = offset + slotId;
            // Filler slots beyond the end of the list ignore clicks.
            if (idx >= botList.size()) return;
            String name = botList.get(idx);
            if (selected.contains(name)) selected.remove(name);
            else                         selected.add(name);
            commitBotRoster();
            // Only the clicked head is repainted; the other heads do not depend on this bot's
            // state.
            container.method_5447(slotId, makeBotHead(name));
            refreshCountSlot();
            refreshSelectAllSlots();
            method_34252();
            return;
        }

        // ── Human pagination ──────────────────────────────────────────────────
        if (slotId == SLOT_HUMAN_PREV && humanPage > 0) {
            humanPage--;
            rebuildGrid();
            refreshCountSlot();
            refreshSelectAllSlots();
            method_34252();
            return;
        }
        if (slotId == SLOT_HUMAN_NEXT && humanPage < maxHumanPage()) {
            humanPage++;
            rebuildGrid();
            refreshCountSlot();
            refreshSelectAllSlots();
            method_34252();
            return;
        }

        // ── Toggle a human teammate ───────────────────────────────────────────
        if (slotId >= SLOT_HUMAN_ROW && slotId < SLOT_HUMAN_ROW + HUMAN_PER_PAGE) {
            // Example: page 2, slot 40 maps to index 2*7 + 3 = 17.
            int idx = humanPage * HUMAN_PER_PAGE + (slotId - SLOT_HUMAN_ROW);
            if (idx < 0 || idx >= humanList.size()) return;
            PlayerMenuHelper.HumanEntry entry = humanList.get(idx);
            // A player already on another team cannot be toggled here; the click only sends a
            // message naming that team.
            if (entry.state() == PlayerMenuHelper.HumanRowState.ON_OTHER_TEAM) {
                if (player instanceof class_3222 sp) {
                    sp.method_64398(VexText.literal(sp,
                        "§c[TellaRix] §e" + entry.name() + " §cis on team §e"
                            + TeamManager.getTeamForMember(entry.name()).getName()
                            + "§c — remove them there first."));
                }
                return;
            }
            String hname = entry.name();
            // Membership is checked case-insensitively, so a stored "Alex" is removed by clicking
            // an entry named "alex".
            if (containsHumanSelected(hname)) removeHumanSelected(hname);
            else addHumanSelected(hname);
            commitHumanRoster();
            // entry comes from the list read before commitHumanRoster replaced humanList, so its
            // state is the one from before this click.
            container.method_5447(slotId, makeHumanHead(entry));
            refreshCountSlot();
            refreshSelectAllSlots();
            method_34252();
            return;
        }

        vanillaClick(slotId, button, player);
    }

    // ── Roster and visual helpers ─────────────────────────────────────────────

    /** Persist the current bot selection to {@link TeamManager}. */
    private void commitBotRoster() {
        // The whole set is passed each time, so the stored bot list always mirrors the current
        // selection.
        TeamManager.setTeamBots(teamName, selected);
    }

    /** Persist human teammates and remove players deselected since the previous roster. */
    private void commitHumanRoster() {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        // The previous roster is copied before setTeamPlayers runs, so the loop below can still
        // see which names were dropped.
        Set<String> previous = team != null
            ? new LinkedHashSet<>(team.getPlayerNames())
            : Set.of();

        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        for (String name : selectedHumans) {
            // Blank names are discarded. An online non-bot player replaces the name with that
            // player's exact name; otherwise surrounding spaces are stripped, so " Steve " offline
            // becomes "Steve".
            if (name == null || name.isBlank()) continue;
            class_3222 live = BotManager.resolveNonBotPlayerByName(server, name);
            normalized.add(live != null ? live.method_5477().getString() : name.strip());
        }
        // The normalized names replace the set's contents, so later case-insensitive checks
        // compare against the stored spelling.
        selectedHumans.clear();
        selectedHumans.addAll(normalized);

        TeamManager.setTeamPlayers(teamName, selectedHumans);
        // Names on the old roster that are no longer selected (compared ignoring case) are removed
        // from the team one by one.
        for (String old : previous) {
            if (!containsHumanSelected(old)) {
                TeamManager.removePlayerFromTeam(teamName, old);
            }
        }
        // Row states such as ON_THIS_TEAM can change after a commit, so the human list is re-read
        // here.
        humanList = PlayerMenuHelper.onlineHumans(server, teamName);
    }

    /**
     * Repaints heads on the current pages from the cached lists. It does not clamp pages, show the
     * empty hints, or rebuild the fixed controls.
     */
    private void refreshBotAndHumanVisuals() {
        class_1799 filler = makeItem(McCompat.pane(class_1767.field_7944), " ");
        int ps = botPageSize();
        int offset = botPage * ps;
        for (int i = 0; i < ps; i++) {
            if (offset + i < botList.size()) {
                container.method_5447(i, makeBotHead(botList.get(offset + i)));
            } else {
                container.method_5447(i, filler.method_7972());
            }
        }
        refreshPaginationSlots(filler);
        int hOffset = humanPage * HUMAN_PER_PAGE;
        for (int j = 0; j < HUMAN_PER_PAGE; j++) {
            int hidx = hOffset + j;
            int slot = SLOT_HUMAN_ROW + j;
            if (hidx < humanList.size()) {
                container.method_5447(slot, makeHumanHead(humanList.get(hidx)));
            } else {
                container.method_5447(slot, filler.method_7972());
            }
        }
        refreshHumanPaginationSlots(filler);
    }

    /**
     * A linear, case-insensitive scan; null entries never match.
     */
    private boolean containsHumanSelected(String name) {
        for (String s : selectedHumans) {
            if (s != null && s.equalsIgnoreCase(name)) return true;
        }
        return false;
    }

    private void addHumanSelected(String name) {
        // Removing first means a new spelling replaces an old one and the name moves to the end of
        // the insertion order.
        removeHumanSelected(name);
        selectedHumans.add(name);
    }

    private void removeHumanSelected(String name) {
        selectedHumans.removeIf(s -> s != null && s.equalsIgnoreCase(name));
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) { return class_1799.field_8037; }

    private class_1799 makeHumanHead(PlayerMenuHelper.HumanEntry entry) {
        String playerName = entry.name();
        // Selection is looked up case-insensitively, so a saved spelling that differs in case
        // still marks the head as selected.
        boolean isSelected = containsHumanSelected(playerName);

        class_1799 head = new class_1799(class_1802.field_8575);
        class_3222 sp = BotManager.resolveNonBotPlayerByName(
            server, playerName);
        // A skin is applied only when a live non-bot player resolves; offline names keep the plain
        // head.
        if (sp != null) {
            head.method_57379(class_9334.field_49617,
                class_9296.method_73307(sp.method_7334()));
        }

        // The switch expression has no default, so it covers every HumanRowState constant; adding
        // a constant requires a new case here.
        String prefix = switch (entry.state()) {
            case ON_OTHER_TEAM -> "§8";
            case ON_THIS_TEAM, AVAILABLE -> isSelected ? "§b" : "§7";
        };
        String suffix = isSelected ? " §b✔"
            : (entry.state() == PlayerMenuHelper.HumanRowState.ON_OTHER_TEAM ? " §8(other team)" : "");
        head.method_57379(class_9334.field_49631,
            VexText.literal(prefix + playerName + suffix)
                .method_10862(class_2583.field_24360.method_10978(false)));

        List<class_2561> lore = new ArrayList<>();
        if (entry.state() == PlayerMenuHelper.HumanRowState.ON_OTHER_TEAM) {
            // Shows "?" when the other team cannot be found by member lookup.
            TeamManager.BotTeam other = TeamManager.getTeamForMember(playerName);
            lore.add(VexText.literal("§8On team §e" + (other != null ? other.getName() : "?"))
                .method_10862(class_2583.field_24360.method_10978(false)));
            lore.add(VexText.literal("§8Cannot add here")
                .method_10862(class_2583.field_24360.method_10978(false)));
        } else if (isSelected) {
            lore.add(VexText.literal("§b✔ On team roster")
                .method_10862(class_2583.field_24360.method_10978(false)));
            lore.add(VexText.literal("§8Click to remove")
                .method_10862(class_2583.field_24360.method_10978(false)));
        } else {
            lore.add(VexText.literal("§8Click to add to team")
                .method_10862(class_2583.field_24360.method_10978(false)));
        }
        // This last line is added to every human head, whatever its state.
        lore.add(VexText.literal("§8Real player (LAN guest OK)")
            .method_10862(class_2583.field_24360.method_10978(false)));
        head.method_57379(class_9334.field_49632, new class_9290(lore));
        return head;
    }

    /** Build a clickable player-head icon for the given bot. */
    private class_1799 makeBotHead(String botName) {
        boolean isSelected = selected.contains(botName);
        TeamManager.BotTeam savedTeam = TeamManager.get(teamName);
        // Separates bots that are saved on the stored team from those selected only in this menu,
        // which picks the lore line below.
        boolean isSaved = savedTeam != null && savedTeam.getBotNames().contains(botName);

        class_1799 head = new class_1799(class_1802.field_8575);
        // As with human heads, the skin is applied only when the tracked bot player resolves.
        class_3222 botPlayer = BotManager.resolveTrackedBotPlayer(
            server, botName);
        if (botPlayer != null) {
            head.method_57379(class_9334.field_49617,
                class_9296.method_73307(botPlayer.method_7334()));
        }

        String displayName = isSelected ? "§a" + botName + " §a✔" : "§7" + botName;
        head.method_57379(class_9334.field_49631,
            VexText.literal(displayName)
                .method_10862(class_2583.field_24360.method_10978(false)));

        List<class_2561> lore = new ArrayList<>();
        if (isSelected) {
            lore.add(VexText.literal(isSaved ? "§a✔ In this team" : "§e✔ Selected (unsaved)")
                .method_10862(class_2583.field_24360.method_10978(false)));
        } else {
            lore.add(VexText.literal("§8Click to add to team")
                .method_10862(class_2583.field_24360.method_10978(false)));
        }
        head.method_57379(class_9334.field_49632, new class_9290(lore));
        return head;
    }

    private void refreshSelectAllSlots() {
        // With no bots listed, allBots is false, so the button is never lit. With no humans
        // listed, or only humans on other teams, allHumans is true.
        boolean allBots   = !botList.isEmpty() && selected.containsAll(botList);
        boolean allHumans = humanList.isEmpty() || humanList.stream()
            .filter(e -> e.state() != PlayerMenuHelper.HumanRowState.ON_OTHER_TEAM)
            .allMatch(e -> containsHumanSelected(e.name()));
        boolean allSelected = allBots && allHumans;
        // Only the pane colour changes with the selection state; the text stays the same.
        container.method_5447(SLOT_SELECT_ALL,
            makeItem(allSelected
                    ? McCompat.pane(class_1767.field_7961)
                    : McCompat.pane(class_1767.field_7942),
                "§a✔ Select All", "§7All listed bots + online real players (row below bots)."));
        container.method_5447(SLOT_DESELECT_ALL,
            makeItem(McCompat.pane(class_1767.field_7964), "§c✖ Deselect All",
                "§7Clears bot and human selections."));
    }

    private void refreshCountSlot() {
        // selectedHumans can include saved players who are offline, so the human count can exceed
        // the online figure, for example "2/1".
        int selBots   = selected.size();
        int onlineBots = botList.size();
        int hSel      = selectedHumans.size();
        int hOnline   = humanList.size();
        String text = "§a" + selBots + " §7bots §8| §b" + hSel + "§7/§f" + hOnline + " §7humans §8| §f"
            + onlineBots + " §7bots online";
        // Page markers appear only when a list spans more than one page, for example "bot p.1/2"
        // with 40 bots.
        if (maxBotPage() > 0) {
            text += " §8| §7bot p.§f" + (botPage + 1) + "§7/§f" + (maxBotPage() + 1);
        }
        if (maxHumanPage() > 0) {
            text += " §8| §7player p.§f" + (humanPage + 1) + "§7/§f" + (maxHumanPage() + 1);
        }
        // The pane shows one colour when nothing at all is selected and another as soon as any bot
        // or human is selected.
        container.method_5447(SLOT_COUNT,
            makeItem(selBots <= 0 && selectedHumans.isEmpty()
                    ? McCompat.pane(class_1767.field_7944)
                    : McCompat.pane(class_1767.field_7961),
                text));
    }

    // ── Static item factory ───────────────────────────────────────────────────

    static class_1799 makeItem(class_1792 item, String name, String... lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631,
            VexText.literal(name)
                .method_10862(class_2583.field_24360.method_10978(false)));
        // Empty lore strings are dropped, which is how the members-only save button loses its
        // third line; lore strings must be non-null for this filter.
        List<String> loreLines = Arrays.stream(lore).filter(s -> !s.isEmpty()).toList();
        // The lore component is set only when at least one line remains.
        if (!loreLines.isEmpty()) {
            List<class_2561> lines = loreLines.stream()
                .<class_2561>map(l -> VexText.literal(l)
                    .method_10862(class_2583.field_24360.method_10978(false)))
                .toList();
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return stack;
    }

    /**
     * Every menu slot uses this type; both overrides return false, whatever player or stack is
     * passed.
     */
    private static final class LockedSlot extends class_1735 {
        LockedSlot(class_1277 container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override public boolean method_7674(class_1657 player) { return false; }
        @Override public boolean method_7680(class_1799 stack)  { return false; }
    }
}
