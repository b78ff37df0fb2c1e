/*
 * Keeps one Fight per unordered pair of player names in a map shared by the hit hook and the
 * server tick. logHit, or record directly as tests do, finds or opens the pair's fight, adds the
 * hit to the attacker's side and stamps it with the current tick. onServerTick advances that tick
 * counter and closes any fight whose entity has gone down or that has been quiet long enough,
 * logging a summary unless logs are off. The counter is the only clock, so fights only end while
 * ticks run.
 */
package tellarix.combat;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.TellaRix;

/**
 * Gathers player-versus-player hits into fights, one per pair of players. A fight ends when one
 * side dies or leaves, or after {@link #QUIET_TICKS} without a hit; it is then written to the log
 * as one line. With DETAILED game logs every hit is logged as well.
 */
public final class CombatRecorder {
    private CombatRecorder() {}

    /** Ten seconds without a hit ends a fight. */
    static final int QUIET_TICKS = 200;

    /** One fight between players a and b (a is whoever hit first). */
    static final class Fight {
        /**
         * Names as given at the first hit; the map key is lower-cased but these keep their case
         * for the log.
         */
        final String a, b;
        /**
         * Tick of the first hit; with last it gives the length logged in whole seconds.
         */
        final long start;
        long last;
        /**
         * Side A is credited when the attacker's name equals a exactly; every other hit counts for
         * side B.
         */
        int hitsA, hitsB;
        float damageA, damageB;
        /** The entities that fought; a dead or removed one ends the fight. Null in tests. */
        class_3222 entityA, entityB;

        Fight(String a, String b, long now) {
            this.a = a;
            this.b = b;
            this.start = now;
            this.last = now;
        }
    }

    private static final Map<String, Fight> FIGHTS = new ConcurrentHashMap<>();
    /**
     * Advanced only by onServerTick; new fights and every hit are stamped with its current value.
     */
    private static long now;

    /**
     * Entities are stored again on every hit, ordered by which name is side A, so when the victim
     * opened the fight, entityA is the victim.
     */
    public static void logHit(class_3222 attacker, class_3222 victim, float amount) {
        String name = attacker.method_5477().getString();
        Fight f = record(name, victim.method_5477().getString(), amount);
        boolean first = f.a.equals(name);
        f.entityA = first ? attacker : victim;
        f.entityB = first ? victim : attacker;
    }

    static Fight record(String attacker, String victim, float amount) {
        // The key ignores order, so a hit back from the victim lands in the same fight; a new
        // fight's a is the attacker of its first hit.
        Fight f = FIGHTS.computeIfAbsent(key(attacker, victim), k -> new Fight(attacker, victim, now));
        f.last = now;
        if (f.a.equals(attacker)) {
            f.hitsA++;
            f.damageA += amount;
        } else {
            f.hitsB++;
            f.damageB += amount;
        }
        if (BotSettings.gameLogs == BotSettings.GameLogs.DETAILED) {
            // Locale.ROOT keeps the decimal point a dot, e.g. 3.5, whatever the server's locale.
            TellaRix.LOGGER.info("[TellaRix] {} hit {} for {}", attacker, victim, String.format(Locale.ROOT, "%.1f", amount));
        }
        return f;
    }

    /**
     * Finds the fight with the names in either order and any case; null when none is open.
     */
    static Fight fight(String x, String y) {
        return FIGHTS.get(key(x, y));
    }

    private static String key(String x, String y) {
        // Lower-case, then sort: ("Bob", "alice") and ("alice", "Bob") both give "alice bob".
        String lx = x.toLowerCase(Locale.ROOT), ly = y.toLowerCase(Locale.ROOT);
        return lx.compareTo(ly) < 0 ? lx + ' ' + ly : ly + ' ' + lx;
    }

    public static void onServerTick(MinecraftServer server) {
        // Advanced before the checks, so a fight whose last hit came at tick 100 ends at tick 300
        // if no further hit comes.
        now++;
        for (Iterator<Fight> it = FIGHTS.values().iterator(); it.hasNext(); ) {
            Fight f = it.next();
            // Only stored entities can go down; fights recorded without entities end only by the
            // quiet timer.
            boolean aDown = f.entityA != null && !f.entityA.method_5805();
            boolean bDown = f.entityB != null && !f.entityB.method_5805();
            // Kept while both sides are up and the last hit is fewer than QUIET_TICKS ticks old.
            if (!aDown && !bDown && now - f.last < QUIET_TICKS) continue;
            it.remove();
            if (BotSettings.gameLogs != BotSettings.GameLogs.OFF) {
                // Both down, or both up after a timeout, gives no winner; otherwise the side still
                // up won.
                String outcome = aDown == bDown ? "no winner" : (aDown ? f.b : f.a) + " won";
                // Length is (last - start) / 20 with integer division, so 130 ticks log as 6s; it
                // runs to the last hit, not to the tick the fight closed.
                TellaRix.LOGGER.info("[TellaRix] Fight {} vs {}: {} after {}s; {} {} hit(s) {} dmg, {} {} hit(s) {} dmg",
                        f.a, f.b, outcome, (f.last - f.start) / 20,
                        f.a, f.hitsA, String.format(Locale.ROOT, "%.1f", f.damageA),
                        f.b, f.hitsB, String.format(Locale.ROOT, "%.1f", f.damageB));
            }
        }
    }
}
