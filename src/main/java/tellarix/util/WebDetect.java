/*
 * Finds cobwebs that overlap a bot. touchingWeb only asks firstWeb. firstWeb turns the bot's
 * slightly shrunk bounding box into the range of block cells it covers, then tests each cell's
 * block state, lowest layer first, and stops at the first web.
 */
package tellarix.util;

import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3222;

/**
 * Cobweb contact: a web slows the bot when any block its bounding box overlaps is a cobweb, as
 * the game's block-collision pass decides.
 */
public final class WebDetect {
    private WebDetect() {}

    /** True while the bot's box overlaps a cobweb. */
    public static boolean touchingWeb(final class_3222 bot) {
        return firstWeb(bot) != null;
    }

    /**
     * The first cobweb the bot's box overlaps, from the feet up, or null when it touches none.
     */
    public static class_2338 firstWeb(final class_3222 bot) {
        // Shrunk a hair, as the game does, so a box merely resting on a block face doesn't count.
        final class_238 box = bot.method_5829().method_1011(1.0E-5);
        final class_1937 level = bot.method_51469();
        // Floor is used instead of an int cast so negative coordinates land in the right cell:
        // -0.3 gives -1, where a cast would give 0. A box from x 0.7 to 1.3 covers cells 0 and 1.
        final int x0 = (int) Math.floor(box.field_1323), x1 = (int) Math.floor(box.field_1320);
        // After the shrink, a box whose top sits exactly at y 2.0 reaches only 1.99999, so y1 is 1
        // and the block above the head is not tested.
        final int y0 = (int) Math.floor(box.field_1322), y1 = (int) Math.floor(box.field_1325);
        final int z0 = (int) Math.floor(box.field_1321), z1 = (int) Math.floor(box.field_1324);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                for (int z = z0; z <= z1; z++) {
                    final class_2338 pos = new class_2338(x, y, z);
                    if (level.method_8320(pos).method_27852(class_2246.field_10343)) return pos;
                }
            }
        }
        return null;
    }
}
