/*
 * Draws a survival-style overlay from the state of a bot being watched on the integrated server.
 * Each frame, onHudRender takes the camera entity and looks up the server player with the same
 * UUID. Only a BotPlayer reaches drawForBot. drawForBot measures the screen and calls the hotbar,
 * vitals and effect drawers in turn. Each drawer reads inventory, health, food, armour or effects
 * straight from that server-side player object rather than from client copies.
 */
package tellarix.client;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_1132;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1306;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

import tellarix.fakeplayer.bot.BotPlayer;

/**
 * CLIENT-ONLY: draws a survival-style HUD while the camera is on a bot of the
 * integrated server. A bot isn't the local player, so vanilla renders no
 * hotbar or hearts for it. This reproduces the familiar overlay elements
 * (hotbar + selection, health, hunger, armour, potion icons) from the bot's
 * server-side state, and tells {@link BotPovRecorder} whenever no bot is being
 * spectated.
 */
public final class BotPovHud {
    private static final class_2960 HOTBAR = class_2960.method_60656("hud/hotbar");
    private static final class_2960 HOTBAR_SELECTION = class_2960.method_60656("hud/hotbar_selection");
    private static final class_2960 OFFHAND_LEFT = class_2960.method_60656("hud/hotbar_offhand_left");
    private static final class_2960 OFFHAND_RIGHT = class_2960.method_60656("hud/hotbar_offhand_right");

    private static final class_2960 HEART_CONTAINER = class_2960.method_60656("hud/heart/container");
    private static final class_2960 HEART_FULL = class_2960.method_60656("hud/heart/full");
    private static final class_2960 HEART_HALF = class_2960.method_60656("hud/heart/half");
    private static final class_2960 ABSORB_FULL = class_2960.method_60656("hud/heart/absorbing_full");
    private static final class_2960 ABSORB_HALF = class_2960.method_60656("hud/heart/absorbing_half");

    private static final class_2960 FOOD_EMPTY = class_2960.method_60656("hud/food_empty");
    private static final class_2960 FOOD_HALF = class_2960.method_60656("hud/food_half");
    private static final class_2960 FOOD_FULL = class_2960.method_60656("hud/food_full");

    private static final class_2960 ARMOR_EMPTY = class_2960.method_60656("hud/armor_empty");
    private static final class_2960 ARMOR_HALF = class_2960.method_60656("hud/armor_half");
    private static final class_2960 ARMOR_FULL = class_2960.method_60656("hud/armor_full");

    private static final class_2960 EFFECT_BG = class_2960.method_60656("hud/effect_background");
    private static final class_2960 EFFECT_BG_AMBIENT = class_2960.method_60656("hud/effect_background_ambient");

    private BotPovHud() {
    }

    /**
     * Call this once during client setup: each call adds another callback, so calling it twice
     * would draw the overlay twice per frame.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(BotPovHud::onHudRender);
    }

    private static void onHudRender(class_332 g, class_9779 delta) {
        class_310 mc = class_310.method_1551();
        // Every early return below reports onNotSpectating, so the recorder hears about every
        // frame in which no bot is on camera.
        if (mc.field_1724 == null) {
            BotPovRecorder.onNotSpectating();
            return;
        }
        class_1297 cam = mc.method_1560();
        // A camera on the local player means the view is the player's own, not another entity's.
        if (cam == null || cam == mc.field_1724) {
            BotPovRecorder.onNotSpectating();
            return;
        }
        class_1132 server = mc.method_1576();
        // Without an integrated server there is no server-side player object to read, so nothing
        // is drawn.
        if (server == null) {
            BotPovRecorder.onNotSpectating();
            return;
        }
        // A UUID that matches no player gives null, which fails the instanceof test just as a
        // human player does.
        class_3222 bot = ((MinecraftServer) server).method_3760().method_14602(cam.method_5667());
        if (!(bot instanceof BotPlayer)) {
            BotPovRecorder.onNotSpectating();
            return;
        }

        drawForBot(g, mc, bot);
    }

    /** Draws the overlay keyed to a single bot (hotbar + vitals + potions). */
    public static void drawForBot(class_332 g, class_310 mc, class_3222 bot) {
        int sw = g.method_51421();
        int sh = g.method_51443();
        int cx = sw / 2;

        drawHotbar(g, mc, bot, cx, sh);
        drawVitals(g, bot, cx, sh);
        drawEffects(g, bot, sw);
    }

    // ------------------------------------------------------------------ hotbar

    private static void drawHotbar(class_332 g, class_310 mc, class_3222 bot, int cx, int sh) {
        class_1661 inv = bot.method_31548();
        int selected = inv.method_67532();

        // The 182px-wide hotbar sprite is centred (cx-91 to cx+91) and sits flush with the bottom
        // edge.
        int x = cx - 91;
        int y = sh - 22;
        g.method_52706(class_10799.field_56883, HOTBAR, x, y, 182, 22);
        // The selection frame is 2px larger than a cell and shifted 1px up-left, stepping 20px per
        // slot; with slot 3 selected it starts at x+59.
        g.method_52706(class_10799.field_56883, HOTBAR_SELECTION, x - 1 + selected * 20, y - 1, 24, 23);

        // Offhand slot, on the side the bot's main hand ISN'T.
        class_1799 off = bot.method_6079();
        // The arm opposite the main arm gives the offhand side: a left slot sits 29px left of the
        // hotbar, a right one starts right after its 182px end.
        class_1306 offArm = bot.method_6068().method_5928();
        boolean offLeft = offArm == class_1306.field_6182;
        if (!off.method_7960()) {
            if (offLeft) {
                g.method_52706(class_10799.field_56883, OFFHAND_LEFT, x - 29, sh - 23, 29, 24);
            } else {
                g.method_52706(class_10799.field_56883, OFFHAND_RIGHT, x + 182, sh - 23, 29, 24);
            }
        }

        // Hotbar slots 0 to 8 are drawn 3px into each 20px cell; the second call adds the stack
        // count and durability bar using the client font.
        for (int i = 0; i < 9; i++) {
            class_1799 st = inv.method_5438(i);
            if (st.method_7960()) continue;
            int ix = x + 3 + i * 20;
            int iy = y + 3;
            g.method_51427(st, ix, iy);
            g.method_51431(mc.field_1772, st, ix, iy);
        }

        if (!off.method_7960()) {
            int ox = offLeft ? x - 29 + 3 : x + 182 + 3;
            int oy = sh - 23 + 3;
            g.method_51427(off, ox, oy);
            g.method_51431(mc.field_1772, off, ox, oy);
        }
    }

    // ------------------------------------------------------------------ vitals

    private static void drawVitals(class_332 g, class_3222 bot, int cx, int sh) {
        float health = bot.method_6032();
        float maxHealth = bot.method_6063();
        float absorb = bot.method_6067();
        int food = bot.method_7344().method_7586();
        int armor = bot.method_6096();

        // Hearts start at the hotbar's left edge and hunger ends at its right edge, both 39px
        // above the bottom; armour sits one 10px row above the hearts.
        int left = cx - 91;
        int right = cx + 91;
        int healthY = sh - 39;

        drawHearts(g, left, healthY, health, maxHealth, absorb);
        drawHunger(g, right, healthY, food);
        if (armor > 0) {
            drawArmor(g, left, healthY - 10, armor);
        }
    }

    private static void blit(class_332 g, class_2960 sprite, int x, int y) {
        g.method_52706(class_10799.field_56883, sprite, x, y, 9, 9);
    }

    /** 10 hearts per row; ten columns of 8px, rows stack upward by 10px. */
    private static void drawHearts(class_332 g, int left, int baseY, float health, float maxHealth, float absorb) {
        // Absorption hearts start right after the last red heart, even a half one. With max 20,
        // health 13 and absorption 4: redSlots 10, goldStart 7, goldSlots 2, total 10. Slots 0 to
        // 5 are full red, slot 6 is half red, and slots 7 and 8 are gold. The container count is
        // capped at 40, which is four rows.
        int redSlots = (int) Math.ceil(maxHealth / 2.0);
        int goldStart = (int) Math.ceil(health / 2.0);
        int goldSlots = (int) Math.ceil(absorb / 2.0);
        int total = Math.min(40, Math.max(redSlots, goldStart + goldSlots));

        for (int i = 0; i < total; i++) {
            heart(g, HEART_CONTAINER, left, baseY, i);
        }
        for (int i = 0; i < redSlots; i++) {
            float v = health - i * 2;
            // Stops at the first empty slot, so containers past current health stay empty.
            if (v <= 0) break;
            heart(g, v >= 2 ? HEART_FULL : HEART_HALF, left, baseY, i);
        }
        for (int k = 0; k < goldSlots; k++) {
            float v = absorb - k * 2;
            heart(g, v >= 2 ? ABSORB_FULL : ABSORB_HALF, left, baseY, goldStart + k);
        }
    }

    private static void heart(class_332 g, class_2960 sprite, int left, int baseY, int slot) {
        // Slot 13 lands in column 3, row 1: x = left+24, y = baseY-10.
        int x = left + (slot % 10) * 8;
        int y = baseY - (slot / 10) * 10;
        blit(g, sprite, x, y);
    }

    /** 10 food icons, right-aligned; each food point is a half icon. */
    private static void drawHunger(class_332 g, int right, int y, int food) {
        for (int i = 0; i < 10; i++) {
            // Icons fill from the right, with i=0 at right-9. Food 7 gives full icons for i=0 to 2
            // (thresholds 2, 4, 6), a half icon at i=3, and empty ones after that.
            int x = right - i * 8 - 9;
            blit(g, FOOD_EMPTY, x, y);
            if (food >= i * 2 + 2) {
                blit(g, FOOD_FULL, x, y);
            } else if (food == i * 2 + 1) {
                blit(g, FOOD_HALF, x, y);
            }
        }
    }

    private static void drawArmor(class_332 g, int left, int y, int armor) {
        for (int i = 0; i < 10; i++) {
            // Unlike food, armour fills from the left: armour 5 gives two full icons, then one
            // half.
            int x = left + i * 8;
            blit(g, ARMOR_EMPTY, x, y);
            if (armor >= i * 2 + 2) {
                blit(g, ARMOR_FULL, x, y);
            } else if (armor == i * 2 + 1) {
                blit(g, ARMOR_HALF, x, y);
            }
        }
    }

    // ----------------------------------------------------------------- effects

    /**
     * Draws the status-effect icons in the top-right corner: beneficial effects
     * on the first row, harmful ones on a second row directly below, each slot
     * 25px apart and right-aligned against the screen edge. Only effects that
     * show an icon are drawn.
     */
    private static void drawEffects(class_332 g, class_3222 bot, int sw) {
        // The two counters are kept apart so each row is right-aligned on its own: the first icon
        // of a row goes at sw-25, the next at sw-50.
        int beneficial = 0;
        int harmful = 0;
        for (class_1293 inst : bot.method_6026()) {
            if (!inst.method_5592()) continue;
            class_1291 eff = inst.method_5579().comp_349();
            int x;
            int y = 1;
            if (eff.method_5573()) {
                beneficial++;
                x = sw - 25 * beneficial;
            } else {
                harmful++;
                x = sw - 25 * harmful;
                y += 26;
            }
            // Ambient effects get the alternate background sprite; both backgrounds are 24px
            // squares.
            class_2960 bg = inst.method_5591() ? EFFECT_BG_AMBIENT : EFFECT_BG;
            g.method_52706(class_10799.field_56883, bg, x, y, 24, 24);

            // Finite effects with 200 ticks or less left blink and fade out as
            // they run down; other effects stay fully opaque.
            float alpha = 1.0F;
            // The remaining duration is divided by 20 with integer division. At dur=200 the first
            // term is capped at 0.5 and the second is 0, so alpha is 0.5. At dur=100 it is
            // 0.5+0.125=0.625. At dur=2 it is about 0.02+0.31*0.25≈0.097. The cosine repeats every
            // 10 ticks, so the blink grows stronger as time runs out.
            if (!inst.method_48559() && inst.method_5584() <= 200) {
                int dur = inst.method_5584();
                alpha = clamp((float) dur / 10.0F / 5.0F * 0.5F, 0.0F, 0.5F)
                        + (float) Math.cos((double) dur * Math.PI / 5.0)
                        * clamp((float) (10 - dur / 20) / 10.0F * 0.25F, 0.0F, 0.25F);
            }
            // Alpha goes into the top byte with white RGB below it: alpha 0.5 becomes 127, giving
            // 0x7FFFFFFF, which fades the icon without tinting it.
            int color = (int) (alpha * 255.0F) << 24 | 0xFFFFFF;
            class_2960 icon = class_329.method_71644(inst.method_5579());
            // The 18px icon is inset 3px on each side of the 24px background.
            g.method_52707(class_10799.field_56883, icon, x + 3, y + 3, 18, 18, color);
        }
    }

    private static float clamp(float v, float lo, float hi) {
        // Bounds are inclusive; a value exactly at lo or hi is returned unchanged.
        return v < lo ? lo : (v > hi ? hi : v);
    }

}
