package tellarix.bot.perf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.compat.McCompat;

/**
 * Decides which AI tier a bot runs this tick.
 *
 * <p>An active mace or special PvP engagement is always {@link BotAiTier#FULL}.
 * Otherwise, with no target the bot is {@link BotAiTier#LIGHT} when a real
 * (non-tellarix-tagged) player is within {@link #NEARBY_PLAYER} blocks and
 * {@link BotAiTier#SLEEP} if not. With a target, an airborne target within
 * {@link #AIR_CHASE_DIST} keeps the bot FULL; beyond that the tier drops to
 * LIGHT past {@link #LIGHT_DIST} and to SLEEP past {@link #SLEEP_DIST}.
 *
 * <p>The list of untagged players used by {@link #humanWithin} is cached per
 * server tick, since the resolver may be consulted many times per tick.
 */
public final class BotAiTierResolver {

    private BotAiTierResolver() {
    }

    public static BotAiTier resolve(class_3222 bot, class_1309 target, double dist,
                                     boolean macePvpActive, boolean specialPvpExecuting) {
        // An engagement overrides every distance band.
        if (macePvpActive || specialPvpExecuting) {
            return BotAiTier.FULL;
        }
        if (target == null) {
            return humanWithin(bot, NEARBY_PLAYER) ? BotAiTier.LIGHT : BotAiTier.SLEEP;
        }
        // This is checked before the distance bands, so an airborne target at 49 blocks stays FULL
        // where a grounded one would SLEEP.
        if (isAirborneTarget(bot, target) && dist <= AIR_CHASE_DIST) {
            return BotAiTier.FULL;
        }
        // SLEEP is tested before LIGHT because its threshold is larger. The bands are FULL up to
        // 40, LIGHT above 40 up to 48, and SLEEP above 48.
        if (dist > SLEEP_DIST) {
            return BotAiTier.SLEEP;
        }
        if (dist > LIGHT_DIST) {
            return BotAiTier.LIGHT;
        }
        return BotAiTier.FULL;
    }

    /**
     * A target is "airborne" when it is off the ground and either fall-flying,
     * in the {@code method_6123} state, or more than 4 blocks above the bot.
     */
    private static boolean isAirborneTarget(class_3222 bot, class_1309 target) {
        // A grounded target is never airborne, however far above the bot it stands.
        if (target.method_24828()) {
            return false;
        }
        if (target.method_6128()) {
            return true;
        }
        if (target.method_6123()) {
            return true;
        }
        // Well above the bot counts as airborne too; a target level with or
        // below the bot does not.
        return target.method_23318() - bot.method_23318() > 4.0;
    }

    /** Within this distance an airborne target keeps the bot at FULL. */
    private static final double AIR_CHASE_DIST = 50.0;

    private static final double SLEEP_DIST = 48.0;
    private static final double LIGHT_DIST = 40.0;
    private static final double NEARBY_PLAYER = 90.0;

    private static boolean humanWithin(class_3222 bot, double range) {
        MinecraftServer server = bot.method_51469().method_8503();
        // With no server there is no human to find, so an idle bot sleeps.
        if (server == null) {
            return false;
        }
        String self = bot.method_5820();
        for (class_3222 p : untaggedPlayers(server)) {
            // The tag is checked again because untaggedPlayers returns the unfiltered live list on
            // the first call of a tick and whenever method_18854 is false.
            if (McCompat.tags(p).contains("tellarix")) continue;
            if (p.method_51469() != bot.method_51469()) continue;
            if (!p.method_5805() || p.method_7325()) continue;
            // A player with the bot's own name is the bot itself.
            if (p.method_5820().equals(self)) continue;
            if (bot.method_5739(p) <= range) return true;
        }
        return false;
    }

    private static final ArrayList<class_3222> UNTAGGED = new ArrayList<>();
    private static MinecraftServer untaggedServer;
    private static int untaggedTick = -1;
    /**
     * The -1 size can never equal a real list size, so the first call always starts a new cache
     * key.
     */
    private static int untaggedSize = -1;
    private static class_3222 untaggedLast;
    private static boolean untaggedBuilt;

    private static List<class_3222> untaggedPlayers(MinecraftServer server) {
        List<class_3222> players = server.method_3760().method_14571();
        // When method_18854 is false, the live list comes back and the shared cache isn't touched.
        if (!server.method_18854()) return players;
        int size = players.size();
        // Size plus the identity of the last entry signals that the player list changed within a
        // tick.
        class_3222 last = size == 0 ? null : players.get(size - 1);
        int tick = server.method_3780();
        if (server != untaggedServer || tick != untaggedTick || size != untaggedSize || last != untaggedLast) {
            untaggedServer = server; untaggedTick = tick; untaggedSize = size; untaggedLast = last;
            untaggedBuilt = false;
            UNTAGGED.clear();
            // A new key only resets the cache. The filtered list is built on the next call with
            // the same key, so this caller gets every player.
            return players;
        }
        if (!untaggedBuilt) {
            for (class_3222 p : players) {
                if (!McCompat.tags(p).contains("tellarix")) UNTAGGED.add(p);
            }
            untaggedBuilt = true;
        }
        return UNTAGGED;
    }
}
