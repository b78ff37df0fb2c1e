package tellarix.bot.ai;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import tellarix.TellaRix;
import tellarix.util.VexLog;

/**
 * Invisible bots treat full armour as a hard need. When an invisible bot has no armour, it
 * suits up on its own, piece by piece: slowly when called via {@link #callToArms(class_3222)},
 * quickly when it gets hurt. The need ends once the pieces are on or when the invisibility
 * wears off.
 */
public final class InvisibleSuitUp {

    /**
     * Pieces go on in this order, one per timer expiry.
     */
    private static final class_1304[] ORDER = {
            class_1304.field_6166, class_1304.field_6172,
            class_1304.field_6169, class_1304.field_6174};

    private static final class State {
        int step = -1;    // next ORDER index to equip; negative = need not active
        int timer;        // ticks until the next piece goes on
        boolean fast;     // quick mode (triggered by getting hurt)
        boolean released; // the need ended; don't restart it while still invisible
    }

    /**
     * Keyed by UUID. An entry is removed only by tick, once no suit-up is running and the
     * method_6059 check fails.
     */
    private static final Map<UUID, State> STATES = new ConcurrentHashMap<>();

    private InvisibleSuitUp() {}

    /** Should this bot's armour search include naked slots? True for an unarmoured invisible bot. */
    public static boolean holdsArmour(class_3222 bot) {
        State s = STATES.get(bot.method_5667());
        if (s != null && s.step >= 0) {
            return true;                           // actively suiting up
        }
        if (!bot.method_6059(class_1294.field_5905)) {
            return false;
        }
        // already suited up once during this invisibility
        if (s != null && s.released) {
            return false;
        }
        return wearsNoArmour(bot);
    }

    /** Starts suiting up at the normal, slower pace. */
    public static boolean callToArms(class_3222 bot) {
        return start(bot, false);
    }

    /** Advances the suit-up, one piece at a time. */
    public static void tick(class_3222 bot) {
        UUID id = bot.method_5667();
        State s = STATES.get(id);

        // Dropping the entry is what clears released, so a later invisibility can start a new
        // suit-up.
        if (s != null && s.step < 0 && !bot.method_6059(class_1294.field_5905)) {
            STATES.remove(id);
            return;
        }
        if (s != null && s.step >= 0) {
            // Post-decrement: a timer of 4 idles four calls and equips on the fifth.
            if (s.timer-- > 0) {
                return;
            }
            // equips one piece, or closes the need once no slot can be improved
            while (s.step < ORDER.length) {
                class_1304 slot = ORDER[s.step++];
                if (equipBest(bot, slot)) {
                    // Fast mode waits 2 ticks between pieces, normal mode 4-7.
                    s.timer = s.fast ? 2 : 4 + ThreadLocalRandom.current().nextInt(4);
                    return;
                }
            }
            s.step = -1;
            s.released = true;
            return;
        }
        // getting hurt while invisible and unarmoured: suit up quickly
        if (bot.field_6235 > 0 && holdsArmour(bot)) {
            start(bot, true);
        }
    }

    private static boolean start(class_3222 bot, boolean fast) {
        if (!holdsArmour(bot) || !hasArmourToWear(bot)) {
            return false;
        }
        State s = STATES.computeIfAbsent(bot.method_5667(), k -> new State());
        // A running suit-up keeps its step and timer. A later call can switch it to fast, but |=
        // never switches it back.
        if (s.step < 0) {
            s.step = 0;
            // In normal mode the first piece waits 2-7 ticks; fast mode equips on the next tick.
            s.timer = fast ? 0 : 2 + ThreadLocalRandom.current().nextInt(6);
        }
        s.fast |= fast;
        return true;
    }

    private static boolean wearsNoArmour(class_3222 bot) {
        for (class_1304 slot : ORDER) {
            if (!bot.method_6118(slot).method_7960()) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasArmourToWear(class_3222 bot) {
        class_1661 inv = bot.method_31548();
        // Only inventory slots 0-35 are searched.
        for (int i = 0; i < 36; i++) {
            if (ArmorEvaluator.isArmor(inv.method_5438(i))) {
                return true;
            }
        }
        return false;
    }

    private static boolean equipBest(class_3222 bot, class_1304 slot) {
        class_1661 inv = bot.method_31548();
        class_1799 worn = bot.method_6118(slot);
        int best = -1;
        // Strictly greater: an equal score never swaps. The worn item's score is the floor even
        // when the slot is empty.
        double bestScore = ArmorEvaluator.score(worn); // a candidate must beat what's already worn
        for (int i = 0; i < 36; i++) {
            class_1799 cand = inv.method_5438(i);
            if (ArmorEvaluator.isArmor(cand) && ArmorEvaluator.getSlot(cand) == slot) {
                double sc = ArmorEvaluator.score(cand);
                if (sc > bestScore) {
                    bestScore = sc;
                    best = i;
                }
            }
        }
        if (best < 0) {
            return false;
        }
        class_1799 piece = inv.method_5438(best).method_7972();
        // The replaced piece goes into the inventory slot just emptied, so nothing is dropped.
        inv.method_5447(best, worn.method_7960() ? class_1799.field_8037 : worn.method_7972());
        bot.method_5673(slot, piece);
        VexLog.detail(TellaRix.LOGGER, "[TellaRix] '{}' suits up: {}", bot.method_5820(), piece.method_7964().getString());
        return true;
    }
}
