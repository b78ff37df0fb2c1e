package tellarix.bot.ai;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_6862;

import tellarix.util.EnchantmentUtils;
import tellarix.util.InventoryUtils;

/**
 * Keeps a small set of key items in the <b>hotbar</b>.
 *
 * <p>Every {@link #tick}, any tracked kind that is missing from the hotbar but sitting in the main
 * inventory is moved into the hotbar via {@link InventoryUtils#moveToHotbarSafe}. The tracked kinds are
 * listed in {@link #ENSURED}: five exact items / tags, a stack with Lunge III, and a Riptide III trident.
 */
public final class LoadoutManager {

    /**
     * The bot whose inventory every tick reads and rearranges.
     */
    private final class_3222 bot;

    public LoadoutManager(class_3222 bot) {
        this.bot = bot;
    }

    /**
     * Re-checks the hotbar. One packed pass classifies every stack against every ensured kind; the first
     * missing kind found in the bag is pulled into the hotbar, and the kinds after it are then ensured too.
     */
    public void tick() {
        class_1661 inv = bot.method_31548();

        // ONE packed pass for the whole check. One bit per entry of ENSURED (see ALL_KINDS).
        int empty = matches(class_1799.field_8037, ALL_KINDS);

        // Hotbar first: which kinds are already there (a kind already seen is not tested again).
        int inHotbar = 0;
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            // Kinds already found are masked out, so each predicate runs at most once per hotbar
            // slot for a kind still unseen. OR-ing the empty bits is harmless if they repeat.
            inHotbar |= s.method_7960() ? empty : matches(s, ~inHotbar & ALL_KINDS);
        }

        // Bag second — STOP as soon as every still-missing kind is found.
        int missing = ~inHotbar & ALL_KINDS;
        int inBag = 0;
        // Slots 9 to 35 only. The scan ends early once every missing kind has a bag slot.
        for (int i = 9; i < 36 && missing != 0; i++) {
            class_1799 s = inv.method_5438(i);
            // Only kinds still missing are tested, so a bit can enter m at most once per tick.
            // That is why the first bag slot is never overwritten.
            int m = s.method_7960() ? (empty & missing) : matches(s, missing);
            if (m != 0) {
                for (int k = 0; k < ENSURED.size(); k++) {
                    if ((m & (1 << k)) != 0) firstBagSlot[k] = i; // first bag instance wins
                }
                inBag |= m;
                // Dropping found kinds from missing is what lets the loop condition end the scan.
                missing &= ~m;
            }
        }

        // Pull the first missing kind (lowest bit) into the hotbar, then ensure the kinds after it.
        for (int k = 0; k < ENSURED.size(); k++) {
            // Only bits set this tick are read, so stale slot numbers left from earlier ticks in
            // firstBagSlot are never used.
            if ((inBag & (1 << k)) != 0) {
                // Only the lowest missing kind trusts the captured slot. The pull changes the
                // inventory, so the kinds after it are re-checked against live contents.
                pull(inv, firstBagSlot[k]);
                ensureFrom(inv, k + 1);
                // At most one such batch runs per tick.
                return;
            }
        }
    }

    // First bag slot of each kind, captured during tick's single pass.
    private final int[] firstBagSlot = new int[ENSURED.size()];

    /**
     * Ensures every kind with index {@code from} or higher — a kind already in the hotbar fast-returns; a
     * missing one does its own bounded scan and pull.
     */
    private void ensureFrom(class_1661 inv, int from) {
        // The indices here must match the order of ENSURED. Reordering one list without the other
        // ensures the wrong kinds.
        if (from <= 0) ensureExactItem(inv, class_1802.field_49814);
        if (from <= 1) ensureExactItem(inv, class_1802.field_8102);
        if (from <= 2) ensureExactItem(inv, class_1802.field_8399);
        if (from <= 3) ensureExactItem(inv, class_1802.field_49098);
        if (from <= 4) ensureTagged(inv, class_3489.field_42611);
        if (from <= 5) ensureTagged(inv, class_3489.field_42612);
        if (from <= 6) ensureLungeSpear(inv);
        if (from <= 7) ensureRiptideTrident(inv);
    }

    /** The kinds tracked, in packed order; the index of each entry is its bit. */
    private static final List<Predicate<class_1799>> ENSURED = List.of(
            s -> s.method_31574(class_1802.field_49814),
            s -> s.method_31574(class_1802.field_8102),
            s -> s.method_31574(class_1802.field_8399),
            s -> s.method_31574(class_1802.field_49098),
            s -> s.method_31573(class_3489.field_42611),
            s -> s.method_31573(class_3489.field_42612),
            s -> EnchantmentUtils.hasEnchantAtLeast(s, "lunge", 3),                                    //  6 lunge
            s -> s.method_31574(class_1802.field_8547)
                    && EnchantmentUtils.hasEnchantAtLeast(s, "riptide", 3));                            //  7 trident
    /**
     * One bit per entry, so ENSURED can hold at most 31 entries in an int. With 8 entries, (1 <<
     * 8) - 1 = 255. ENSURED is declared above, so its size is known when this is computed.
     */
    private static final int ALL_KINDS = (1 << ENSURED.size()) - 1;                                    // 0xFF

    /** Moves the bag stack at {@code from} into the hotbar. Skipped only when no hotbar slot is empty or
     *  unprotected and hotbar slot 8 holds the only hotbar copy of some ensured kind. */
    private void pull(class_1661 inv, int from) {
        // Looks for any hotbar slot that is empty or not protected.
        boolean hasSafeSlot = false;
        for (int h = 0; h < 9 && !hasSafeSlot; h++) {
            class_1799 s = inv.method_5438(h);
            hasSafeSlot = s.method_7960() || !InventoryUtils.isProtected(s);
        }
        // The skip only looks at slot 8. In every other case the move is left to moveToHotbarSafe.
        if (!hasSafeSlot && isSoleEnsured(inv, 8)) return;
        InventoryUtils.moveToHotbarSafe(inv, from);
    }

    /** True when {@code slot} holds the ONLY hotbar copy of some ensured kind, so leave it put. */
    private static boolean isSoleEnsured(class_1661 inv, int slot) {
        // An empty slot is never the sole copy of anything.
        class_1799 s = inv.method_5438(slot);
        if (s.method_7960()) return false;
        for (Predicate<class_1799> kind : ENSURED) {
            // A stack can match several kinds. Any one kind with no other hotbar copy is enough to
            // return true.
            if (!kind.test(s)) continue;
            boolean dupe = false;
            for (int h = 0; h < 9 && !dupe; h++) {
                if (h != slot && kind.test(inv.method_5438(h))) dupe = true;
            }
            if (!dupe) return true;
        }
        return false;
    }

    /** Bits of the kinds in {@code mask} that {@code s} matches. */
    private static int matches(class_1799 s, int mask) {
        int m = 0;
        for (int k = 0; k < ENSURED.size(); k++) {
            // Kinds outside mask are never tested, so the result is always a subset of mask.
            if ((mask & (1 << k)) != 0 && ENSURED.get(k).test(s)) m |= 1 << k;
        }
        return m;
    }

    /** Pulls the first bag stack of exactly {@code item} unless the hotbar already has one. */
    private void ensureExactItem(class_1661 inv, class_1792 item) {
        // Hotbar is slots 0 to 8 and the bag is slots 9 to 35. Other slots are never scanned.
        for (int i = 0; i < 9; i++) if (inv.method_5438(i).method_31574(item)) return;
        for (int i = 9; i < 36; i++) if (inv.method_5438(i).method_31574(item)) { pull(inv, i); return; }
    }

    /** Pulls the first bag stack in {@code tag} unless the hotbar already has one. */
    private void ensureTagged(class_1661 inv, class_6862<class_1792> tag) {
        for (int i = 0; i < 9; i++) if (inv.method_5438(i).method_31573(tag)) return;
        for (int i = 9; i < 36; i++) if (inv.method_5438(i).method_31573(tag)) { pull(inv, i); return; }
    }

    /** A stack with Lunge III. */
    private void ensureLungeSpear(class_1661 inv) {
        for (int i = 0; i < 9; i++) {
            // Any item qualifies here; unlike the trident check, the item type is not tested.
            if (EnchantmentUtils.hasEnchantAtLeast(inv.method_5438(i), "lunge", 3)) return;
        }
        for (int i = 9; i < 36; i++) {
            if (EnchantmentUtils.hasEnchantAtLeast(inv.method_5438(i), "lunge", 3)) {
                pull(inv, i);
                return;
            }
        }
    }

    /** A Riptide III trident. */
    private void ensureRiptideTrident(class_1661 inv) {
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_8547) && EnchantmentUtils.hasEnchantAtLeast(s, "riptide", 3)) return;
        }
        for (int i = 9; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_8547) && EnchantmentUtils.hasEnchantAtLeast(s, "riptide", 3)) {
                pull(inv, i);
                return;
            }
        }
    }

}
