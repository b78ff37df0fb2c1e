package tellarix.bot.ai;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.util.EnchantmentUtils;
import tellarix.util.VexLog;

/**
 * Manages the bot's gear: equips the best armor from the inventory, pulls the
 * best weapon onto the hotbar, and paths toward armor drops that would be an
 * upgrade. Item scoring is delegated to {@link ArmorEvaluator} and
 * {@link ItemEvaluator}.
 */
public final class ArmorManager {

    private static final double SCAN_RANGE = 16.0;
    // Ticks between scans for armor drops.
    private static final int DROP_SCAN_INTERVAL = 10;

    /**
     * Starts at the interval, so the first tickNavigation call scans at once (11 >= 10).
     */
    private int dropScanTick = 10;
    /**
     * A drop must beat the worn piece by more than this. A drop scoring 10.4 against a worn 10 is
     * passed over.
     */
    private static final double MIN_GAIN        = 0.5;

    private final class_3222 bot;
    private final PathFollower        path;
    private class_1542 targetItem = null;
    private static final int MAX_CHASE_TICKS = 200;

    /**
     * Memory cap on ignoredDrops; the set is cleared once it reaches this size.
     */
    private static final int MAX_IGNORED = 32;
    private int chaseTicks = 0;
    private final Set<UUID> ignoredDrops = new HashSet<>();

    public ArmorManager(class_3222 bot, MinecraftServer server) {
        this.bot  = bot;
        this.path = new PathFollower(bot, server);
    }

    /**
     * Scans the bot's main inventory (slots 0-35) for armor stronger than what
     * is equipped, and swaps it in. Old pieces are returned to the inventory
     * (swapped into the source slot). Finally pulls the best weapon to the hotbar.
     */
    public void equipFromInventory() {
        if (!EffectiveSettings.of(bot.method_5820()).equipArmor()) return;
        class_1661 inv = bot.method_31548();

        // When holdsArmour is true, armor swapping is skipped but the best weapon is still pulled
        // to the hotbar.
        if (InvisibleSuitUp.holdsArmour(bot)) {
            equipBestWeapon();
            return;
        }

        // The shell goes on before the main loop, so the turtle-shell guard below then keeps it in
        // place for the rest of the pass.
        if (bot.method_5799()) equipTurtleShell(inv);

        for (int i = 0; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            if (!ArmorEvaluator.isArmor(stack)) continue;
            class_1304 slot = ArmorEvaluator.getSlot(stack);
            if (slot == null) continue;

            class_1799 current = bot.method_6118(slot);
            // While in water, never replace a worn turtle shell with another helmet.
            if (slot == class_1304.field_6169 && bot.method_5799()
                    && current.method_31574(class_1802.field_8090)) {
                continue;
            }

            // Strictly greater, so equal-scoring pieces never swap back and forth.
            if (ArmorEvaluator.score(stack) > ArmorEvaluator.score(current)) {
                // The worn piece is copied before the slot is overwritten and put into the source
                // slot, so no item is lost. If nothing was worn, that slot ends up empty.
                class_1799 old = current.method_7972();
                bot.method_5673(slot, stack.method_7972());
                // The worn piece is now the stronger one and later slots compare against it, so
                // each armor slot ends the pass holding the top score among worn and inventory
                // pieces.
                inv.method_5447(i, old);
                VexLog.detail(TellaRix.LOGGER,
                    "[TellaRix] '{}' equipped {} (score {}) over {} (score {})",
                    bot.method_5820(), stack.method_7964().getString(),
                    String.format("%.1f", ArmorEvaluator.score(stack)),
                    current.method_7960() ? "nothing" : current.method_7964().getString(),
                    String.format("%.1f", ArmorEvaluator.score(current)));
            }
        }

        equipBestWeapon();
    }

    private void equipTurtleShell(class_1661 inv) {
        class_1799 currentHelmet = bot.method_6118(class_1304.field_6169);
        // Already wearing one: nothing to do.
        if (currentHelmet.method_31574(class_1802.field_8090)) return;
        for (int i = 0; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_31574(class_1802.field_8090)) {
                bot.method_5673(class_1304.field_6169, stack.method_7972());
                // The old helmet takes the shell's inventory slot; an empty helmet slot leaves
                // that slot empty.
                inv.method_5447(i, currentHelmet.method_7972());
                VexLog.detail(TellaRix.LOGGER,
                    "[TellaRix] '{}' equipped Turtle Shell for water breathing.", bot.method_5820());
                return;
            }
        }
    }

    private void equipBestWeapon() {
        class_1661 inv = bot.method_31548();

        int bestSlot = -1;
        // Starting at 0 means only items scoring above zero can be chosen; -1 means none.
        double bestScore = 0;
        for (int i = 0; i < 36; i++) {
            double s = ItemEvaluator.scoreWeapon(inv.method_5438(i));
            if (s > bestScore) {
                bestScore = s;
                bestSlot = i;
            }
        }
        if (bestSlot < 0) return;

        // Already on the hotbar.
        if (bestSlot < 9) return;

        // Find the hotbar slot to displace: the lowest-scoring slot that
        // does not hold a combo-critical item.
        int destSlot = -1;
        // Any non-critical slot beats MAX_VALUE. destSlot stays -1 only when all nine hotbar slots
        // are combo-critical.
        double destScore = Double.MAX_VALUE;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inv.method_5438(i);
            if (isComboCritical(stack)) continue;
            double s = ItemEvaluator.scoreWeapon(stack);
            if (s < destScore) {
                destScore = s;
                destSlot = i;
            }
        }
        if (destSlot < 0) return;
        if (bestScore <= destScore) return;

        class_1799 candidate = inv.method_5438(bestSlot).method_7972();
        class_1799 displaced = inv.method_5438(destSlot).method_7972();
        inv.method_5447(destSlot, candidate);
        // The displaced item goes to the weapon's old slot, so the swap never drops anything.
        inv.method_5447(bestSlot, displaced);
        VexLog.detail(TellaRix.LOGGER,
           "[TellaRix] '{}' pulled best weapon {} to the hotbar (score {})",
         bot.method_5820(),
         candidate.method_7964().getString(),
         String.format("%.1f", bestScore));
    }

    private static boolean isComboCritical(class_1799 stack) {
        if (stack.method_7960()) return false;
        if (stack.method_31574(class_1802.field_49814) || stack.method_31574(class_1802.field_8102)
                || stack.method_31574(class_1802.field_8399) || stack.method_31574(class_1802.field_8833)
                || stack.method_31574(class_1802.field_8547)) {
            return true;
        }
        // A lunge enchantment of level 3 or more also protects a hotbar slot from being displaced.
        return EnchantmentUtils.hasEnchantAtLeast(stack, "lunge", 3);
    }

    /**
     * Scans for the best armour drop and paths toward it. Throttled to once every
     * {@value DROP_SCAN_INTERVAL} ticks (the expensive part).
     *
     * @return {@code true} if a destination was set; {@code false} if nothing chaseable.
     */
    public boolean tickNavigation() {
        if (!EffectiveSettings.of(bot.method_5820()).pickupLoot()) {
            targetItem = null;
            path.reset();
            return false;
        }
        // A removed or dead target is dropped before the scan, so it is never chased.
        if (targetItem != null && (targetItem.method_31481() || !targetItem.method_5805())) {
            targetItem = null;
        }

        if (++dropScanTick >= DROP_SCAN_INTERVAL) {
            dropScanTick = 0;
            class_1542 best = findBestDrop();
            // Reset the chase timeout if the chosen target changed — the
            // bot is going after a different item now, not stuck on the old one.
            if (best != targetItem) chaseTicks = 0;
            targetItem = best;
        }

        if (targetItem == null) {
            chaseTicks = 0;
            path.reset();
            return false;
        }

        // Timeout: if the bot can't retrieve this item within MAX_CHASE_TICKS (10 s)
        // it is treated as unreachable and added to the ignore list.
        if (++chaseTicks > MAX_CHASE_TICKS) {
            // Reaching the cap clears every entry, so earlier ignored drops can be chosen again.
            if (ignoredDrops.size() >= MAX_IGNORED) ignoredDrops.clear();
            ignoredDrops.add(targetItem.method_5667());
            targetItem = null;
            chaseTicks = 0;
            path.reset();
            return false;
        }

        path.chase(targetItem);
        return true;
    }

    public void resetNavigation() {
        targetItem = null;
        chaseTicks = 0;
        path.reset();
    }

    // Finds the item entity in range whose armor score beats the piece
    // currently worn in its slot by the largest margin (more than MIN_GAIN).
    private class_1542 findBestDrop() {
        // Skip the entity scan when the inventory is full — nothing can be picked up.
        // method_7376() returns the first empty inventory slot, or -1 if full.
        if (bot.method_31548().method_7376() < 0) return null;

        // The bot's bounding box is grown by SCAN_RANGE to form the search area.
        class_238 box = bot.method_5829().method_1014(SCAN_RANGE);
        class_1542 best = null;
        // Starting at MIN_GAIN means only gains above 0.5 can win; ties keep the earlier drop.
        double bestGain = MIN_GAIN;

        for (class_1542 drop : bot.method_51469().method_18467(class_1542.class, box)) {
            if (drop.method_31481()) continue;
            if (ignoredDrops.contains(drop.method_5667())) continue;
            class_1799 stack = drop.method_6983();
            if (!ArmorEvaluator.isArmor(stack)) continue;
            class_1304 slot = ArmorEvaluator.getSlot(stack);
            if (slot == null) continue;
            // Gain is measured against the piece worn in that slot only.
            double gain = ArmorEvaluator.score(stack) - ArmorEvaluator.score(bot.method_6118(slot));
            if (gain > bestGain) {
                bestGain = gain;
                best = drop;
            }
        }
        return best;
    }

}
