// Stand-in for Minecraft 1.21.11 class_3620 (MapColor) with its nested class_6594 (Brightness):
// the map colours the mod paints with. Only the members the mod calls.
package net.minecraft;

public final class class_3620 {
    /**
     * Filled only by the colours declared below; the game's table holds every map colour.
     */
    private static final class_3620[] COLORS = new class_3620[64];

    /** BRIGHT_RED */
    public static final class_3620 field_16002 = new class_3620(4, 0xFF0000);
    /** WHITE */
    public static final class_3620 field_16022 = new class_3620(8, 0xFFFFFF);
    /** OFF_WHITE */
    public static final class_3620 field_16025 = new class_3620(14, 0xD1B1A1);
    /** LIGHT_GRAY */
    public static final class_3620 field_15993 = new class_3620(22, 0x999999);
    /** BLUE */
    public static final class_3620 field_15984 = new class_3620(25, 0x334CB2);
    /** RED */
    public static final class_3620 field_16020 = new class_3620(28, 0x993333);
    /** BLACK */
    public static final class_3620 field_16009 = new class_3620(29, 0x191919);
    /** GOLD */
    public static final class_3620 field_15994 = new class_3620(30, 0xFAEE4D);
    /** DIAMOND_BLUE */
    public static final class_3620 field_15983 = new class_3620(31, 0x5CDBD5);
    /** LAPIS_BLUE */
    public static final class_3620 field_15980 = new class_3620(32, 0x4A80FF);
    /** EMERALD_GREEN */
    public static final class_3620 field_16001 = new class_3620(33, 0x00D93A);

    public final int id;
    public final int color;

    private class_3620(int id, int color) {
        this.id = id;
        this.color = color;
        COLORS[id] = this;
    }

    /** getRenderColorByte: the map pixel byte of this colour at a brightness. */
    public byte method_38481(class_6594 brightness) { return (byte) (id << 2 | brightness.index); }

    /** The ARGB colour of a map pixel byte, for a PNG of a map (transparent for colours not defined here). */
    public static int argb(int colorByte) {
        class_3620 c = COLORS[(colorByte & 0xFF) >> 2];
        if (c == null) return 0;
        int f = class_6594.values()[colorByte & 3].brightness;
        int r = (c.color >> 16 & 0xFF) * f / 255, g = (c.color >> 8 & 0xFF) * f / 255, b = (c.color & 0xFF) * f / 255;
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /** LOW, NORMAL, HIGH, LOWEST: the shade index and its brightness out of 255. */
    public enum class_6594 {
        field_34759(0, 180), field_34760(1, 220), field_34761(2, 255), field_34762(3, 135);

        public final int index;
        public final int brightness;

        class_6594(int id, int brightness) {
            this.index = id;
            this.brightness = brightness;
        }
    }
}
