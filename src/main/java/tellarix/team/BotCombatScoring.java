/*
 * Sums independent terms into one unbounded number, where higher means stronger. The terms are the
 * armour score of four worn slots, the single best weapon or mace score found in the first 36
 * inventory slots, the offhand shield score, a capped totem bonus, and a weighted share of health
 * plus absorption.
 */
package tellarix.team;

import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import tellarix.bot.ai.ArmorEvaluator;
import tellarix.bot.ai.ItemEvaluator;

/**
 * A bot's combat power, for balancing sides: the worn armour, the best melee weapon carried,
 * the offhand shield, up to three totems, and what is left of its health.
 */
public final class BotCombatScoring {
    private BotCombatScoring() {}

    /** Each totem carried is worth this much, up to {@link #MAX_TOTEMS}. */
    private static final double TOTEM_VALUE = 4.0;
    private static final int MAX_TOTEMS = 3;
    /** Power per point of health (including absorption). */
    private static final double HEALTH_WEIGHT = 0.5;

    public static double score(class_3222 bot) {
        double power = 0.0;
        for (class_1304 slot : new class_1304[] {class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            // Each of the four slots is scored separately and the scores add up.
            power += ArmorEvaluator.score(bot.method_6118(slot));
        }
        class_1661 inv = bot.method_31548();
        double weapon = 0.0;
        // A totem in the offhand starts the count at 1.
        int totems = bot.method_6079().method_31574(class_1802.field_8288) ? 1 : 0;
        for (int i = 0; i < 36; i++) {
            class_1799 s = inv.method_5438(i);
            // Only the best single item counts, whichever of the two scorers rates it higher;
            // carrying more weapons adds nothing.
            weapon = Math.max(weapon, Math.max(ItemEvaluator.scoreWeapon(s), ItemEvaluator.scoreMace(s)));
            // Adds the whole stack size, so a stack of 2 counts as two totems.
            if (s.method_31574(class_1802.field_8288)) totems += s.method_7947();
        }
        power += weapon;
        power += ItemEvaluator.scoreShield(bot.method_6079());
        // With 5 totems: min(3, 5) = 3, times 4.0 gives 12.0.
        power += TOTEM_VALUE * Math.min(MAX_TOTEMS, totems);
        // Health 20 plus absorption 4 gives 24, times 0.5 gives 12.0.
        power += HEALTH_WEIGHT * (bot.method_6032() + bot.method_6067());
        return power;
    }
}
