/*
 * Draws a per-player control panel into a PanelCanvas and records the clickable regions, so a
 * cursor position can later be matched to an action. render() clears the Session's button list and
 * redraws everything: the header, the sidebar when the screen is wide enough, the current Page's
 * body, the status strip and the pointer. Every button() and clickable list() row both paints
 * itself and appends a Btn, so click() can only act on what the latest render drew. Session keeps
 * the page, the opened bot or team, per-page scroll offsets, the cursor and the status message
 * between frames, and due() decides when a frame is owed. Actions either run tellarix commands
 * through the server dispatcher in cmd(), or change settings directly and save them, and both
 * report back through say().
 */
package tellarix.panel;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.DifficultyKnobs;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;
import tellarix.team.TeamManager;

/** Draws the control panel and hit-tests the cursor against its buttons. */
final class PanelUi {
    /**
     * BOT and TEAM are detail pages that are only reached from the BOTS and TEAMS lists; back()
     * and the sidebar highlight treat them as children of those lists.
     */
    enum Page {
        HOME, BOTS, BOT, TEAMS, TEAM, DIFFICULTY, SETTINGS, FIGHT
    }

    /**
     * The bounds are half-open: a button at x=10 with w=5 covers px 10 to 14, and px 15 misses.
     * This keeps buttons that sit side by side from both claiming a shared edge.
     */
    private record Btn(int x, int y, int w, int h, Runnable run) {
        boolean has(int px, int py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /** Everything one player sees, and where they are in it. */
    static final class Session {
        Page page = Page.HOME;
        String bot;      // the bot opened on Page.BOT
        String team;     // the team opened on Page.TEAM
        /**
         * The scroll offset is kept per page, so leaving a list and coming back keeps its
         * position. list() clamps it again every frame.
         */
        final Map<Page, Integer> scrolls = new EnumMap<>(Page.class);
        int scrollMax;   // set by list() this frame, for the wheel handler
        /**
         * Both start at -1, which lies left of and above every button and row, so nothing lights
         * up or clicks until a real cursor position is set.
         */
        int cx = -1;
        int cy = -1;     // virtual cursor in panel pixels; -1 = off the screen
        String status;   // last action's result, shown in the strip
        byte statusColor;
        /**
         * This is the tick at which the status expires. due() uses it to force a redraw, and
         * render() drops the message once it is reached.
         */
        int statusUntil;
        /**
         * Starting far in the past makes the first due() call true at once: for now = 0, 0 -
         * (-1000) is at least 20.
         */
        int drawnAt = -1000;
        /**
         * This list is cleared and refilled by each render in drawing order, so a later entry is
         * drawn over an earlier one.
         */
        final List<Btn> btns = new ArrayList<>();
        private PanelCanvas canvas;

        /** The screen buffer, rebuilt when the panel's resolution changes. */
        PanelCanvas canvas(int cols, int rows) {
            // The buffer is reused while the size holds and replaced only when cols or rows differ
            // from the last request.
            if (canvas == null || canvas.cols != cols || canvas.rows != rows) {
                canvas = new PanelCanvas(cols, rows);
            }
            return canvas;
        }

        /** Whether a fresh frame is owed this tick (live pages refresh faster). */
        boolean due(int now) {
            // A FIGHT page drawn at tick 100 is owed again at tick 110, and a HOME page at tick
            // 120. The status clause forces one frame at expiry so the strip disappears. render()
            // then nulls the status, which stops the clause from firing again.
            int every = page == Page.FIGHT || page == Page.BOT || page == Page.BOTS || page == Page.TEAM ? 10 : 20;
            return now - drawnAt >= every || (status != null && now >= statusUntil);
        }

        /** Wheel scrolls the current page's list. */
        void scroll(int d) {
            // The offset is clamped to 0..scrollMax, using the scrollMax that the last list()
            // drawn on any page left behind. With scrollMax 3 and offset 3, a +1 stays at 3, and a
            // negative d scrolls up.
            scrolls.put(page, Math.max(0, Math.min(scrollMax, scrolls.getOrDefault(page, 0) + d)));
        }

        /** Runs the top-most button under the cursor. */
        void click(MinecraftServer server, class_3222 viewer) {
            // The loop walks backwards because buttons added later are drawn on top. Where
            // rectangles overlap, the visible one wins, and only one action runs per click.
            for (int i = btns.size() - 1; i >= 0; i--) {
                if (btns.get(i).has(cx, cy)) {
                    btns.get(i).run.run();
                    return;
                }
            }
        }

        void go(Page p) {
            page = p;
        }

        void back() {
            // BOT goes back to BOTS, TEAM goes back to TEAMS, and every other page goes back to
            // HOME.
            page = page == Page.BOT ? Page.BOTS : page == Page.TEAM ? Page.TEAMS : Page.HOME;
        }

        /** Forget everything and start at home. */
        void reset() {
            // The bot, team and cursor are left as they are. The BOT and TEAM pages are only
            // entered through a row click that sets them again first.
            page = Page.HOME;
            scrolls.clear();
            status = null;
        }

        void say(String text, byte color) {
            // "§." removes each § together with the character after it, so "§aKilled bob" becomes
            // "KILLED BOB". The expiry is counted from the last frame's drawnAt, not the click
            // tick, so a message set between frames lasts 60 ticks from that frame.
            status = text.replaceAll("§.", "").toUpperCase(Locale.ROOT);
            statusColor = color;
            statusUntil = drawnAt + 60; // three seconds on the glass
        }
    }

    private PanelUi() {
    }

    /**
     * drawnAt is stamped and btns cleared before anything is drawn, so buttons from the previous
     * frame cannot be clicked once this frame exists. The status strip and the pointer come last
     * so they sit on top of the page body.
     */
    static void render(Session s, PanelCanvas c, MinecraftServer server, class_3222 viewer, int now) {
        s.drawnAt = now;
        s.btns.clear();
        c.clear(PanelCanvas.BG);
        int w = c.w;
        int h = c.h;
        boolean side = w >= 230; // wide enough for a sidebar

        // Header: back, title, bot count.
        c.fill(0, 0, w, 11, PanelCanvas.HEADER);
        int tx = 3;
        if (s.page != Page.HOME) {
            // The back button covers x 1 to 11, so the title text moves to x 15 to clear it.
            button(s, c, 1, 1, 11, 9, "<", PanelCanvas.BTN, PanelCanvas.TEXT, s::back);
            tx = 15;
        }
        // The value text() returns becomes the base for the page title, which is placed 6 pixels
        // further on.
        tx = c.text(tx, 2, "TELLARIX", PanelCanvas.GOLD);
        String count = BotManager.getBotNames().size() + " BOTS";
        // The bot count is shown only at 150 px or wider. When it is shown, its width plus 6 is
        // taken from the title's room, which is w - tx - 9 - countW.
        int countW = w >= 150 ? PanelFont.width(count) + 6 : 0;
        if (countW > 0) {
            c.textRight(w - 3, 2, count, PanelCanvas.DIM);
        }
        String title = title(s);
        c.text(tx + 6, 2, PanelCanvas.fit(title, w - tx - 9 - countW), PanelCanvas.TEXT);

        // A status is shown only while it is both set and unexpired. An expired message is dropped
        // here on the first frame after it expires.
        boolean status = s.status != null && now < s.statusUntil;

        if (!status) {
            s.status = null;
        }

        // Main area: sidebar nav on big screens, the page full width otherwise.
        int x0 = 3;
        int y0 = 14;
        int x1 = w - 3;
        // At the bottom, 13 px are kept for the 11-px status strip and a gap, or a 3-px margin
        // when there is no strip.
        int y1 = h - (status ? 13 : 3);

        if (side) {
            // The sidebar stops above the status strip. Content then starts at x 68, four pixels
            // right of the 64-px sidebar.
            sidebar(s, c, 11, h - (status ? 11 : 0));
            x0 = 68;
        }

        switch (s.page) {
            case HOME -> home(s, c, server, x0, y0, x1, y1, side);
            case BOTS -> bots(s, c, server, viewer, x0, y0, x1, y1);
            case BOT -> bot(s, c, server, viewer, x0, y0, x1, y1);
            case TEAMS -> teams(s, c, x0, y0, x1, y1);
            case TEAM -> team(s, c, server, viewer, x0, y0, x1, y1);
            case DIFFICULTY -> difficulty(s, c, server, viewer, x0, y0, x1, y1);
            case SETTINGS -> settings(s, c, server, x0, y0, x1, y1);
            case FIGHT -> fights(s, c, server, viewer, x0, y0, x1, y1);
        }

        if (status) {
            c.fill(0, h - 11, w, 11, PanelCanvas.HEADER);
            c.text(3, h - 9, PanelCanvas.fit(s.status, w - 6), s.statusColor);
        }

        if (s.cx >= 0) {
            c.pointer(s.cx, s.cy);
        }
    }

    private static String title(Session s) {
        return switch (s.page) {
            case HOME -> "CONTROL PANEL";
            case BOTS -> "BOTS";
            case BOT -> s.bot == null ? "BOT" : s.bot;
            case TEAMS -> "TEAMS";
            case TEAM -> s.team == null ? "TEAM" : s.team;
            case DIFFICULTY -> "DIFFICULTY";
            case SETTINGS -> "SETTINGS";
            case FIGHT -> "LIVE FIGHTS";
        };
    }

    private static final Page[] NAV = {
            Page.HOME, Page.BOTS, Page.TEAMS, Page.DIFFICULTY, Page.SETTINGS, Page.FIGHT};
    private static final String[] NAV_LABEL = {
            "HOME", "BOTS", "TEAMS", "DIFFICULTY", "SETTINGS", "FIGHTS"};

    /**
     * Each nav entry is 12 px tall on a 14-px step, so all six need 3 + 6 × 14 = 87 px below top.
     */
    private static void sidebar(Session s, PanelCanvas c, int top, int bottom) {
        c.fill(0, top, 64, bottom - top, PanelCanvas.BG2);
        int y = top + 3;
        for (int i = 0; i < NAV.length; i++) {
            Page p = NAV[i];
            // A detail page lights its parent entry, so BOT lights BOTS and TEAM lights TEAMS.
            boolean on = s.page == p || p == Page.BOTS && s.page == Page.BOT
                    || p == Page.TEAMS && s.page == Page.TEAM;
            button(s, c, 2, y, 60, 12, NAV_LABEL[i],
                    on ? PanelCanvas.GOLD : PanelCanvas.BTN,
                    on ? PanelCanvas.HEADER : PanelCanvas.TEXT,
                    () -> s.go(p));
            y += 14;
        }
    }

    private static void home(Session s, PanelCanvas c, MinecraftServer server, int x0, int y0, int x1, int y1, boolean side) {
        // A bot counts as fighting when BotManager reports any attack target for it.
        int fighting = 0;
        for (String b : BotManager.getBotNames()) {
            if (BotManager.getAttackTarget(b) != null) fighting++;
        }
        int y = y0;
        y = stat(c, x0, x1, y, "BOTS ONLINE", String.valueOf(BotManager.getBotNames().size()), PanelCanvas.TEXT);
        y = stat(c, x0, x1, y, "TEAMS", String.valueOf(TeamManager.teamNames().size()), PanelCanvas.TEXT);
        y = stat(c, x0, x1, y, "FIGHTING", String.valueOf(fighting), fighting > 0 ? PanelCanvas.RED : PanelCanvas.TEXT);
        y = stat(c, x0, x1, y, "DIFFICULTY", BotSettings.difficulty.name(), PanelCanvas.GOLD);
        y += 4;

        if (side) {
            // Sidebar already has the nav; show how to use it instead.
            String[] tips = {"AIM AT THE SCREEN TO POINT", "LEFT-CLICK TO CLICK",
                    "MOUSE WHEEL TO SCROLL", "SNEAK-PUNCH TO TAKE IT DOWN", "MORE FRAMES = BIGGER SCREEN"};
            y += 4;
            for (String t : tips) {
                // Each tip is 7 px tall on a 9-px step, and the loop stops before a tip would
                // cross y1.
                if (y + 7 > y1) return;
                c.text(x0, y, PanelCanvas.fit(t, x1 - x0), PanelCanvas.DIM);
                y += 9;
            }
            return;
        }

        // No sidebar: the nav goes in a grid of buttons.
        int bw = (x1 - x0 - 2) / 2;
        int bh = 13;
        Page[] grid = {Page.BOTS, Page.TEAMS, Page.DIFFICULTY, Page.SETTINGS};
        String[] label = {"BOTS", "TEAMS", "DIFFICULTY", "SETTINGS"};
        for (int i = 0; i < grid.length; i++) {
            Page p = grid[i];
            // i % 2 picks the column and i / 2 the row, so index 2 (DIFFICULTY) starts the second
            // row in the left column.
            button(s, c, x0 + (i % 2) * (bw + 2), y + (i / 2) * (bh + 2), bw, bh,
                    label[i], PanelCanvas.BTN, PanelCanvas.TEXT, () -> s.go(p));
        }
        y += 2 * (bh + 2);
        // The full-width LIVE FIGHTS button is drawn only if it fits above y1.
        if (y + bh <= y1) {
            button(s, c, x0, y, x1 - x0, bh, "LIVE FIGHTS", PanelCanvas.BTN, PanelCanvas.TEXT, () -> s.go(Page.FIGHT));
        }
    }

    /**
     * The label is cut to leave room for the value plus 6 px. The return value is the y for the
     * next row, 9 px lower.
     */
    private static int stat(PanelCanvas c, int x0, int x1, int y, String label, String value, byte color) {
        c.text(x0, y, PanelCanvas.fit(label, x1 - x0 - PanelFont.width(value) - 6), PanelCanvas.DIM);
        c.textRight(x1, y, value, color);
        return y + 9;
    }

    // ------------------------------------------------------------------ bots

    /** Current bots, sorted — rebuilt every frame, BotManager is the source of truth. */
    private static List<String> botNames() {
        // The names are copied into a new list, so sorting reorders only the copy.
        List<String> names = new ArrayList<>(BotManager.getBotNames());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    private static void bots(Session s, PanelCanvas c, MinecraftServer server, class_3222 viewer, int x0, int y0, int x1, int y1) {
        // Spawn where the viewer stands, through the spawn command.
        button(s, c, x0, y0, 52, 11, "+ SPAWN", PanelCanvas.BTN, PanelCanvas.GREEN, () ->
                cmd(s, server, viewer, String.format(Locale.ROOT, "tellarix spawn %.2f %.2f %.2f",
                        viewer.method_23317(), viewer.method_23318(), viewer.method_23321()), "Spawned a bot next to you"));
        List<String> names = botNames();
        c.textRight(x1, y0 + 2, names.size() + " ONLINE", PanelCanvas.DIM);
        // An empty list sets scrollMax to 0, so the wheel does nothing on this page.
        if (names.isEmpty()) {
            c.text(x0, y0 + 18, PanelCanvas.fit("NO BOTS YET.", x1 - x0), PanelCanvas.DIM);
            c.text(x0, y0 + 27, PanelCanvas.fit("CLICK + SPAWN.", x1 - x0), PanelCanvas.DIM);
            s.scrollMax = 0;
            return;
        }
        // Rows start 14 px below the top, under the spawn button.
        list(s, c, x0, y0 + 14, x1, y1, names.size(), 10, (i, x, y, rw, hot) -> {
            String name = names.get(i);
            boolean fighting = BotManager.getAttackTarget(name) != null;
            // The name is cut to rw - 34, which leaves room for the "!" at rw - 32 and the 24-px
            // bar at rw - 24.
            c.text(x, y, PanelCanvas.fit(name, rw - 34), hot ? PanelCanvas.WHITE : PanelCanvas.TEXT);
            if (fighting) {
                c.text(x + rw - 32, y, "!", PanelCanvas.RED);
            }
            // The bar is drawn only when method_14566 finds a player by that name. Otherwise the
            // row shows just the name.
            class_3222 b = server.method_3760().method_14566(name);
            if (b != null) {
                c.bar(x + rw - 24, y + 2, 24, 3, b.method_6032() / b.method_6063());
            }
        }, i -> {
            // A click stores the name and then switches page. The BOT page looks the bot up again
            // every frame.
            s.bot = names.get(i);
            s.go(Page.BOT);
        });
    }

    private static void bot(Session s, PanelCanvas c, MinecraftServer server, class_3222 viewer, int x0, int y0, int x1, int y1) {
        // The page needs both a player found by name and a BotManager entry for it. If either is
        // missing, it shows the gone message with a BACK button.
        class_3222 b = s.bot == null ? null : server.method_3760().method_14566(s.bot);
        if (b == null || !BotManager.getBotNames().contains(s.bot)) {
            // Gone: say so.
            c.text(x0, y0, PanelCanvas.fit("NOT ONLINE ANY MORE.", x1 - x0), PanelCanvas.DIM);
            button(s, c, x0, y0 + 12, Math.min(60, x1 - x0), 12, "BACK", PanelCanvas.BTN, PanelCanvas.TEXT, s::back);
            return;
        }
        String name = s.bot;
        int y = y0;
        c.text(x0, y, PanelCanvas.fit(name, x1 - x0), PanelCanvas.GOLD);
        y += 10;
        c.bar(x0, y, x1 - x0, 4, b.method_6032() / b.method_6063());
        y += 6;
        y = stat(c, x0, x1, y, "HEALTH", Math.round(b.method_6032()) + "/" + Math.round(b.method_6063()), PanelCanvas.TEXT);

        TeamManager.BotTeam t = TeamManager.getTeamForBot(name);
        y = stat(c, x0, x1, y, "TEAM", t == null ? "NONE" : t.getName(), PanelCanvas.TEXT);
        String target = BotManager.getAttackTarget(name);
        y = stat(c, x0, x1, y, "TARGET", target == null ? "NONE" : target,
                target == null ? PanelCanvas.TEXT : PanelCanvas.RED);
        String follow = BotManager.getFollowTarget(name);
        y = stat(c, x0, x1, y, "FOLLOWING", follow == null ? "NOBODY" : follow, PanelCanvas.TEXT);
        y += 3;

        // The viewer's name is used in the attack and follow commands. The argument order differs:
        // attack takes the viewer before the bot, follow takes the bot before the viewer.
        String me = viewer.method_5477().getString();
        int bw = (x1 - x0 - 2) / 2;
        int bh = 12;
        button(s, c, x0, y, bw, bh, "ATTACK ME", PanelCanvas.BTN, PanelCanvas.TEXT,
                () -> cmd(s, server, viewer, "tellarix attack " + me + " " + name, name + " is coming for you"));
        button(s, c, x0 + bw + 2, y, bw, bh, "STOP", PanelCanvas.BTN, PanelCanvas.TEXT,
                () -> cmd(s, server, viewer, "tellarix attack stop " + name, name + " stopped attacking"));
        y += bh + 2;
        button(s, c, x0, y, bw, bh, "FOLLOW ME", PanelCanvas.BTN, PanelCanvas.TEXT,
                () -> cmd(s, server, viewer, "tellarix follow " + name + " " + me, name + " follows you"));
        button(s, c, x0 + bw + 2, y, bw, bh, "UNFOLLOW", PanelCanvas.BTN, PanelCanvas.TEXT,
                () -> cmd(s, server, viewer, "tellarix follow " + name + " stop", name + " stopped following"));
        y += bh + 2;
        // KILL is drawn only if it fits, and it may reach 2 px past y1.
        if (y + bh <= y1 + 2) {
            button(s, c, x0, y, x1 - x0, bh, "KILL", PanelCanvas.RED_DK, PanelCanvas.TEXT,
                    () -> {
                        cmd(s, server, viewer, "tellarix kill " + name, "Killed " + name);
                        // The page switches to BOTS right after the command, whatever the
                        // command's result.
                        s.go(Page.BOTS);
                    });
        }
    }

    // ---------------------------------------------------------------- teams

    private static void teams(Session s, PanelCanvas c, int x0, int y0, int x1, int y1) {
        List<String> names = new ArrayList<>(TeamManager.teamNames());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        if (names.isEmpty()) {
            // No create button here; point at the command instead.
            c.text(x0, y0, PanelCanvas.fit("NO TEAMS YET.", x1 - x0), PanelCanvas.DIM);
            c.text(x0, y0 + 9, PanelCanvas.fit("/TELLARIX TEAM CREATE", x1 - x0), PanelCanvas.DIM);
            s.scrollMax = 0;
            return;
        }
        list(s, c, x0, y0, x1, y1, names.size(), 10, (i, x, y, rw, hot) -> {
            TeamManager.BotTeam t = TeamManager.get(names.get(i));
            // The info text reads, for example, "3B 1P" for three bots and one player. It is empty
            // when get() finds no team by a listed name.
            String info = t == null ? "" : t.getBotNames().size() + "B " + t.getPlayerNames().size() + "P";
            c.text(x, y, PanelCanvas.fit(names.get(i), rw - PanelFont.width(info) - 4),
                    hot ? PanelCanvas.WHITE : PanelCanvas.TEXT);
            c.textRight(x + rw, y, info, PanelCanvas.DIM);
        }, i -> {
            s.team = names.get(i);
            s.go(Page.TEAM);
        });
    }

    /** The five presets: E M H X P on narrow rows, short names on wider ones. */
    private static final String[] PRESETS = {"easy", "medium", "hard", "expert", "perfect"};
    private static final String[] PRESET_SHORT = {"E", "M", "H", "X", "P"};
    private static final String[] PRESET_MID = {"EASY", "MED", "HARD", "EXP", "PERF"};

    /** A difficulty picker row: lights the live preset, fires the picked one through pick. */
    private static int presetRow(Session s, PanelCanvas c, int x0, int y, int x1,
                                 BotSettings.Difficulty current, Consumer<String> pick) {
        // Five buttons share the width less 8 px for four 2-px gaps. A 168-px width gives bw = 32
        // and MID labels; a 100-px width gives 18 and single letters.
        int bw = (x1 - x0 - 8) / 5;
        String[] labels = bw >= 30 ? PRESET_MID : PRESET_SHORT;
        for (int i = 0; i < 5; i++) {
            String p = PRESETS[i];
            // The enum name is compared with the preset string ignoring case. A null current
            // lights no button.
            boolean on = current != null && current.name().equalsIgnoreCase(p);
            button(s, c, x0 + i * (bw + 2), y, bw, 11, labels[i],
                    on ? PanelCanvas.GOLD : PanelCanvas.BTN,
                    on ? PanelCanvas.HEADER : PanelCanvas.TEXT,
                    () -> pick.accept(p));
        }
        // The return value is the y below the 11-px row plus a 2-px gap.
        return y + 13;
    }

    private static void team(Session s, PanelCanvas c, MinecraftServer server, class_3222 viewer, int x0, int y0, int x1, int y1) {
        // The team is looked up by name every frame, so a removed team turns into the gone
        // message.
        TeamManager.BotTeam t = s.team == null ? null : TeamManager.get(s.team);
        if (t == null) {
            c.text(x0, y0, PanelCanvas.fit("THIS TEAM IS GONE.", x1 - x0), PanelCanvas.DIM);
            button(s, c, x0, y0 + 12, Math.min(60, x1 - x0), 12, "BACK", PanelCanvas.BTN, PanelCanvas.TEXT, s::back);
            return;
        }
        String name = t.getName();
        int y = y0;
        String info = t.getBotNames().size() + " BOTS";
        c.text(x0, y, PanelCanvas.fit(name, x1 - x0 - PanelFont.width(info) - 4), PanelCanvas.GOLD);
        c.textRight(x1, y, info, PanelCanvas.DIM);
        y += 10;

        // This team's own difficulty.
        c.text(x0, y, "DIFFICULTY", PanelCanvas.DIM);
        y += 8;
        // A team's preset goes through the teamdifficulty command, while the global one goes
        // through the difficulty command.
        y = presetRow(s, c, x0, y, x1, t.difficulty,
                p -> cmd(s, server, viewer, "tellarix teamdifficulty " + name + " preset " + p, name + " difficulty: " + p));

        c.text(x0, y, "PLAYSTYLE", PanelCanvas.DIM);
        y += 8;
        String[] styles = {"default", "safe", "aggressive"};
        String[] labels = {"DEFAULT", "SAFE", "AGGRO"};
        // Three buttons share the width less 4 px for two gaps.
        int bw = (x1 - x0 - 4) / 3;
        for (int i = 0; i < 3; i++) {
            String st = styles[i];
            // No current playstyle is read, so none of these buttons is ever shown as active.
            button(s, c, x0 + i * (bw + 2), y, bw, 11, labels[i], PanelCanvas.BTN, PanelCanvas.TEXT,
                    () -> cmd(s, server, viewer, "tellarix teamplaystyle " + name + " " + st, name + " playstyle: " + st));
        }
        y += 14;

        List<String> members = new ArrayList<>(t.getBotNames());
        members.sort(String.CASE_INSENSITIVE_ORDER);
        if (members.isEmpty()) {
            c.text(x0, y, PanelCanvas.fit("NO BOTS ON THIS TEAM.", x1 - x0), PanelCanvas.DIM);
            s.scrollMax = 0;
            return;
        }
        // Member rows are for information only (onClick is null). A member with no player found
        // shows OFF in place of a bar.
        list(s, c, x0, y, x1, y1, members.size(), 10, (i, x, yy, rw, hot) -> {
            String m = members.get(i);
            c.text(x, yy, PanelCanvas.fit(m, rw - 28), PanelCanvas.TEXT);
            class_3222 b = server.method_3760().method_14566(m);
            if (b != null) {
                c.bar(x + rw - 24, yy + 2, 24, 3, b.method_6032() / b.method_6063());
            } else {
                c.textRight(x + rw, yy, "OFF", PanelCanvas.DIM);
            }
        }, null);
    }

    // ------------------------------------------------------------ sliders

    private static void difficulty(Session s, PanelCanvas c, MinecraftServer server, class_3222 viewer, int x0, int y0, int x1, int y1) {
        int y = presetRow(s, c, x0, y0, x1, BotSettings.difficulty,
                p -> cmd(s, server, viewer, "tellarix difficulty preset " + p, "Global difficulty: " + p));
        List<DifficultyKnobs.Knob> knobs = DifficultyKnobs.ALL;
        list(s, c, x0, y, x1, y1, knobs.size(), 11, (i, x, yy, rw, hot) -> {
            DifficultyKnobs.Knob k = knobs.get(i);
            // The value column is 66 px on rows of 150 px or more, 36 px otherwise. The label gets
            // the rest, less 24 px for the minus and plus buttons.
            int valW = rw >= 150 ? 66 : 36;
            String val = PanelCanvas.fit(k.shown(BotSettings.difficultyParams).toUpperCase(Locale.ROOT), valW);
            c.text(x, yy + 1, PanelCanvas.fit(k.label().toUpperCase(Locale.ROOT), rw - 24 - valW), PanelCanvas.TEXT);
            c.textRight(x + rw - 22, yy + 1, val, PanelCanvas.GOLD);
            // The rows themselves are not clickable, so only these 9×9 buttons at rw - 20 and rw -
            // 10 register clicks.
            button(s, c, x + rw - 20, yy, 9, 9, "-", PanelCanvas.BTN, PanelCanvas.TEXT,
                    () -> knob(s, server, k, false));
            button(s, c, x + rw - 10, yy, 9, 9, "+", PanelCanvas.BTN, PanelCanvas.TEXT,
                    () -> knob(s, server, k, true));
        }, null);
    }

    private static void knob(Session s, MinecraftServer server, DifficultyKnobs.Knob k, boolean up) {
        // DifficultyKnobs.step is applied to BotSettings.difficultyParams and settings are saved
        // at once. The returned text is reported, or "?" when it is null, always in green.
        String result = DifficultyKnobs.step(BotSettings.difficultyParams, k, up, false);
        SettingsPersistence.save(server);
        s.say(k.label() + ": " + (result == null ? "?" : result), PanelCanvas.GREEN);
    }

    // --------------------------------------------------------- global settings

    private static void settings(Session s, PanelCanvas c, MinecraftServer server, int x0, int y0, int x1, int y1) {
        // ON shows green, OFF red, anything else gold.
        GameplaySettingsScope scope = GameplaySettingsScope.global();
        // The entries are read once per frame, and the click closure below uses the same list.
        List<SettingsCli.Entry> entries = SettingsCli.entries(scope);
        list(s, c, x0, y0, x1, y1, entries.size(), 10, (i, x, y, rw, hot) -> {
            SettingsCli.Entry e = entries.get(i);
            String v = e.value() == null ? "" : e.value().toUpperCase(Locale.ROOT);
            // ON or TRUE shows green, OFF or FALSE red, and anything else gold. A null value shows
            // as empty gold text.
            byte col = v.equals("ON") || v.equals("TRUE") ? PanelCanvas.GREEN
                    : v.equals("OFF") || v.equals("FALSE") ? PanelCanvas.RED : PanelCanvas.GOLD;
            // The value is capped at 48 px or half the row, whichever is smaller, and the key gets
            // what is left.
            v = PanelCanvas.fit(v, Math.min(48, rw / 2));
            c.text(x, y, PanelCanvas.fit(e.key().toUpperCase(Locale.ROOT), rw - PanelFont.width(v) - 4),
                    hot ? PanelCanvas.WHITE : PanelCanvas.TEXT);
            c.textRight(x + rw, y, v, col);
        }, i -> {
            SettingsCli.Entry e = entries.get(i);
            // A non-null return is an error: it is shown in red and nothing is persisted. On
            // success the scope is persisted and the value read back is reported.
            String err = SettingsCli.click(scope, e.key(), true, false);
            if (err != null) {
                s.say(err, PanelCanvas.RED);
            } else {
                scope.persist(server);
                s.say(e.key() + ": " + SettingsCli.currentValue(scope, e.key()), PanelCanvas.GREEN);
            }
        });
    }

    // ------------------------------------------------------------- fights

    private static void fights(Session s, PanelCanvas c, MinecraftServer server, class_3222 viewer, int x0, int y0, int x1, int y1) {
        // Each entry is a pair of bot and target, collected in the bots' sorted order.
        List<String[]> fights = new ArrayList<>();
        for (String b : botNames()) {
            String t = BotManager.getAttackTarget(b);
            if (t != null) {
                fights.add(new String[]{b, t});
            }
        }

        int lx = x0;

        // Radar while there's room for one beside the cards.
        if (x1 - x0 >= 200 && y1 - y0 >= 90) {
            // The radar is a square no taller than the area and no wider than half of it. A
            // 240×100 area gives size 100, and the cards start at x0 + 104.
            int size = Math.min(y1 - y0, (x1 - x0) / 2);
            radar(c, server, viewer, x0, y0, size);
            lx = x0 + size + 4;
        }

        if (fights.isEmpty()) {
            c.text(lx, y0, PanelCanvas.fit("NO FIGHTS RIGHT NOW.", x1 - lx), PanelCanvas.DIM);
            s.scrollMax = 0;
            return;
        }
        list(s, c, lx, y0, x1, y1, fights.size(), 14, (i, x, y, rw, hot) -> {
            // One card per match: who, then who they're hitting, with both HP.
            String[] f = fights.get(i);
            // The two halves share rw less 8 px, which holds the ">" marker. The target's name
            // starts at half + 8.
            int half = (rw - 8) / 2;
            c.text(x, y, PanelCanvas.fit(f[0], half), PanelCanvas.TEXT);
            c.text(x + half + 1, y, ">", PanelCanvas.RED);
            c.text(x + half + 8, y, PanelCanvas.fit(f[1], half), PanelCanvas.TEXT);
            // Each side's bar is drawn only when a player with that name is found. The cards are
            // 14 px tall to fit the names line plus bars at y + 9.
            class_3222 a = server.method_3760().method_14566(f[0]);
            class_3222 b = server.method_3760().method_14566(f[1]);
            if (a != null) {
                c.bar(x, y + 9, half, 3, a.method_6032() / a.method_6063());
            }
            if (b != null) {
                c.bar(x + half + 8, y + 9, half, 3, b.method_6032() / b.method_6063());
            }
        }, null);
    }

    /** Top-down 32-block mini-map: bots by colour (red = fighting), you in gold. */
    private static void radar(PanelCanvas c, MinecraftServer server, class_3222 viewer, int x, int y, int size) {
        c.fill(x, y, size, size, PanelCanvas.DARK);
        c.outline(x, y, size, size, PanelCanvas.BG2);
        c.fill(x + size / 2, y + 1, 1, size - 2, PanelCanvas.BG2);
        c.fill(x + 1, y + size / 2, size - 2, 1, PanelCanvas.BG2);
        c.text(x + size / 2 - 2, y + 2, "N", PanelCanvas.DIM);
        double range = 32.0;
        // The scale maps ±32 blocks onto size - 4 pixels: size 100 gives k = 96 / 64 = 1.5, so dx
        // = 32 lands 48 px right of centre.
        double k = (size - 4) / (2.0 * range);
        for (class_3222 p : viewer.method_51469().method_18456()) {
            double dx = p.method_23317() - viewer.method_23317();
            double dz = p.method_23321() - viewer.method_23321();
            // The range test is per axis, so the covered area is a square, not a circle.
            if (Math.abs(dx) > range || Math.abs(dz) > range) continue;
            // Positive dx moves the dot right and positive dz moves it down.
            int px = x + size / 2 + (int) Math.round(dx * k);
            int pz = y + size / 2 + (int) Math.round(dz * k);
            byte col;
            if (p == viewer) {
                col = PanelCanvas.GOLD;
            } else if (ControlPanel.isBot(p)) {
                col = BotManager.getAttackTarget(p.method_5477().getString()) != null
                        ? PanelCanvas.RED : PanelCanvas.CYAN;
            } else {
                col = PanelCanvas.WHITE;
            }
            // A 3×3 dot is centred on the point, with its left and top edges kept inside the
            // outline.
            c.fill(Math.max(x + 1, px - 1), Math.max(y + 1, pz - 1), 3, 3, col);
        }
    }

    // ------------------------------------------------------------ widgets

    private static void button(Session s, PanelCanvas c, int x, int y, int bw, int bh,
                               String label, byte bg, byte fg, Runnable run) {
        // This uses the same half-open test as Btn.has, so the highlighted button is the one a
        // click would run.
        boolean hot = s.cx >= x && s.cx < x + bw && s.cy >= y && s.cy < y + bh;
        c.fill(x, y, bw, bh, hot ? PanelCanvas.BTN_HOT : bg);
        // Labels are centred vertically assuming 7-px glyphs: bh 12 gives an offset of 2.
        c.textCenter(x, y + (bh - 7) / 2, bw, label, hot ? PanelCanvas.WHITE : fg);
        // The Btn is appended after drawing, and the append order sets click priority in click().
        s.btns.add(new Btn(x, y, bw, bh, run));
    }

    @FunctionalInterface
    private interface RowDraw {
        /**
         * The callback gets the absolute item index, the content origin inset by 2 and 1 px, the
         * content width, and whether the row is hovered.
         */
        void draw(int i, int x, int y, int rw, boolean hot);
    }

    /** A scrolling list; onClick null = rows are info, not buttons. */
    private static void list(Session s, PanelCanvas c, int x0, int y0, int x1, int y1,
                             int n, int rowH, RowDraw draw, IntConsumer onClick) {
        // At least one row is always shown. For example, a 95-px area with rowH 10 shows 9 rows,
        // and 14 items give scrollMax 5.
        int visible = Math.max(1, (y1 - y0) / rowH);
        s.scrollMax = Math.max(0, n - visible);
        // Reclamp against this frame's scrollMax: the list may have shrunk.
        int sc = Math.max(0, Math.min(s.scrollMax, s.scrolls.getOrDefault(s.page, 0)));
        s.scrolls.put(s.page, sc);
        // Five pixels are kept for the scrollbar only when scrolling is possible.
        int lw = (x1 - x0) - (s.scrollMax > 0 ? 5 : 0);
        for (int k = 0; k < visible && sc + k < n; k++) {
            int i = sc + k;
            int y = y0 + k * rowH;
            // Only clickable rows light up. The hit band is rowH - 1, leaving a 1-px separator
            // between rows.
            boolean hot = onClick != null && s.cx >= x0 && s.cx < x0 + lw
                    && s.cy >= y && s.cy < y + rowH - 1;
            // The stripe follows the screen slot k, not the item, so stripes stay in place while
            // scrolling.
            c.fill(x0, y, lw, rowH - 1, hot ? PanelCanvas.BTN_HOT : (k % 2 == 0 ? PanelCanvas.BG2 : PanelCanvas.BG));
            if (onClick != null) {
                s.btns.add(new Btn(x0, y, lw, rowH - 1, () -> onClick.accept(i)));
            }
            draw.draw(i, x0 + 2, y + 1, lw - 4, hot);
        }
        if (s.scrollMax > 0) {
            int track = y1 - y0;
            c.fill(x1 - 3, y0, 3, track, PanelCanvas.DARK);
            // The thumb is sized by the visible share, with a minimum of 4 px: a 95-px track with
            // 9 of 14 visible gives 61. At sc = scrollMax, ty + th reaches y1.
            int th = Math.max(4, track * visible / n);
            int ty = y0 + (track - th) * sc / s.scrollMax;
            c.fill(x1 - 3, ty, 3, th, PanelCanvas.DIM);
        }
    }

    /** Runs a command from the viewer's world and position, then reports the result. */
    private static void cmd(Session s, MinecraftServer server, class_3222 viewer, String command, String done) {
        // The source starts from the server's method_3739 source and goes through method_9217. It
        // is then switched to the viewer's world with method_9227 and given method_9208 with
        // viewer.method_73189().
        class_2168 src = server.method_3739()
                .method_9217()
                .method_9227(viewer.method_51469())
                .method_9208(viewer.method_73189());
        int result;
        String message;
        try {
            // The Brigadier dispatcher returns an int. A positive result reports the done text in
            // green; zero or less reports "Nothing changed" in gold.
            result = server.method_3734().method_9235().execute(command, src);
            message = result > 0 ? done : "Nothing changed";
        } catch (CommandSyntaxException e) {
            // A syntax error shows its raw message in red and skips the final report.
            s.say(e.getRawMessage().getString(), PanelCanvas.RED);
            return;
        } catch (RuntimeException e) {
            // Show a short failure on the glass; the full story goes to the log.
            TellaRix.LOGGER.warn("[TellaRix] Control panel command failed: {}", command, e);
            s.say("That didn't work", PanelCanvas.RED);
            return;
        }
        s.say(message, result > 0 ? PanelCanvas.GREEN : PanelCanvas.GOLD);
    }
}
