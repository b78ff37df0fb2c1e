package tellarix.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

import tellarix.bot.ai.ItemEvaluator;

/**
 * Shared guard for the "always have a melee weapon in hand" rule.
 *
 * <p>A stale window set via {@link #allowStaleWindow} suspends the guard for
 * a number of ticks so the current held item is left alone.</p>
 */
public final class MeleeWeaponGuard {
    private MeleeWeaponGuard() {}

    /** UUID -> level tick until which the held slot is left alone. */
    private static final Map<UUID, Long> staleWindows =
            new ConcurrentHashMap<>();

    /** Allow the bot to keep the current (possibly stale) held item for {@code ticks}. */
    public static void allowStaleWindow(final class_3222 bot, final int ticks) {
        // Stores an absolute level-tick deadline; a later call overwrites an earlier window, even
        // a longer one.
        MeleeWeaponGuard.staleWindows.put(bot.method_5667(), bot.method_51469().method_75260() + ticks);
    }

    /** Clear any stale window -- use when equipment changed legitimately. */
    public static void clearStaleWindow(final class_3222 bot) {
        MeleeWeaponGuard.staleWindows.remove(bot.method_5667());
    }

    private static boolean isMeleeWeapon(final class_1799 s) {
        // A mace always qualifies. Any other weapon is excluded if it carries any of the three
        // tags.
        return !s.method_7960() && (ItemEvaluator.isMace(s)
                || (!s.method_31573(class_3489.field_42614) && !s.method_31573(class_3489.field_42615)
                    && !s.method_31573(class_3489.field_42613)
                    && ItemEvaluator.isWeapon(s)));
    }

    /**
     * Ensure the bot is holding a melee weapon, moving the best-scoring one
     * from its inventory to the hotbar if needed.
     *
     * <p>Aware of the stale-window gate.</p>
     */
    public static void ensureWeapon(final class_3222 bot) {
        final Long until = MeleeWeaponGuard.staleWindows.get(bot.method_5667());
        if (until != null) {
            // The deadline tick itself is still inside the window. Expired entries are removed
            // lazily, only here.
            if (bot.method_51469().method_75260() <= until) return;
            MeleeWeaponGuard.staleWindows.remove(bot.method_5667());
        }

        // Never swap while an item is in use.
        if (bot.method_6115()) return;

        // Cheap path: already holding a melee weapon.
        if (isMeleeWeapon(bot.method_6047())) return;

        // Scan inventory for the best-scoring weapon.
        final class_1661 inv = bot.method_31548();
        int best = -1;
        // Starting at 0 means only positive scores are picked. On equal scores the lowest slot
        // wins.
        double bestScore = 0.0;
        // Slots 0 to 35 cover the hotbar and main inventory only.
        for (int i = 0; i < 36; i++) {
            final double score = ItemEvaluator.scoreWeapon(inv.method_5438(i));
            if (score > bestScore) { bestScore = score; best = i; }
        }
        // No weapon found: fall back to maces.
        if (best < 0) {
            // bestScore is still 0 here, so any mace with a positive score is chosen.
            for (int i = 0; i < 36; i++) {
                final double score = ItemEvaluator.scoreMace(inv.method_5438(i));
                if (score > bestScore) { bestScore = score; best = i; }
            }
        }
        if (best < 0) {
            // Inventory has no melee weapon at all -- select the first
            // empty hotbar slot so the bot fights bare-handed.
            for (int i = 0; i < 9; i++) {
                if (inv.method_5438(i).method_7960()) {
                    // If no hotbar slot is empty, the current selection is kept.
                    InventoryUtils.select(inv, i);
                    return;
                }
            }
            return; // hotbar full of non-weapons; leave selection alone
        }

        // A hotbar slot comes back unchanged; otherwise the stack is swapped into the hotbar
        // first.
        final int slot = InventoryUtils.moveToHotbarSafe(inv, best);
        InventoryUtils.select(inv, slot);
        // Run detection now, so the new held item is seen this tick.
        EquipmentSync.syncNow(bot);
    }
}
