/*
 * Static helpers, shared by the special-weapon controllers, that act on the bot's inventory and
 * hands directly. Slot lookups scan slots 0..35 in order, so hotbar stacks win over bag stacks.
 * `hold` turns a found slot into a hotbar selection, and `use`, `useOn` and `hit` build on that
 * selection. `wearElytra` and `restoreChest` are a pair: the slot the first returns is what the
 * second needs to swap the chest item back.
 */
package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import tellarix.compat.McCompat;
import tellarix.util.ElytraFlight;
import tellarix.util.InventoryUtils;

/**
 * The hand work the special-weapon controllers share: finding a kit item, bringing it to the hotbar
 * and selecting it, using it, placing it against a block, facing a point, and swapping an elytra
 * onto the chest and the saved chestplate back.
 */
final class GearUse {
    /**
     * No instances; every member is static.
     */
    private GearUse() {}

    /** First slot (hotbar first, then the bag, 0..35) whose stack matches, or -1. */
    static int find(class_3222 bot, Predicate<class_1799> want) {
        class_1661 inv = bot.method_31548();
        // Only the 36 main slots are searched. The offhand and armour are skipped, so a stack held
        // only in the offhand gives -1.
        for (int i = 0; i < 36; i++) {
            if (want.test(inv.method_5438(i))) return i;
        }
        return -1;
    }

    static int find(class_3222 bot, class_1792 item) {
        return find(bot, s -> s.method_31574(item));
    }

    /** Items of this kind in slots 0..35 and the offhand. */
    static int count(class_3222 bot, class_1792 item) {
        class_1661 inv = bot.method_31548();
        // The offhand is counted separately because the slot loop below never reaches it.
        int n = bot.method_6079().method_31574(item) ? bot.method_6079().method_7947() : 0;
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(item)) n += inv.method_5438(i).method_7947();
        }
        return n;
    }

    /** Selects the slot's stack, moving it to the hotbar first when it sits in the bag. */
    static boolean hold(class_3222 bot, int slot) {
        if (slot < 0) return false;
        class_1661 inv = bot.method_31548();
        // A bag slot is moved into the hotbar. A result outside 0..8 means the move did not
        // happen, and nothing is selected.
        int hotbar = slot < 9 ? slot : InventoryUtils.moveToHotbarSafe(inv, slot);
        if (hotbar < 0 || hotbar > 8) return false;
        // When the slot is already selected, the selection is left untouched.
        if (InventoryUtils.selected(inv) != hotbar) InventoryUtils.select(inv, hotbar);
        return true;
    }

    static boolean hold(class_3222 bot, Predicate<class_1799> want) {
        return hold(bot, find(bot, want));
    }

    /** Selects the item and uses it with the main hand; the selection stays on it. */
    static boolean use(class_3222 bot, class_1792 item) {
        // Fails without using anything when the item is not in slots 0..35 or cannot reach the
        // hotbar.
        if (!hold(bot, find(bot, item))) return false;
        bot.field_13974.method_14256(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808);
        return true;
    }

    /** Selects the item and uses it on the given face of a block, as a right click there. */
    static boolean useOn(class_3222 bot, class_1792 item, class_2338 block, class_2350 face) {
        if (!hold(bot, find(bot, item))) return false;
        return useHeldOn(bot, block, face);
    }

    /** Uses whatever is held on the given face of a block. */
    static boolean useHeldOn(class_3222 bot, class_2338 block, class_2350 face) {
        // The hit point is moved half a block along the face's direction from the point built from
        // the block position. The same point is used to aim and as the click location.
        class_243 hit = class_243.method_24953(block).method_1031(face.method_10148() * 0.5,
                face.method_10164() * 0.5, face.method_10165() * 0.5);
        // Looking comes before the click so the bot faces the exact point it clicks.
        look(bot, hit);
        bot.field_13974.method_14262(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808,
                new class_3965(hit, face, block, false));
        McCompat.swing(bot, class_1268.field_5808);
        return true;
    }

    /** Turns head and body to the point. */
    static void look(class_3222 bot, class_243 at) {
        double dx = at.field_1352 - bot.method_23317();
        double dy = at.field_1351 - bot.method_23320();
        double dz = at.field_1350 - bot.method_23321();
        // Yaw comes from the horizontal offset. Pitch comes from the vertical offset over the
        // horizontal distance, negated so a point above gives a negative pitch. Example: 1 block
        // up and 1 block away horizontally gives pitch -45.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** Faces the entity's middle and hits it with the held item. */
    static void hit(class_3222 bot, class_1297 entity) {
        look(bot, entity.method_73189().method_1031(0, entity.method_17682() / 2.0, 0));
        bot.method_7324(entity);
        McCompat.swing(bot, class_1268.field_5808);
    }

    /** A usable elytra worn or carried. */
    static boolean hasElytra(class_3222 bot) {
        // The worn chest item is checked first, then slots 0..35.
        return ElytraFlight.isUsable(bot.method_6118(class_1304.field_6174)) || find(bot, ElytraFlight::isUsable) >= 0;
    }

    /**
     * Puts a usable elytra on the chest. Returns the bag slot the chest item went to, -1 when
     * nothing needs restoring, or -2 when no elytra is at hand.
     */
    static int wearElytra(class_3222 bot) {
        class_1799 chest = bot.method_6118(class_1304.field_6174);
        // A usable elytra is already worn, so nothing is moved and nothing needs restoring.
        if (ElytraFlight.isUsable(chest)) return -1;
        int slot = find(bot, ElytraFlight::isUsable);
        if (slot < 0) return -2;
        // The elytra is read from its slot before that slot is overwritten with the chest item,
        // then put on the chest.
        class_1799 elytra = bot.method_31548().method_5438(slot).method_7972();
        bot.method_31548().method_5447(slot, chest.method_7972());
        bot.method_5673(class_1304.field_6174, elytra);
        // An empty chest item leaves the slot empty, so -1 tells `restoreChest` there is nothing
        // to put back. Otherwise the slot now holds the old chest item.
        return chest.method_7960() ? -1 : slot;
    }

    /** Puts the chest item saved by {@link #wearElytra} back on, which ends any glide. */
    static void restoreChest(class_3222 bot, int savedSlot) {
        // Any glide ends first, even when there is nothing to swap back.
        if (bot.method_6128()) bot.method_66281();
        if (savedSlot < 0) return;
        class_1799 saved = bot.method_31548().method_5438(savedSlot);
        // Nothing is swapped when the saved slot has since become empty or holds the item checked
        // here, so that stack is never put onto the chest from it.
        if (saved.method_7960() || saved.method_31574(class_1802.field_8833)) return;
        // The worn item goes into the saved slot and the saved item onto the chest, reversing
        // `wearElytra`.
        bot.method_31548().method_5447(savedSlot, bot.method_6118(class_1304.field_6174).method_7972());
        bot.method_5673(class_1304.field_6174, saved.method_7972());
    }
}
