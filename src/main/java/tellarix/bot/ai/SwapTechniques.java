/*
 * Makes one bot's swap attacks while it falls. maybeSwapAttack passes a chain of gates: reach,
 * airborne, full charge, offhand not parked, line of sight, the smash gate and a hotbar mace with
 * enough fall. It then branches on whether the target is blocking: an axe hit followed by the mace
 * hit, or a single mace swap. After any swing it records whether the mace carries wind_burst. The
 * owner reads that record once through consumeLaunchFlag. reset clears the record and the weapon
 * guard's stale window.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

import tellarix.EffectiveSettings;
import tellarix.util.EnchantmentUtils;
import tellarix.util.InventoryUtils;
import tellarix.util.MeleeWeaponGuard;
import tellarix.util.SwapEngine;

/**
 * Item-swap attacks made from a falling bot, each a quick hotbar swap onto another item for one
 * hit ({@link SwapEngine#syncedAttack}):
 * <ul>
 *   <li>stun slam: against a blocking target, an axe hit to disable the shield, then the mace
 *       smash in the same tick;</li>
 *   <li>mace swap: the bot holds another weapon while a fall builds, and swaps onto the mace for
 *       the smash.</li>
 * </ul>
 * A smash with a wind-burst mace launches the bot back up, which {@link #consumeLaunchFlag()}
 * reports once. While the offhand is lent out ({@link OffhandManager#isParked}) no swap is made.
 */
final class SwapTechniques {
    /** Fall distance at which a mace swap is worth it (the smash bonus is 12 by then). */
    static final double SWAP_MIN_FALL = 3.0;
    /** Swing reach for a swap hit. */
    private static final double REACH = 3.0;
    /** Charge needed for a full-strength hit. */
    private static final float FULL_CHARGE = 0.9F;
    /** The weapon guard leaves the held slot alone this long around a swap. */
    private static final int STALE_TICKS = 10;

    private final class_3222 bot;
    /**
     * Overwritten on every swing and cleared when read or reset. It is never left set by a failed
     * attempt.
     */
    private boolean launched = false;

    SwapTechniques(class_3222 bot) {
        this.bot = bot;
    }

    /** Tries one swap attack; true when it swung. */
    boolean maybeSwapAttack(class_1309 target, double dist, EffectiveSettings settings) {
        if (target == null || !target.method_5805() || dist > REACH) return false;
        if (bot.method_24828() || bot.method_7261(0.0F) < FULL_CHARGE || OffhandManager.isParked(bot)) return false;
        if (!bot.method_6057(target) || !MaceSmashGates.botMayUseSmashFallBonus(bot)) return false;
        class_1661 inv = bot.method_31548();
        int mace = hotbarMace(inv);
        // Only a hotbar mace (slots 0 to 8) can be swapped to, and the fall must already reach
        // MaceSmashGates.SMASH_MIN_FALL.
        if (mace < 0 || bot.field_6017 < MaceSmashGates.SMASH_MIN_FALL) return false;

        if (target.method_6039()) {
            int axe = hotbarAxe(inv);
            // A blocking target is only attacked when a hotbar axe exists and the settings'
            // stun-slam roll passes. Otherwise nothing swings this tick.
            if (axe < 0 || !settings.rollStunSlam()) return false;
            MeleeWeaponGuard.allowStaleWindow(bot, STALE_TICKS);
            // The axe hit must come first; the mace hit follows in the same call. Swapping the two
            // calls changes which hit meets the raised shield.
            SwapEngine.syncedAttack(bot, axe, target);
            SwapEngine.syncedAttack(bot, mace, target);
        } else {
            // Already holding the mace is a plain smash, not a swap.
            if (mace == InventoryUtils.selected(inv) || bot.field_6017 < SWAP_MIN_FALL) return false;
            MeleeWeaponGuard.allowStaleWindow(bot, STALE_TICKS);
            SwapEngine.syncedAttack(bot, mace, target);
        }
        // Reads the mace slot after the swing, so a mace without wind_burst clears a flag left
        // from before.
        launched = EnchantmentUtils.getEnchantLevel(inv.method_5438(mace), "wind_burst") > 0;
        return true;
    }

    /** True once after a swap smash with a wind-burst mace. */
    boolean consumeLaunchFlag() {
        boolean l = launched;
        launched = false;
        return l;
    }

    void reset() {
        launched = false;
        MeleeWeaponGuard.clearStaleWindow(bot);
    }

    /**
     * Returns the first matching hotbar slot, or -1.
     */
    private static int hotbarMace(class_1661 inv) {
        for (int i = 0; i < 9; i++) {
            if (ItemEvaluator.isMace(inv.method_5438(i))) return i;
        }
        return -1;
    }

    private static int hotbarAxe(class_1661 inv) {
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            // The method_7960 check comes before the tag test, so an empty slot never counts as an
            // axe.
            if (!s.method_7960() && s.method_31573(class_3489.field_42612)) return i;
        }
        return -1;
    }
}
