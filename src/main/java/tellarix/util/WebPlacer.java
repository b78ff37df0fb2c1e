/*
 * Handles cobwebs in the bot's inventory and in the world. Webs and cutters are found by a linear
 * scan of slots 0-35 and moved into the hotbar. equipWeb leaves selecting the slot to the caller,
 * while equipWebCutter selects the slot and syncs the equipment itself. Placement relies on
 * clickFor, which builds a click on the first solid neighbour in SUPPORT_ORDER; lookAt aims at
 * that same point and placeAt replays it through the player's interaction handler, so a caller
 * aims, then places, with the web already in the main hand.
 */
package tellarix.util;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3965;

import tellarix.compat.McCompat;

/**
 * Cobweb handling for the web moves and the web escape: finding and equipping webs, aiming and
 * placing one the way a player does (a click on the face of a block next to the spot), and the
 * web cutter (shears, else a sword) for mining webs out.
 */
public final class WebPlacer {
    private WebPlacer() {}

    /** Shears are not a melee weapon, so the weapon guard leaves them in hand this long. */
    private static final int CUTTER_HOLD_TICKS = 20;

    /** Faces tried as the support of a placement: the floor first, then the sides, then above. */
    private static final class_2350[] SUPPORT_ORDER = {
            class_2350.field_11033, class_2350.field_11043, class_2350.field_11035,
            class_2350.field_11039, class_2350.field_11034, class_2350.field_11036};

    /** True when the hotbar or main inventory holds a cobweb. */
    public static boolean hasWeb(final class_3222 bot) {
        return find(bot.method_31548(), class_1802.field_8786) >= 0;
    }

    /**
     * Brings a cobweb into the hotbar and returns its hotbar slot, or -1 when there is none.
     * The selection is left alone; callers select the slot after saving their own.
     */
    public static int equipWeb(final class_3222 bot) {
        final class_1661 inv = bot.method_31548();
        final int slot = find(inv, class_1802.field_8786);
        // The slot returned is the hotbar slot after the move, which can differ from the slot
        // found in the main inventory.
        return slot < 0 ? -1 : InventoryUtils.moveToHotbarSafe(inv, slot);
    }

    /** Turns the bot toward the point it would click to place at {@code pos}. */
    public static void lookAt(final class_3222 bot, final class_2338 pos) {
        final class_3965 hit = clickFor(bot.method_51469(), pos);
        // Without a clickable neighbour the bot still turns, toward the centre of the block.
        final class_243 at = hit != null ? hit.method_17784() : class_243.method_24953(pos);
        final class_243 eye = bot.method_33571();
        // The first angle is written through the setter and also straight into a separate field,
        // so both views of that axis agree; the second angle goes to the other axis.
        final float[] a = BotMath.getAngles(eye.field_1352, eye.field_1351, eye.field_1350,
                at.field_1352, at.field_1351, at.field_1350);
        bot.method_36456(a[0]);
        bot.field_6241 = a[0];
        bot.method_36457(a[1]);
    }

    /**
     * Places the cobweb held in the main hand at {@code pos}, clicking a solid neighbour. False
     * when no web is held, the spot is not free, no neighbour can be clicked, or the placement
     * failed.
     */
    public static boolean placeAt(final class_3222 bot, final class_2338 pos) {
        final class_1937 level = bot.method_51469();
        final class_1799 held = bot.method_6047();
        if (!held.method_31574(class_1802.field_8786)) return false;
        // Any non-air spot is refused here, so a web already in place fails before any click is
        // sent.
        if (!level.method_8320(pos).method_26215()) return false;
        final class_3965 hit = clickFor(level, pos);
        if (hit == null) return false;
        final boolean used = bot.field_13974.method_14262(bot, level, held, class_1268.field_5808, hit).method_23665();
        if (used) McCompat.swing(bot, class_1268.field_5808);
        // An accepted interaction is not enough: the block is read again, so true means a cobweb
        // really stands at pos.
        return used && level.method_8320(pos).method_27852(class_2246.field_10343);
    }

    /** True when the hotbar or main inventory holds shears. */
    public static boolean hasShears(final class_3222 bot) {
        return find(bot.method_31548(), class_1802.field_8868) >= 0;
    }

    /**
     * Selects the best web cutter: shears, else a sword. Returns the hotbar slot, or -1 when
     * there is neither and the hand is left as it was.
     */
    public static int equipWebCutter(final class_3222 bot) {
        final class_1661 inv = bot.method_31548();
        // Shears anywhere in slots 0-35 beat a sword, even a sword already in the hotbar.
        int slot = find(inv, class_1802.field_8868);
        final boolean shears = slot >= 0;
        if (!shears) {
            // The loop condition stops at the first item that carries the tag, so the lowest slot
            // wins.
            for (int i = 0; i < 36 && slot < 0; i++) {
                if (inv.method_5438(i).method_31573(class_3489.field_42611)) slot = i;
            }
        }
        if (slot < 0) return -1;
        // The item is moved first and then selected, because selection works on the hotbar slot
        // that moveToHotbarSafe returns.
        slot = InventoryUtils.moveToHotbarSafe(inv, slot);
        InventoryUtils.select(inv, slot);
        if (shears) MeleeWeaponGuard.allowStaleWindow(bot, CUTTER_HOLD_TICKS);
        EquipmentSync.syncNow(bot);
        return slot;
    }

    /** First slot 0-35 holding the item, hotbar first; -1 if none. */
    private static int find(final class_1661 inv, final class_1792 item) {
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(item)) return i;
        }
        return -1;
    }

    /** The click that places into {@code pos}: the centre of a solid neighbour's facing side. */
    private static class_3965 clickFor(final class_1937 level, final class_2338 pos) {
        for (final class_2350 d : SUPPORT_ORDER) {
            final class_2338 n = pos.method_10093(d);
            // Neighbours with an empty collision shape, such as air, can't be clicked and are
            // skipped.
            if (level.method_8320(n).method_26220(level, n).method_1110()) continue;
            final class_243 c = class_243.method_24953(pos);
            // Half a block from the centre of pos toward the neighbour lands on the face they
            // share. For the floor, pos 10 64 10 has centre 10.5 64.5 10.5, which gives the point
            // 10.5 64.0 10.5, the top of the block below.
            final class_243 face = c.method_1031(d.method_10148() * 0.5, d.method_10164() * 0.5, d.method_10165() * 0.5);
            // The side that is hit is the opposite of d, which is the neighbour's face looking
            // back at pos.
            return new class_3965(face, d.method_10153(), n, false);
        }
        return null;
    }
}
