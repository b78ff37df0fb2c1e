/*
 * Turns item frames holding tagged maps into interactive screens. Every 20 ticks a scan gathers
 * panel frames near non-bot players, gives repeated map ids a fresh id, and groups the frames into
 * screens published as one immutable list. Each end-of-tick pass finds, for each non-bot player,
 * the screens in range and in front of them, raycasts the look direction to pick the hovered
 * screen, and feeds the clicks and scroll steps queued by the input interceptor into that screen's
 * session. Sessions draw into a canvas, and push sends only the changed rectangle of each map tile
 * to that player.
 */
package tellarix.panel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_22;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2583;
import net.minecraft.class_2683;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_9209;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.compat.McCompat;
import tellarix.i18n.VexText;
import tellarix.platform.Platform;

/**
 * Item-frame control panels. Frames carrying a tagged map are grouped into
 * rectangular screens; each viewer near a screen gets its own map contents
 * (via {@link PanelCanvas}) and its own session per screen. Aim at the glass
 * to point, left-click to click, scroll wheel to scroll. Click and scroll
 * actions execute server side as the player.
 */
public final class ControlPanel {

    /** NBT marker on panel maps. */
    public static final String TAG = "TellaRixPanel";

    /**
     * The first three ranges are in blocks: SCAN_RANGE grows each player's box for the frame
     * search, VIEW_RANGE is measured from the eye to the screen centre, and POINT_RANGE is the
     * limit handed to hit. The last two are in ticks, so at 20 ticks a second FULL_RESEND is 30
     * seconds.
     */
    private static final double SCAN_RANGE = 48.0;  // frame detection radius
    private static final double VIEW_RANGE = 40.0;  // how far a panel can be seen
    private static final double POINT_RANGE = 24.0; // how far a point is followed
    private static final int CLICK_GAP = 5;         // min ticks between counted clicks
    private static final int FULL_RESEND = 600;     // periodic client resync

    /**
     * scan replaces the whole list and tick reads it once into a local, so a single tick works on
     * one consistent set of screens.
     */
    private static volatile List<PanelScreen> screens = List.of();

    /** What a player is pointing at: the screen plus the hit on it. */
    record Hover(PanelScreen screen, double sx, double sy) {}

    /**
     * HOVER is cleared and rebuilt every tick, so an entry means the player hit a screen on the
     * last tick; the interceptor uses it to decide whether to swallow input. VIEWERS keeps only
     * players who were near a screen on the last tick.
     */
    private static final Map<UUID, Hover> HOVER = new HashMap<>();
    private static final Map<UUID, Viewer> VIEWERS = new HashMap<>();

    /** Per-viewer streaming state, reset when the player object or level changes. */
    static final class Viewer {
        /**
         * sent holds, per map id, the last tile bytes this player received, and clearing it forces
         * full tiles on the next push. lastClick starts at -100 so the first swing always clears
         * the CLICK_GAP check.
         */
        class_3222 player;
        class_3218 level;
        int fullAt;
        final Map<Integer, byte[]> sent = new HashMap<>();
        final Map<String, PanelUi.Session> sessions = new HashMap<>();
        int lastClick = -100;
        int pendingClicks;
        int pendingScroll;
    }

    private ControlPanel() {}

    public static void init(Platform p) {
        p.addInputInterceptor(new Platform.InputInterceptor() {
            @Override public boolean onEntityClick(class_3222 pl, class_1297 target, boolean attack) {
                // A non-attack use of a panel frame is always swallowed. An attack is swallowed
                // unless method_5715 holds for the player, so only that case reaches the frame,
                // matching the lore's sneak-punch to take it down.
                if (target instanceof class_1533 f && holdsPanel(f)) return !attack || !pl.method_5715();
                return false;
            }
            @Override public boolean onBlockClick(class_3222 pl, class_2338 pos, boolean attack) {
                return HOVER.containsKey(pl.method_5667()); // pointing at a panel swallows the block click
            }
            @Override public void onSwing(class_3222 pl) {
                if (!HOVER.containsKey(pl.method_5667()) || pl.method_5715()) return;
                Viewer v = VIEWERS.get(pl.method_5667());
                if (v == null) return;
                int now = pl.method_51469().method_8503().method_3780();
                if (now - v.lastClick < CLICK_GAP) return; // debounce repeated swings
                v.lastClick = now;
                v.pendingClicks++;
            }
            @Override public boolean onHotbarChange(class_3222 pl, int from, int to) {
                if (!HOVER.containsKey(pl.method_5667())) return false;
                Viewer v = VIEWERS.get(pl.method_5667());
                // (to - from + 9) % 9 gives the forward slot distance 0 to 8; 0 to 4 counts as +1
                // and 5 to 8 as -1. From slot 8 to 0 gives 1, so +1; from 0 to 8 gives 8, so -1.
                if (v != null) v.pendingScroll += ((to - from + 9) % 9 <= 4) ? 1 : -1;
                return true; // scroll scrolls the panel, not the hotbar
            }
        });
        p.onEndServerTick(ControlPanel::tick);
    }

    // ==================== Frames ====================

    /** Build a control-panel map item of the given stack size. */
    public static class_1799 create(class_3218 level, int count) {
        // The count is clamped to 1..64, so zero or negative still yields one map. Each call takes
        // a new map id from level.method_17889, the same call scan uses to replace repeated ids.
        class_1799 stack = new class_1799(class_1802.field_8204, Math.max(1, Math.min(64, count)));
        stack.method_57379(class_9334.field_49646, level.method_17889());
        class_2487 tag = new class_2487();
        tag.method_10556(TAG, true);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        stack.method_57379(class_9334.field_49631,
                VexText.literal("\u00a76TellaRix Control Panel")
                        .method_10862(class_2583.field_24360.method_10978(false)));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                VexText.literal("\u00a77Put it in an item frame. Frames side by side")
                        .method_10862(class_2583.field_24360.method_10978(false)),
                VexText.literal("\u00a77on one wall join into a bigger screen.")
                        .method_10862(class_2583.field_24360.method_10978(false)),
                VexText.literal("\u00a77Aim to point, left-click to click,")
                        .method_10862(class_2583.field_24360.method_10978(false)),
                VexText.literal("\u00a77mouse wheel to scroll. Sneak-punch to take down.")
                        .method_10862(class_2583.field_24360.method_10978(false)))));
        return stack;
    }

    public static boolean isPanel(class_1799 stack) {
        if (stack.method_7960() || !stack.method_31574(class_1802.field_8204)) return false;
        class_9279 cd = stack.method_58694(class_9334.field_49628);
        // Defaulting to false means a map whose custom data lacks the TAG key is not a panel.
        return cd != null && cd.method_57461().method_68566(TAG, false);
    }

    /** A frame currently holding a panel. */
    static boolean holdsPanel(class_1533 f) {
        return isPanel(f.method_6940());
    }

    /** Bots are never panel viewers. */
    static boolean isBot(class_3222 p) {
        return McCompat.tags(p).contains("tellarix");
    }

    // ==================== Tick ====================

    private static void tick(MinecraftServer server) {
        int now = server.method_3780();
        // Frames placed or removed show up after at most 20 ticks, when the next scan runs.
        if (now % 20 == 0) scan(server);
        List<PanelScreen> all = screens;
        // With no screens, hover and viewer state are dropped so the interceptor lets every input
        // through.
        if (all.isEmpty()) {
            HOVER.clear();
            if (!VIEWERS.isEmpty()) VIEWERS.clear();
            return;
        }
        HOVER.clear();
        Set<UUID> online = new HashSet<>();

        // Looping over a copy keeps later changes to the server's player list, for example from
        // clicks run as a player, out of this pass.
        for (class_3222 p : List.copyOf(server.method_3760().method_14571())) {
            if (isBot(p)) continue;
            List<PanelScreen> near = new ArrayList<>();
            for (PanelScreen s : all) {
                if (s.level != p.method_51469()) continue;
                class_243 eye = p.method_33571();
                if (eye.method_1022(s.center()) > VIEW_RANGE) continue;
                // The dot product of (eye - origin) with the normal must be positive, so the eye
                // is on the side the normal faces; viewers behind the screen are skipped.
                if (eye.method_1020(s.origin).method_1026(s.normal) <= 0) continue; // behind the glass
                near.add(s);
            }
            if (near.isEmpty()) continue;
            online.add(p.method_5667());

            Viewer v = VIEWERS.computeIfAbsent(p.method_5667(), k -> new Viewer());
            // A full resend happens when the player object or level changed, or once FULL_RESEND
            // ticks have passed since the last one.
            if (v.player != p || v.level != p.method_51469() || now - v.fullAt >= FULL_RESEND) {
                v.player = p;
                v.level = p.method_51469();
                v.fullAt = now;
                v.sent.clear(); // resend every tile in full
            }

            // Raycast against the viewer's own panels only.
            Hover hover = null;
            // Of all hits, the smallest distance h[2] wins. A block raycast to a point 0.05 short
            // of that hit must return a miss (field_1333), otherwise something stands between eye
            // and glass and the screen is skipped.
            if (!p.method_7325()) {
                class_243 eye = p.method_33571();
                class_243 look = p.method_5720();
                double best = Double.MAX_VALUE;
                for (PanelScreen s : near) {
                    double[] h = s.hit(eye, look, POINT_RANGE);
                    if (h == null || h[2] >= best) continue;
                    class_243 at = eye.method_1019(look.method_1021(h[2] - 0.05)); // pull the endpoint to the glass
                    if (p.method_51469().method_17742(new class_3959(eye, at,
                            class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p))
                            .method_17783() != class_239.class_240.field_1333) continue; // wall in between
                    best = h[2];
                    hover = new Hover(s, h[0], h[1]);
                }
            }
            if (hover != null) HOVER.put(p.method_5667(), hover);

            // Queued input is drained every tick and goes only to the hovered screen, otherwise it
            // is dropped. Several swings in one tick still produce a single click call.
            int clicks = v.pendingClicks;
            int scroll = v.pendingScroll;
            v.pendingClicks = 0;
            v.pendingScroll = 0;

            for (PanelScreen s : near) {
                PanelUi.Session ses = v.sessions.computeIfAbsent(s.key, k -> new PanelUi.Session());
                boolean on = hover != null && hover.screen() == s;
                PanelCanvas canvas = ses.canvas(s.cols, s.rows);
                // Hover coordinates become canvas pixels as value * 128 / scale; with sx 1.5 and
                // scale 2 that is 96. -1 marks a screen the player is not pointing at.
                int cx = on ? (int) (hover.sx() * 128 / canvas.scale) : -1;
                int cy = on ? (int) (hover.sy() * 128 / canvas.scale) : -1;

                boolean dirty = cx != ses.cx || cy != ses.cy;
                ses.cx = cx;
                ses.cy = cy;
                if (on && scroll != 0) {
                    ses.scroll(scroll);
                    dirty = true;
                }
                if (on && clicks > 0) {
                    ses.click(server, p);
                    dirty = true;
                }

                // Re-render only when something changed or the throttle is up.
                if (!(dirty || ses.due(now) || v.sent.isEmpty())) continue;
                try {
                    PanelUi.render(ses, canvas, server, p, now);
                } catch (RuntimeException ex) { // a failing draw must not take the server down
                    TellaRix.LOGGER.warn("[TellaRix] Control panel draw failed", ex);
                    ses.reset();
                    continue;
                }
                push(v, s, canvas);
            }
            // Sessions for screens that dropped out of range are discarded, so returning to a
            // screen starts a new session.
            v.sessions.keySet().removeIf(k -> near.stream().noneMatch(s -> s.key.equals(k)));
        }
        // Players who were near no screen this tick lose their Viewer, including lastClick and the
        // sent tiles.
        VIEWERS.keySet().retainAll(online);
    }

    /** Regroup the panels from scratch. */
    private static void scan(MinecraftServer server) {
        List<PanelScreen> out = new ArrayList<>();
        for (class_3218 level : server.method_3738()) {
            Map<Integer, class_1533> frames = new HashMap<>();
            // Only frames inside the box around a non-bot player in this level are found; keying
            // by entity id counts a frame seen by two players once.
            for (class_3222 p : level.method_18456()) {
                if (isBot(p)) continue;
                for (class_1533 f : level.method_8390(class_1533.class,
                        p.method_5829().method_1014(SCAN_RANGE), ControlPanel::holdsPanel)) {
                    frames.put(f.method_5628(), f);
                }
            }
            if (frames.isEmpty()) continue;

            // Dedupe copied maps and reset every frame's rotation.
            Map<Integer, class_1533> byMap = new HashMap<>();
            for (class_1533 f : frames.values()) {
                class_1799 st = f.method_6940();
                class_9209 id = st.method_58694(class_9334.field_49646);
                // A frame with no map id, or one whose id an earlier frame already took, gets a
                // copy carrying a fresh id, so every tile of a screen owns a distinct map.
                // Rotation is then set to 0 when it is not already.
                if (id == null || byMap.containsKey(id.comp_2315())) {
                    id = level.method_17889();
                    class_1799 copy = st.method_7972();
                    copy.method_57379(class_9334.field_49646, id);
                    f.method_6933(copy, false);
                }
                byMap.put(id.comp_2315(), f);
                if (f.method_6934() != 0) f.method_6939(0);
            }
            // Grouping gets every found frame, with the ids just replaced.
            out.addAll(PanelScreen.group(level, frames.values()));
        }
        screens = List.copyOf(out);
    }

    /** Diff each tile against what this viewer already has and send the changed rect. */
    private static void push(Viewer v, PanelScreen s, PanelCanvas canvas) {
        // Tiles are stored row-major as r * cols + c; a null slot is skipped.
        for (int r = 0; r < s.rows; r++) {
            for (int c = 0; c < s.cols; c++) {
                class_9209 id = s.tiles[r * s.cols + c];
                if (id == null) continue;
                byte[] now = canvas.tile(c, r);
                byte[] was = v.sent.get(id.comp_2315());
                // Without earlier bytes the whole 128 by 128 tile is sent. Otherwise the box
                // bounds the changed pixels: if only (3,5) and (10,2) differ, x0 3, x1 10, y0 2,
                // y1 5, giving an 8 by 4 patch.
                int x0 = 0, y0 = 0, x1 = 127, y1 = 127;
                if (was != null) {
                    x0 = y0 = Integer.MAX_VALUE;
                    x1 = y1 = -1;
                    for (int y = 0; y < 128; y++) {
                        for (int x = 0; x < 128; x++) {
                            int i = y * 128 + x;
                            if (now[i] == was[i]) continue;
                            if (x < x0) x0 = x;
                            if (x > x1) x1 = x;
                            if (y < y0) y0 = y;
                            if (y > y1) y1 = y;
                        }
                    }
                    if (x1 < 0) continue; // identical, nothing to send
                }
                int w = x1 - x0 + 1;
                int h = y1 - y0 + 1;
                // Each row of the box is copied into the patch packed w bytes wide, starting at
                // (y0 + y) * 128 + x0 in the tile.
                byte[] patch = new byte[w * h];
                for (int y = 0; y < h; y++) {
                    System.arraycopy(now, (y0 + y) * 128 + x0, patch, y * w, w);
                }
                // After the patch goes out, sent records the tile so the next push compares
                // against what the client now shows.
                v.player.field_13987.method_14364(new class_2683(id, (byte) 0, true,
                        Optional.empty(), Optional.of(new class_22.class_5637(x0, y0, w, h, patch))));
                v.sent.put(id.comp_2315(), now);
            }
        }
    }
}
