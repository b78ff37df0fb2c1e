package tellarix.panel;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A hand-authored 5x7 ASCII bitmap font, upper case only.
 *
 * <p>A glyph is {@value #W}x{@value #H} stored as rows of 5 bits, row-major,
 * {@code true} = lit. {@link #ADVANCE} is the pen move per glyph (one column of
 * spacing); {@link #LINE} is the vertical step a stacked line needs.
 */
final class PanelFont {

    /** Glyph cell size and pen advance, in canvas units. */
    static final int W = 5;
    static final int H = 7;
    /**
     * One blank column after each 5-wide glyph: ADVANCE = W + 1.
     */
    static final int ADVANCE = 6;
    /** Vertical step between stacked lines (a little leading over {@link #H}). */
    static final int LINE = 9;

    /**
     * Filled only by the static block and only read afterwards.
     */
    private static final Map<Character, boolean[]> GLYPHS = new HashMap<>();

    /**
     * Static members only; never instantiated.
     */
    private PanelFont() {}

    static {
        // 5x7 glyphs, '#' lit, '.' dark; seven space-separated rows, top to
        // bottom, expanded into {@code boolean[35]}.
        g('A', ".###. #...# #...# ##### #...# #...# #...#");
        g('B', "####. #...# #...# ####. #...# #...# ####.");
        g('C', ".###. #...# #.... #.... #.... #...# .###.");
        g('D', "####. #...# #...# #...# #...# #...# ####.");
        g('E', "##### #.... #.... ####. #.... #.... #####");
        g('F', "##### #.... #.... ####. #.... #.... #....");
        g('G', ".###. #...# #.... #.### #...# #...# .####");
        g('H', "#...# #...# #...# ##### #...# #...# #...#");
        g('I', ".###. ..#.. ..#.. ..#.. ..#.. ..#.. .###.");
        g('J', "..### ...#. ...#. ...#. ...#. #..#. .##..");
        g('K', "#...# #..#. #.#.. ##... #.#.. #..#. #...#");
        g('L', "#.... #.... #.... #.... #.... #.... #####");
        g('M', "#...# ##.## #.#.# #.#.# #...# #...# #...#");
        g('N', "#...# #...# ##..# #.#.# #..## #...# #...#");
        g('O', ".###. #...# #...# #...# #...# #...# .###.");
        g('P', "####. #...# #...# ####. #.... #.... #....");
        g('Q', ".###. #...# #...# #...# #.#.# #..#. .##.#");
        g('R', "####. #...# #...# ####. #.#.. #..#. #...#");
        g('S', ".#### #.... #.... .###. ....# ....# ####.");
        g('T', "##### ..#.. ..#.. ..#.. ..#.. ..#.. ..#..");
        g('U', "#...# #...# #...# #...# #...# #...# .###.");
        g('V', "#...# #...# #...# #...# #...# .#.#. ..#..");
        g('W', "#...# #...# #...# #.#.# #.#.# #.#.# .#.#.");
        g('X', "#...# #...# .#.#. ..#.. .#.#. #...# #...#");
        g('Y', "#...# #...# .#.#. ..#.. ..#.. ..#.. ..#..");
        g('Z', "##### ....# ...#. ..#.. .#... #.... #####");

        g('0', ".###. #...# #..## #.#.# ##..# #...# .###.");
        g('1', "..#.. .##.. ..#.. ..#.. ..#.. ..#.. .###.");
        g('2', ".###. #...# ....# ...#. ..#.. .#... #####");
        g('3', "##### ...#. ..#.. ...#. ....# #...# .###.");
        g('4', "...#. ..##. .#.#. #..#. ##### ...#. ...#.");
        g('5', "##### #.... ####. ....# ....# #...# .###.");
        g('6', "..##. .#... #.... ####. #...# #...# .###.");
        g('7', "##### ....# ...#. ..#.. .#... .#... .#...");
        g('8', ".###. #...# #...# .###. #...# #...# .###.");
        g('9', ".###. #...# #...# .#### ....# ...#. .##..");

        g(' ', "..... ..... ..... ..... ..... ..... .....");
        g('.', "..... ..... ..... ..... ..... .##.. .##..");
        g(',', "..... ..... ..... ..... .##.. ..#.. .#...");
        g(':', "..... .##.. .##.. ..... .##.. .##.. .....");
        g(';', "..... .##.. .##.. ..... .##.. ..#.. .#...");
        g('!', "..#.. ..#.. ..#.. ..#.. ..#.. ..... ..#..");
        g('?', ".###. #...# ....# ...#. ..#.. ..... ..#..");
        g('-', "..... ..... ..... .###. ..... ..... .....");
        g('+', "..... ..#.. ..#.. ##### ..#.. ..#.. .....");
        g('/', "....# ....# ...#. ..#.. .#... #.... #....");
        g('(', "...#. ..#.. .#... .#... .#... ..#.. ...#.");
        g(')', ".#... ..#.. ...#. ...#. ...#. ..#.. .#...");
        g('[', ".###. .#... .#... .#... .#... .#... .###.");
        g(']', ".###. ...#. ...#. ...#. ...#. ...#. .###.");
        g('%', "##..# ##..# ...#. ..#.. .#... #..## #..##");
        g('\'', "..#.. ..#.. .#... ..... ..... ..... .....");
        g('"', ".#.#. .#.#. ..... ..... ..... ..... .....");
        g('_', "..... ..... ..... ..... ..... ..... #####");
        g('=', "..... ..... ##### ..... ##### ..... .....");
        g('<', "...#. ..#.. .#... #.... .#... ..#.. ...#.");
        g('>', ".#... ..#.. ...#. ....# ...#. ..#.. .#...");
        g('#', ".#.#. .#.#. ##### .#.#. ##### .#.#. .#.#.");
        g('*', "..... ..#.. #.#.# .###. #.#.# ..#.. .....");
        g('|', "..#.. ..#.. ..#.. ..#.. ..#.. ..#.. ..#..");
        g('&', ".##.. #..#. #.#.. .#... #.#.# #..#. .##.#");
        g('@', ".###. #...# #.### #.#.# #.### #.... .###.");
        g('^', "..#.. .#.#. #...# ..... ..... ..... .....");
    }

    /** Parse one glyph string into the bit array. */
    private static void g(char c, String rows) {
        // Spaces are only separators; the rest needs at least 35 characters or charAt throws
        // during class initialisation and PanelFont fails to load. Characters past the 35th are
        // ignored.
        String bits = rows.replace(" ", "");
        boolean[] b = new boolean[W * H];
        for (int i = 0; i < b.length; i++) b[i] = (bits.charAt(i) == '#');
        // Registering the same character again replaces the earlier glyph.
        GLYPHS.put(c, b);
    }

    /** The lit-pixel grid for a character, upper-cased and backstopped by '?' so
     *  an unsupported char never throws. Never null. */
    static boolean[] glyph(char c) {
        // Only upper-case letters are registered, so lower case maps onto them.
        boolean[] b = GLYPHS.get(Character.toUpperCase(c));
        // Catches characters whose single-char upper case has no glyph but whose string upper case
        // starts with one: 'ß' becomes "SS" and renders as 'S'.
        if (b == null) b = GLYPHS.get(String.valueOf(c).toUpperCase(Locale.ROOT).charAt(0));
        // '?' is registered in the static block, so the result is never null.
        if (b == null) b = GLYPHS.get('?');
        return b;
    }

    /** Rendered width of a string in canvas units - one {@link #ADVANCE} per
     *  glyph, less the trailing spacing column. */
    static int width(String s) {
        // Counts UTF-16 chars, matching text(), which draws one glyph per char: "ABC" is 3 * 6 - 1
        // = 17 units. The empty case avoids returning -1.
        return s.isEmpty() ? 0 : s.length() * ADVANCE - 1;
    }
}
