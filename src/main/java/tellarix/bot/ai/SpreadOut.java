/*
 * Picks waiting spots for bots that share one target. standoffFor gathers every active
 * controller's bot that is fighting the same target on the target's level, and orders them by
 * method_5858 to the target. The first ENGAGERS bots get null and engage; each later bot gets a
 * point on the ring, fanned by rank about the circular mean of the waiting bots' bearings. Nothing
 * is stored between calls, so each bot recomputes its spot from the shared controller list.
 */
package tellarix.bot.ai;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3222;

import tellarix.EffectiveSettings;
import tellarix.bot.BotManager;

/**
 * When several bots fight one target, only the {@link #ENGAGERS} nearest engage it; the others
 * hold standoff spots on a ring {@link #RADIUS} blocks round the target, fanned out
 * {@link #SPACING_DEG} apart about their mean bearing, ready to step in when an engager drops out.
 */
final class SpreadOut {
    static final int ENGAGERS = 2;
    static final double RADIUS = 6.0;
    static final double SPACING_DEG = 40.0;

    private SpreadOut() {}

    /** This bot's standoff spot, or null when it should engage (or spreading is off). */
    static class_243 standoffFor(class_3222 bot, String botName, class_1309 target) {
        // A null target or spreading switched off for this bot's own settings means the bot
        // engages as normal.
        if (target == null || !EffectiveSettings.of(botName).spreadOut()) return null;
        List<class_3222> fighters = new ArrayList<>();
        for (SwordPvpController ai : BotManager.activeControllers()) {
            class_3222 b = ai.getBot();
            // Only bots whose controller holds the very same target instance, compared by
            // reference, share the fight.
            if (ai.getTarget() != target || b == null || !b.method_5805()) continue;
            if (b.method_51469() != target.method_73183()) continue;
            fighters.add(b);
        }
        // With ENGAGERS or fewer fighters nobody waits. A bot missing from the list, for example
        // one aimed at another target, also engages.
        if (fighters.size() <= ENGAGERS || !fighters.contains(bot)) return null;
        // Sorts ascending, so ranks 0 and 1 engage and the rest wait in order.
        fighters.sort(Comparator.comparingDouble(b -> b.method_5858(target)));
        int rank = fighters.indexOf(bot);
        if (rank < ENGAGERS) return null;
        List<class_3222> waiting = fighters.subList(ENGAGERS, fighters.size());
        double sumSin = 0, sumCos = 0;
        for (class_3222 b : waiting) {
            double a = Math.atan2(b.method_23321() - target.method_23321(), b.method_23317() - target.method_23317());
            sumSin += Math.sin(a);
            sumCos += Math.cos(a);
        }
        // Circular mean of the waiting bots' bearings; the fan is centred on it, in rank order.
        double mean = Math.atan2(sumSin, sumCos);
        // Centres the ranks on zero. With three waiting bots, ranks 2, 3 and 4 give slots -1, 0
        // and 1, so the spots are 40 degrees apart: mean-40, mean and mean+40. With two waiting
        // bots the slots are -0.5 and 0.5, which gives ±20 degrees.
        double slot = (rank - ENGAGERS) - (waiting.size() - 1) / 2.0;
        double a = mean + Math.toRadians(slot * SPACING_DEG);
        // The spot takes the target's method_23318 as its height, and the same axes as the bearing
        // above.
        return new class_243(target.method_23317() + Math.cos(a) * RADIUS, target.method_23318(),
                target.method_23321() + Math.sin(a) * RADIUS);
    }
}
