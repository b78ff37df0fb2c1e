package tellarix.panel;

import java.util.Arrays;

import net.minecraft.class_3620;

/**
 * A paletted framebuffer covering {@code cols x rows} map tiles of
 * {@link #TILE}x{@link #TILE} pixels. Drawing calls work in canvas units, each
 * painted as a {@code scale x scale} block of panel pixels, and {@link #tile}
 * cuts the result into 128x128 colour arrays.
 *
 * <p>Pixels are stored row-major across the whole panel, so lifting the tile at
 * cell {@code (c, r)} is a straight copy of 128 row slices.
 */
final class PanelCanvas {

    /**
     * Matches the 128x128 pixel size of one map, so each tile fills exactly one framed map.
     */
    static final int TILE = 128;

    /** Palette bytes drawn with: each is a map colour at a chosen brightness. */
    static final byte BG = class_3620.field_15984.method_38481(class_3620.class_6594.field_34762);
    static final byte BG2 = class_3620.field_15984.method_38481(class_3620.class_6594.field_34759);
    static final byte BTN = class_3620.field_15984.method_38481(class_3620.class_6594.field_34760);
    static final byte BTN_HOT = class_3620.field_15980.method_38481(class_3620.class_6594.field_34761);
    static final byte HEADER = class_3620.field_16009.method_38481(class_3620.class_6594.field_34761);
    static final byte TEXT = class_3620.field_16025.method_38481(class_3620.class_6594.field_34761);
    static final byte DIM = class_3620.field_15993.method_38481(class_3620.class_6594.field_34761);
    static final byte GOLD = class_3620.field_15994.method_38481(class_3620.class_6594.field_34761);
    static final byte GOLD_DK = class_3620.field_15994.method_38481(class_3620.class_6594.field_34759);
    static final byte GREEN = class_3620.field_16001.method_38481(class_3620.class_6594.field_34761);
    static final byte RED = class_3620.field_16002.method_38481(class_3620.class_6594.field_34760);
    static final byte RED_DK = class_3620.field_16020.method_38481(class_3620.class_6594.field_34760);
    static final byte CYAN = class_3620.field_15983.method_38481(class_3620.class_6594.field_34761);
    static final byte WHITE = class_3620.field_16022.method_38481(class_3620.class_6594.field_34761);
    /** Dark shade: the pointer outline and the unlit lane of a bar. */
    static final byte DARK = class_3620.field_16009.method_38481(class_3620.class_6594.field_34762);

    final int cols;
    final int rows;
    /** Each canvas unit is drawn as a {@code scale x scale} block of panel
     *  pixels. 1 means 1:1. */
    final int scale;
    /** Full framebuffer width in panel pixels: {@code cols * TILE}. */
    final int pw;
    /** Full framebuffer height in panel pixels: {@code rows * TILE}. */
    final int ph;
    /** Canvas width in canvas units = {@code pw / scale}. */
    final int w;
    /** Canvas height in canvas units = {@code ph / scale}. */
    final int h;
    /** Row-major, {@code pw * ph}. */
    final byte[] px;

    PanelCanvas(int cols, int rows) {
        this.cols = cols;
        this.rows = rows;
        this.pw = cols * TILE;
        this.ph = rows * TILE;
        // Scale with the smaller panel side (about one step per 192 pixels) so
        // the drawing keeps a similar share of the screen; never below 1.
        this.scale = Math.max(1, (int) Math.round(Math.min(pw, ph) / 192.0));
        // Integer division: with 5x5 tiles pw = 640 and scale = round(3.33) = 3, so w = 213 units
        // span 639 pixels, one short of pw.
        this.w = pw / scale;
        this.h = ph / scale;
        // One byte per panel pixel: 8x8 tiles take 1,048,576 bytes.
        this.px = new byte[pw * ph];
    }

    void clear(byte c) {
        Arrays.fill(px, c);
    }

    /** Fill a rect given in canvas units, scaled to panel pixels and clipped to
     *  the panel. */
    void fill(int x, int y, int fw, int fh, byte c) {
        // Off-panel coordinates are clamped here, and an fw or fh of zero or less leaves x1 <= x0
        // or y1 <= y0, so nothing is drawn.
        int x0 = Math.max(0, x * scale), y0 = Math.max(0, y * scale);
        int x1 = Math.min(pw, (x + fw) * scale), y1 = Math.min(ph, (y + fh) * scale);
        for (int yy = y0; yy < y1; yy++) {
            int row = yy * pw;
            for (int xx = x0; xx < x1; xx++) px[row + xx] = c;
        }
    }

    void outline(int x, int y, int fw, int fh, byte c) {
        // The four one-unit strips overlap at the corners, which only repaints them in the same
        // colour.
        fill(x, y, fw, 1, c);
        fill(x, y + fh - 1, fw, 1, c);
        fill(x, y, 1, fh, c);
        fill(x + fw - 1, y, 1, fh, c);
    }

    /**
     * Draw one string in the 5x7 {@link PanelFont}, each glyph pixel being one
     * canvas unit. {@code (x, y)} is in canvas units (x in {@code [0, w)}).
     * Returns the x just past the text.
     */
    int text(int x, int y, String s, byte c) {
        // No wrapping here; glyphs past the canvas edge are cut off by fill.
        for (int i = 0; i < s.length(); i++) {
            boolean[] g = PanelFont.glyph(s.charAt(i));
            for (int gy = 0; gy < PanelFont.H; gy++)
                for (int gx = 0; gx < PanelFont.W; gx++)
                    if (g[gy * PanelFont.W + gx]) fill(x + gx, y + gy, 1, 1, c);
            // The return value includes the spacing column after the last glyph: "AB" from x = 0
            // returns 12, while width("AB") is 11.
            x += PanelFont.ADVANCE;
        }
        return x;
    }

    /** Right-align a string so its right edge lands at canvas column
     *  {@code right}. */
    void textRight(int right, int y, String s, byte c) {
        // The text spans [right - width, right), so its last lit column is right - 1.
        text(right - PanelFont.width(s), y, s, c);
    }

    /** Centre a string in a box starting at {@code x}, trimmed to fit
     *  {@code fw} canvas units. */
    void textCenter(int x, int y, int fw, String s, byte c) {
        // Two units less than the box keeps at least one unit of margin on each side; the centring
        // offset rounds down.
        s = fit(s, fw - 2);
        text(x + (fw - PanelFont.width(s)) / 2, y, s, c);
    }

    /** Truncate with a trailing dot to fit {@code maxW} canvas units. */
    static String fit(String s, int maxW) {
        // n glyphs take 6n - 1 units, so n = (maxW + 1) / 6; maxW = 29 fits 5. Too long keeps n -
        // 1 characters plus the dot, n of 0 or 1 gives no dot, and a negative maxW yields an empty
        // string.
        int n = Math.max(0, (maxW + 1) / PanelFont.ADVANCE);
        if (s.length() <= n) return s;
        return n <= 1 ? s.substring(0, Math.max(0, n)) : s.substring(0, n - 1) + ".";
    }

    /** A filled health/progress bar: {@code bw} units wide, {@code bh} tall,
     *  {@code frac} 0..1 of it lit in green/gold/red by level, over a dark
     *  unlit lane. */
    void bar(int x, int y, int bw, int bh, double frac) {
        // A NaN passes this clamp unchanged, then lights nothing and picks RED.
        frac = Math.max(0.0, Math.min(1.0, frac));
        // Dark lane first so the lit part overdraws it.
        fill(x, y, bw, bh, DARK);
        // Exactly 0.5 is gold and exactly 0.25 is red.
        byte c = frac > 0.5 ? GREEN : frac > 0.25 ? GOLD : RED;
        // Rounded: bw = 20 and frac = 0.33 light 7 units.
        fill(x, y, (int) Math.round(bw * frac), bh, c);
    }

    // ==== Cursor sprite ====================================================
    // A small pointer arrow in canvas units; `#` = dark outline, `o` = white fill.

    private static final String[] POINTER = {
        "#.......",
        "##......",
        "#o#.....",
        "#oo#....",
        "#ooo#...",
        "#oooo#..",
        "#ooooo#.",
        "#oooooo#",
        "#ooo####",
        "#o#o#...",
        "##.#o#..",
        "....##..",
    };

    /** Stamp the pointer sprite with its tip at canvas point {@code (x, y)}. */
    void pointer(int x, int y) {
        // Only '#' and 'o' cells are painted, so '.' leaves what is underneath. The sprite is 8
        // units wide and 12 tall, tip at its top-left.
        for (int py = 0; py < POINTER.length; py++) {
            for (int pxx = 0; pxx < POINTER[py].length(); pxx++) {
                char ch = POINTER[py].charAt(pxx);
                if (ch == '#') fill(x + pxx, y + py, 1, 1, DARK);
                else if (ch == 'o') fill(x + pxx, y + py, 1, 1, WHITE);
            }
        }
    }

    /** The 128x128 palette tile at grid cell {@code (col, row)}, row-major. */
    byte[] tile(int col, int row) {
        // Valid only for col below cols and row below rows; other values copy from outside this
        // tile or throw. With pw = 512, col 2, row 1 and y = 0 the source offset is 128 * 512 +
        // 256 = 65792.
        byte[] out = new byte[TILE * TILE];
        for (int y = 0; y < TILE; y++)
            System.arraycopy(px, (row * TILE + y) * pw + col * TILE, out, y * TILE, TILE);
        return out;
    }
}
