/*
 * Checks whether a player holds a mace or a spear anywhere in the inventory slots it scans, so the
 * fighter can spot a possible stun slam.
 */
package tellarix.bot.ai;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3489;

/**
 * The smash-weapon tell of a stun slam: whether an entity carries a mace or a spear, the weapons
 * a fall attack (and the axe-then-mace stun slam) is made with.
 */
final class StunSlamDummy {
    private StunSlamDummy() {}

    /** Any mace or spear in the player's 36 main slots or the offhand (slot 40). */
    static boolean carriesMaceOrSpear(class_1657 player) {
        class_1661 inv = player.method_31548();
        for (int i = 0; i < 36; i++) {
            if (isMaceOrSpear(inv.method_5438(i))) return true;
        }
        // Slots 36 to 39 are skipped; only slot 40 is checked after the main slots.
        return isMaceOrSpear(inv.method_5438(40));
    }

    static boolean isMaceOrSpear(class_1799 stack) {
        // Anything ItemEvaluator.isMace accepts counts. Any other stack counts only if it is not
        // method_7960 and carries the class_3489.field_63257 tag.
        return ItemEvaluator.isMace(stack) || (!stack.method_7960() && stack.method_31573(class_3489.field_63257));
    }
}
