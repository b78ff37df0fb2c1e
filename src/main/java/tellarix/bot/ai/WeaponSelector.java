package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

import tellarix.EffectiveSettings;
import tellarix.util.InventoryUtils;

/**
 * Combat weapon-select rules (most specific first):
 *
 * <ol>
 *   <li>Target beyond {@link #RANGE_SWITCH} (7 blocks) and bows enabled — prefer a ranged
 *       weapon from the hotbar: bow first (needs arrows in inventory or off-hand), then
 *       crossbow (needs arrows, or must already be loaded).</li>
 *   <li>Target effectively blocking — use an axe, but only when the hotbar holds no
 *       sword.</li>
 *   <li>Otherwise the best melee weapon in the hotbar (sword over axe).</li>
 *   <li>No melee in the hotbar — pull the best melee item out of the main inventory
 *       (slots 9–35) into the hotbar via {@link InventoryUtils#moveToHotbarSafe}.</li>
 *   <li>Then a mace from the hotbar.</li>
 *   <li>Still nothing — select an empty hotbar slot if there is one.</li>
 * </ol>
 */
public final class WeaponSelector {

    /// Ranged weapons are only worth the swap beyond this distance.
    public static final double RANGE_SWITCH = 7.0;

    public enum WeaponType {
        SWORD, AXE, BOW, CROSSBOW, MACE, OTHER, EMPTY
    }

    private final class_3222 bot;

    public WeaponSelector(class_3222 bot) {
        this.bot = bot;
    }

    /// Selects the best weapon against `target`. See the class doc for the full
    /// precedence ladder.
    public WeaponType selectWeapon(class_1309 target, double dist, boolean effectivelyBlocking) {
        class_1661 inv = bot.method_31548();

        // Ranged at long range when bows are enabled; a loaded crossbow needs no arrows.
        if (dist > RANGE_SWITCH && new EffectiveSettings(bot.method_5820()).useBows()) {
            // Arrows may be in the main inventory or the off-hand. A bow needs arrows; a crossbow
            // is also taken without arrows if it is loaded.
            boolean arrows = hasArrows();
            if (arrows) {
                int bowSlot = bestInHotbar(WeaponType.BOW);
                if (bowSlot >= 0) {
                    InventoryUtils.select(inv, bowSlot);
                    return WeaponType.BOW;
                }
            }
            int xbowSlot = bestInHotbar(WeaponType.CROSSBOW);
            if (xbowSlot >= 0 && (arrows || class_1764.method_7781(inv.method_5438(xbowSlot)))) {
                InventoryUtils.select(inv, xbowSlot);
                return WeaponType.CROSSBOW;
            }
        }

        if (effectivelyBlocking) {
            int axeSlotB = bestInHotbar(WeaponType.AXE);
            int swordSlotB = bestInHotbar(WeaponType.SWORD);
            if (axeSlotB >= 0 && swordSlotB < 0) { // only use axe to break shield if we have no sword
                InventoryUtils.select(inv, axeSlotB);
                return WeaponType.AXE;
            }
        }

        // A blocking target with a hotbar sword falls through to here and gets the sword.
        int swordSlot = bestInHotbar(WeaponType.SWORD);
        int axeSlot = bestInHotbar(WeaponType.AXE);
        if (swordSlot >= 0) {
            InventoryUtils.select(inv, swordSlot);
            return WeaponType.SWORD;
        }
        if (axeSlot >= 0) {
            InventoryUtils.select(inv, axeSlot);
            return WeaponType.AXE;
        }

        // Pull weapons from main inventory into the hotbar if needed.
        int pulled = pullBestMeleeFromInventory();
        if (pulled >= 0) {
            InventoryUtils.select(inv, pulled);
            // Typed from the stack now in the returned hotbar slot.
            return getType(inv.method_5438(pulled));
        }

        int maceSlot = bestInHotbar(WeaponType.MACE);
        if (maceSlot >= 0) {
            InventoryUtils.select(inv, maceSlot);
            return WeaponType.MACE;
        }

        // No weapon found at all — fight bare-handed from an empty slot.
        for (int slot = 0; slot < 9; slot++) {
            if (inv.method_5438(slot).method_7960()) {
                InventoryUtils.select(inv, slot);
                return WeaponType.EMPTY;
            }
        }
        return WeaponType.OTHER;
    }

    /// Selects the best hotbar crossbow. Returns true if a crossbow is now selected.
    public boolean selectCrossbowIfAvailable() {
        int slot = bestInHotbar(WeaponType.CROSSBOW);
        if (slot >= 0) {
            InventoryUtils.select(bot.method_31548(), slot);
            return true;
        }
        return false;
    }

    public WeaponType currentType() {
        return getType(bot.method_6047());
    }

    /// Classifies a stack by the combat role it plays — the same mapping used to rank
    /// hotbar/inventory candidates above.
    public static WeaponType getType(class_1799 stack) {
        if (stack.method_7960()) return WeaponType.EMPTY;
        // Exact items are tested before tags, so the first match here sets the type.
        if (stack.method_31574(class_1802.field_8102)) return WeaponType.BOW;
        if (stack.method_31574(class_1802.field_8399)) return WeaponType.CROSSBOW;
        if (stack.method_31574(class_1802.field_49814)) return WeaponType.MACE;
        if (stack.method_31573(class_3489.field_42611)) return WeaponType.SWORD;
        if (stack.method_31573(class_3489.field_42612)) return WeaponType.AXE;
        return WeaponType.OTHER;
    }

    /// Does the bot carry any arrows in the main inventory or off-hand (slot 40)?
    private boolean hasArrows() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31573(class_3489.field_18317)) return true;
        }
        // Slot 40 is the off-hand.
        return inv.method_5438(40).method_31573(class_3489.field_18317);
    }

    /** main-inventory melee pull ........................................................... */

    private int pullBestMeleeFromInventory() {
        class_1661 inv = bot.method_31548();
        int best = -1;
        // Starting at 0 means a weapon scoring 0 or less is never pulled. Slots 9-35 only, since
        // the hotbar was already searched.
        double bestScore = 0;
        for (int i = 9; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            WeaponType type = getType(stack);
            if (type != WeaponType.SWORD && type != WeaponType.AXE) continue;
            double score = ItemEvaluator.scoreWeapon(stack);
            if (score > bestScore) {
                bestScore = score;
                best = i;
            }
        }
        if (best < 0) return -1;
        return InventoryUtils.moveToHotbarSafe(inv, best);
    }

    private int bestInHotbar(WeaponType wanted) {
        class_1661 inv = bot.method_31548();
        int best = -1;
        // Starting at -1 takes any matching stack, even one scoring 0. On a tie, the leftmost slot
        // is kept.
        double bestScore = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inv.method_5438(i);
            if (getType(stack) != wanted) continue;
            double score;
            if (wanted == WeaponType.CROSSBOW) {
                // A loaded crossbow beats an unloaded one.
                score = class_1764.method_7781(stack) ? 2.0 : 1.0;
            } else if (wanted == WeaponType.BOW) {
                score = 1.0; // any bow will do
            } else if (wanted == WeaponType.MACE) {
                score = ItemEvaluator.scoreMace(stack);
            } else {
                score = ItemEvaluator.scoreWeapon(stack);
            }
            if (score > bestScore) {
                bestScore = score;
                best = i;
            }
        }
        return best;
    }
}
