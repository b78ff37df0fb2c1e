/*
 * Tracks bots in a map from lower-cased name to a Tracked entry, which is created at the spawn
 * request before any entity exists. onServerTick reconciles that map with the online players every
 * tick. It forgets bots that are gone, gives each entity a SwordPvpController (a new one when the
 * entity changes) and ticks it. Attack, follow, look and FFA-loot orders live in separate maps
 * under the same lower-cased key; controllers read them through the getters, and forget clears
 * them all in one place. Player lookups match either a visible name or the real name behind a
 * nick.
 */
package tellarix.bot;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.bot.ai.FollowFormation;
import tellarix.bot.ai.SwordPvpController;
import tellarix.command.ControlCli;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.name.NamePoolStorage;
import tellarix.nick.NickManager;
import tellarix.team.TeamFormationOrders;
import tellarix.team.TeamManager;
import tellarix.team.TeamTargetBalancer;
import tellarix.util.BotIdentity;
import tellarix.util.BotMath;

/**
 * The registry of TellaRix bots: spawns them, tags them {@code "tellarix"}, owns one
 * {@link SwordPvpController} per bot and ticks it, and holds the orders players and teams give
 * them (attack, follow, look, FFA looting). Names are matched ignoring case; a bot is tracked from
 * its spawn request until it is killed or leaves.
 */
public final class BotManager {
    private BotManager() {}

    /** What a spawn or kill did, with a line the command can reply with. */
    public record Result(boolean ok, String name, String message) {}

    /** A pending order to face a player (by name) or a fixed point. */
    public record LookOrder(String target, class_243 point) {}

    /**
     * rowWidth is always at least 1, because the only writer clamps it.
     */
    private record Follow(String leader, FollowFormation.Type formation, int rowWidth, boolean elytra) {}

    /**
     * name keeps the casing given at spawn. controller stays null until the entity is first seen
     * by onServerTick, appeared records that first sighting, and failed limits AI error logging to
     * once.
     */
    private static final class Tracked {
        final String name;
        final boolean practice;
        SwordPvpController controller;
        boolean appeared;
        boolean failed;

        Tracked(String name, boolean practice) {
            this.name = name;
            this.practice = practice;
        }
    }

    /** The default pool, used when the spawner's team names none (or its pool is empty). */
    static final String DEFAULT_POOL = "default";

    private static final Map<String, Tracked> BOTS = new ConcurrentHashMap<>();
    private static final Map<String, String> ATTACK = new ConcurrentHashMap<>();
    private static final Map<String, Follow> FOLLOW = new ConcurrentHashMap<>();
    private static final Map<String, LookOrder> LOOK = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> FFA_LOOT = new ConcurrentHashMap<>();
    /**
     * Only onServerTick touches it, to space out team rebalancing.
     */
    private static int tickCounter;

    private static String key(String name) {
        // Locale.ROOT keeps keys the same on every server locale. The name must be non-null;
        // public callers check before this.
        return name.toLowerCase(Locale.ROOT);
    }

    // ── Names ────────────────────────────────────────────────────────────────

    /** Null when the name can be a bot's, else a sentence saying why not. */
    public static String invalidBotNameReason(String name) {
        // Checks run in order. For example, "ab" fails the length rule, "Bot-1" fails the
        // character rule and "Bot_01" passes with null. The blank check comes first, so null never
        // reaches length().
        if (name == null || name.isBlank()) return "A bot needs a name.";
        if (name.length() < 3 || name.length() > 16) return "'" + name + "' must be 3 to 16 characters long.";
        if (!name.matches("[A-Za-z0-9_]+")) return "'" + name + "' may only use letters, digits and underscores.";
        return null;
    }

    /** The tracked bot's name as spawned, or null when no bot has that name. */
    public static String resolveCanonicalBotName(String name) {
        Tracked t = name == null ? null : BOTS.get(key(name));
        // Gives the casing used at spawn: asked for "steve", it answers "Steve" if the bot was
        // spawned as Steve.
        return t == null ? null : t.name;
    }

    /** True from the spawn request on, even before the bot's entity appears. */
    public static boolean isTrackedBotName(String name) {
        // So a second spawn of a name is refused even while the first one is still pending.
        return name != null && BOTS.containsKey(key(name));
    }

    /** Practice bots never join teams. */
    public static boolean isPracticeBot(String name) {
        Tracked t = name == null ? null : BOTS.get(key(name));
        return t != null && t.practice;
    }

    /** The bots that are in the game now. */
    public static List<String> getBotNames() {
        List<String> out = new ArrayList<>();
        // Only bots whose entity has been seen (controller set) count; pending spawns are left
        // out. The result is a new list each call.
        for (Tracked t : BOTS.values()) if (t.controller != null) out.add(t.name);
        return out;
    }

    public static Iterable<SwordPvpController> activeControllers() {
        // A snapshot list, so callers can loop over it while bots are added or forgotten.
        List<SwordPvpController> out = new ArrayList<>();
        for (Tracked t : BOTS.values()) if (t.controller != null) out.add(t.controller);
        return out;
    }

    // ── Resolving players ────────────────────────────────────────────────────

    private static boolean named(class_3222 p, String name) {
        // Matches case-insensitively on either the name shown or the real name NickManager gives.
        return p.method_5820().equalsIgnoreCase(name) || NickManager.realName(p).equalsIgnoreCase(name);
    }

    /** The tracked bot's entity, found by its real name even while it wears a nick. */
    public static class_3222 resolveTrackedBotPlayer(MinecraftServer server, String name) {
        if (server == null || name == null) return null;
        Tracked t = BOTS.get(key(name));
        // Falls back to the real name NickManager maps this name to, so a command that uses a
        // bot's nick still finds it.
        if (t == null) t = BOTS.get(key(NickManager.realNameOf(name)));
        if (t == null) return null;
        for (class_3222 p : server.method_3760().method_14571()) {
            // Requires both BotIdentity.isBot and a real-name match, so a human with the same name
            // is never returned as the bot.
            if (BotIdentity.isBot(p) && NickManager.realName(p).equalsIgnoreCase(t.name)) return p;
        }
        return null;
    }

    /** An online player with that name who is not a bot. */
    public static class_3222 resolveNonBotPlayerByName(MinecraftServer server, String name) {
        if (server == null || name == null) return null;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!BotIdentity.isBot(p) && named(p, name)) return p;
        }
        return null;
    }

    /** A tracked bot first, else any online player with that name. */
    public static class_3222 resolvePlayerOrBotByName(MinecraftServer server, String name) {
        class_3222 bot = resolveTrackedBotPlayer(server, name);
        // A null self excludes nobody, so any online player can match.
        return bot != null ? bot : resolveOtherPlayerByName(server, null, name);
    }

    /** An online player with that name other than {@code self}. */
    public static class_3222 resolveOtherPlayerByName(MinecraftServer server, class_3222 self, String name) {
        if (server == null || name == null) return null;
        for (class_3222 p : server.method_3760().method_14571()) {
            // self is compared by identity, which lets tickLookAt exclude the looking bot itself.
            if (p != self && named(p, name)) return p;
        }
        return null;
    }

    // ── Attack orders ────────────────────────────────────────────────────────

    public static String getAttackTarget(String bot) {
        return bot == null ? null : ATTACK.get(key(bot));
    }

    /** Orders the bot to fight {@code target}; this ends its follow order. */
    public static void setAttackTarget(String bot, String target) {
        setAttackTarget(bot, target, false);
    }

    /** With {@code keepFollow} the bot fights while keeping its escort. */
    public static void setAttackTarget(String bot, String target, boolean keepFollow) {
        // Null names and self-targeting are ignored; "Alice" ordered to attack "alice" is
        // rejected. The target is stored as given, not lower-cased.
        if (bot == null || target == null || target.equalsIgnoreCase(bot)) return;
        ATTACK.put(key(bot), target);
        if (!keepFollow) FOLLOW.remove(key(bot));
    }

    public static void clearAttackTarget(String bot) {
        if (bot != null) ATTACK.remove(key(bot));
    }

    /** The player the bot is fighting right now, or null. */
    public static String currentTargetName(String bot) {
        Tracked t = bot == null ? null : BOTS.get(key(bot));
        if (t == null || t.controller == null) return null;
        // Answers only for a living player target; a mob, a dead player or no target gives null.
        return t.controller.getTarget() instanceof class_3222 sp && sp.method_5805() ? sp.method_5820() : null;
    }

    // ── Follow orders ────────────────────────────────────────────────────────

    public static String getFollowTarget(String bot) {
        Follow f = bot == null ? null : FOLLOW.get(key(bot));
        return f == null ? null : f.leader();
    }

    public static void setFollowTarget(String bot, String leader, FollowFormation.Type formation, int rowWidth) {
        setFollowTarget(bot, leader, formation, rowWidth, false);
    }

    /** With {@code elytra} the bot flies after its leader. */
    public static void setFollowTarget(String bot, String leader, FollowFormation.Type formation, int rowWidth,
                                       boolean elytra) {
        // Self-follow is rejected. A null formation becomes NONE, and a row width of 0 or less
        // becomes 1.
        if (bot == null || leader == null || leader.equalsIgnoreCase(bot)) return;
        FOLLOW.put(key(bot), new Follow(leader,
                formation == null ? FollowFormation.Type.NONE : formation, Math.max(1, rowWidth), elytra));
    }

    public static void clearFollowTarget(String bot) {
        if (bot != null) FOLLOW.remove(key(bot));
    }

    public static FollowFormation.Type getFollowFormation(String bot) {
        Follow f = bot == null ? null : FOLLOW.get(key(bot));
        return f == null ? FollowFormation.Type.NONE : f.formation();
    }

    public static int getFollowRowWidth(String bot) {
        Follow f = bot == null ? null : FOLLOW.get(key(bot));
        // The default of 1 matches the minimum the setter enforces.
        return f == null ? 1 : f.rowWidth();
    }

    public static boolean isFollowElytra(String bot) {
        Follow f = bot == null ? null : FOLLOW.get(key(bot));
        return f != null && f.elytra();
    }

    /**
     * The live bots following {@code leader} in the same mode (flying or walking), sorted by name
     * so every member computes the same slots.
     */
    public static List<String> followGroupAlive(MinecraftServer server, String leader, boolean elytra) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Follow> e : FOLLOW.entrySet()) {
            Follow f = e.getValue();
            // Walking and flying followers of one leader form separate groups, and each is laid
            // out on its own.
            if (!f.leader().equalsIgnoreCase(leader) || f.elytra() != elytra) continue;
            Tracked t = BOTS.get(e.getKey());
            class_3222 p = t == null ? null : resolveTrackedBotPlayer(server, t.name);
            // Dead bots and bots not yet spawned drop out, so the remaining members close up the
            // slots.
            if (p != null && p.method_5805()) out.add(t.name);
        }
        // A case-insensitive sort gives one order everywhere: "bob" and "Alice" become "Alice",
        // "bob".
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    // ── Look orders and FFA looting ──────────────────────────────────────────

    public static LookOrder getLookOrder(String bot) {
        return bot == null ? null : LOOK.get(key(bot));
    }

    /** Orders the bot to stand and watch a player. */
    public static void setLookOrder(String bot, String target) {
        // A new order replaces the old one, so a bot watches either one player or one point, never
        // both.
        if (bot != null && target != null) LOOK.put(key(bot), new LookOrder(target, null));
    }

    /** Orders the bot to stand and look at a point. */
    public static void setLookOrder(String bot, class_243 point) {
        if (bot != null && point != null) LOOK.put(key(bot), new LookOrder(null, point));
    }

    public static void clearLookOrder(String bot) {
        if (bot != null) LOOK.remove(key(bot));
    }

    /** Turns the bot toward its pending look order; an order on a player who is gone ends. */
    public static void tickLookAt(class_3222 bot, MinecraftServer server) {
        // Looked up by real name, so a bot wearing a nick still finds its order.
        String name = NickManager.realName(bot);
        LookOrder o = LOOK.get(key(name));
        if (o == null) return;
        class_243 at = o.point();
        if (o.target() != null) {
            // The bot itself is excluded, so an order to watch its own name finds no one and ends
            // at once.
            class_3222 p = resolveOtherPlayerByName(server, bot, o.target());
            if (p == null || !p.method_5805()) {
                LOOK.remove(key(name));
                return;
            }
            // The target is re-read every tick, so the bot keeps turning as the player moves.
            at = p.method_33571();
        }
        // The angles are written straight to the entity each tick; nothing smooths the turn.
        float[] a = BotMath.getAngles(bot.method_23317(), bot.method_23320(), bot.method_23321(),
                at.field_1352, at.field_1351, at.field_1350);
        bot.method_36456(a[0]);
        bot.method_5847(a[0]);
        bot.method_5636(a[0]);
        bot.method_36457(a[1]);
    }

    public static boolean isInFfaLootMode(String bot) {
        return bot != null && FFA_LOOT.containsKey(key(bot));
    }

    /** In FFA loot mode an ungeared bot loots chests before it fights. */
    public static void setFfaLootMode(String bot, boolean on) {
        if (bot == null) return;
        // The map is used as a set; only the presence of a key matters.
        if (on) FFA_LOOT.put(key(bot), Boolean.TRUE);
        else FFA_LOOT.remove(key(bot));
    }

    // ── Hurt notifications ───────────────────────────────────────────────────

    /** A bot was hurt: it remembers the attacker for revenge. */
    public static void notifyBotHurtBy(String victim, String attacker) {
        Tracked t = victim == null || attacker == null ? null : BOTS.get(key(victim));
        // Ignored for an untracked bot, for one whose entity has not appeared yet (no controller),
        // and for self-damage.
        if (t != null && t.controller != null && !attacker.equalsIgnoreCase(victim)) {
            t.controller.notifyHurtBy(attacker);
        }
    }

    /** Someone was hurt: the bots escorting them take on the attacker. */
    public static void notifyPlayerHurtBy(String victim, String attacker) {
        if (victim == null || attacker == null || attacker.equalsIgnoreCase(victim)) return;
        for (Map.Entry<String, Follow> e : FOLLOW.entrySet()) {
            // Only escorts of the victim react, and a follower that is itself the attacker is
            // skipped, so it is never set against itself.
            if (!e.getValue().leader().equalsIgnoreCase(victim) || e.getKey().equals(key(attacker))) continue;
            Tracked t = BOTS.get(e.getKey());
            if (t != null && t.controller != null) t.controller.notifyHurtBy(attacker);
        }
    }

    // ── Spawning and removing ────────────────────────────────────────────────

    /**
     * Spawns a survival bot where the command source stands (or at {@code pos}), facing its way.
     * With no name, one is taken from the name pool of the spawner's team, else the default pool.
     */
    public static Result spawn(class_2168 source, String name, class_243 pos) {
        net.minecraft.class_1297 e = source.method_9228();
        class_3222 player = source.method_44023();
        // The name pool comes from the team of the player who ran the command; a console source
        // has no player and so no team pool.
        TeamManager.BotTeam team = player == null ? null : TeamManager.getTeamForMember(NickManager.realName(player));
        // The spawn faces the source entity's yaw and pitch, or 0 and 0 when there is no entity.
        // Flying and practice are both false.
        return spawn(source.method_9211(), name, team == null ? null : team.namePool,
                pos != null ? pos : source.method_9222(),
                e == null ? 0.0 : e.method_36454(), e == null ? 0.0 : e.method_36455(),
                source.method_9225().method_27983(), class_1934.field_9215, false, false);
    }

    /** Spawns a bot through {@link BotPlayer#createFake}; it appears a few ticks later. */
    public static Result spawn(MinecraftServer server, String name, String pool, class_243 pos, double yaw,
                               double pitch, class_5321<class_1937> dimension, class_1934 gameMode,
                               boolean flying, boolean practice) {
        if (name == null || name.isBlank()) {
            name = pickName(server, pool);
        }
        // Whitespace is stripped before the checks, so " Bob " is checked and spawned as "Bob".
        name = name.strip();
        String bad = invalidBotNameReason(name);
        if (bad != null) return new Result(false, name, bad);
        // Checks run before anything is stored, so a refused spawn leaves no tracking entry
        // behind.
        if (isTrackedBotName(name)) {
            return new Result(false, name, "There is already a bot named " + resolveCanonicalBotName(name) + ".");
        }
        if (resolveOtherPlayerByName(server, null, name) != null) {
            return new Result(false, name, name + " is already online.");
        }
        if (server.method_3847(dimension) == null) return new Result(false, name, "That dimension doesn't exist.");
        // Tracked before createFake, which reserves the name; onServerTick then waits while
        // BotPlayer reports the spawn as in progress.
        BOTS.put(key(name), new Tracked(name, practice));
        final String spawned = name;
        // The callback undoes the reservation if no UUID is found. The success result reports only
        // the request, since the entity appears ticks later.
        BotPlayer.createFake(name, server, pos, yaw, pitch, dimension, gameMode, flying, () -> {
            TellaRix.LOGGER.warn("[TellaRix] No UUID for bot '{}'; it was not spawned.", spawned);
            forget(spawned);
        });
        return new Result(true, name, "Spawned " + name + ".");
    }

    /** A free name from the pool, else from the default pool, else Bot1, Bot2, ... */
    private static String pickName(MinecraftServer server, String pool) {
        // The team's pool is tried first, then the default pool; a null or blank pool name is
        // skipped.
        for (String p : new String[] {pool, DEFAULT_POOL}) {
            if (p == null || p.isBlank()) continue;
            List<String> free = new ArrayList<>();
            for (String n : NamePoolStorage.load(server, p).names()) {
                if (isFreeName(server, n)) free.add(n);
            }
            // Picks at random among the free names, so repeated spawns don't always take the same
            // one.
            if (!free.isEmpty()) return free.get(ThreadLocalRandom.current().nextInt(free.size()));
        }
        int i = 1;
        while (!isFreeName(server, "Bot" + i)) i++;
        return "Bot" + i;
    }

    private static boolean isFreeName(MinecraftServer server, String name) {
        // Free means valid, not tracked and not held by any online player.
        return invalidBotNameReason(name) == null && !isTrackedBotName(name)
                && resolveOtherPlayerByName(server, null, name) == null;
    }

    /** Removes a bot from the game and forgets it. */
    public static Result kill(MinecraftServer server, String name) {
        String canonical = resolveCanonicalBotName(name);
        if (canonical == null) return new Result(false, name, "There is no bot named " + name + ".");
        class_3222 p = resolveTrackedBotPlayer(server, canonical);
        // Forgotten first, so the disconnect below finds no tracked entry and no controller still
        // running. cancelSpawn also stops a spawn that is still pending.
        forget(canonical);
        BotPlayer.cancelSpawn(canonical);
        if (p instanceof BotPlayer bp) bp.botPlayerDisconnect(class_2561.method_43470("Killed"));
        else if (p != null) server.method_3760().method_14611(p);
        return new Result(true, canonical, "Killed " + canonical + ".");
    }

    /** Removes every bot, as the server stops. */
    public static void killAll(MinecraftServer server) {
        // Iterates a copy because forget removes entries from BOTS during the loop.
        for (Tracked t : new ArrayList<>(BOTS.values())) {
            class_3222 p = resolveTrackedBotPlayer(server, t.name);
            forget(t.name);
            if (p != null) server.method_3760().method_14611(p);
        }
    }

    /** Stops tracking a bot that leaves on death; the bot removes itself. */
    public static void releaseTrackedBot(MinecraftServer server, String name) {
        if (name != null) forget(name);
    }

    /** Forgets the bot everywhere: its AI, its orders, its teams and its manual control. */
    static void forget(String name) {
        String k = key(name);
        // Removed from BOTS before the controller shuts down, so the tick loop cannot pick the bot
        // up again. TeamManager and ControlCli get the name as given, not the key.
        Tracked t = BOTS.remove(k);
        if (t != null && t.controller != null) t.controller.shutdown();
        ATTACK.remove(k);
        FOLLOW.remove(k);
        LOOK.remove(k);
        FFA_LOOT.remove(k);
        TeamManager.removeBotFromAllTeams(name);
        ControlCli.forget(name);
    }

    // ── Ticking ──────────────────────────────────────────────────────────────

    /**
     * Each server tick: picks up bots that appeared (tagging them and giving them a controller),
     * forgets bots that left or never came, ticks every bot's AI unless it is under manual
     * control, then runs the team jobs.
     */
    public static void onServerTick(MinecraftServer server) {
        // A copy, since forget can remove entries while the loop runs.
        for (Tracked t : new ArrayList<>(BOTS.values())) {
            class_3222 p = resolveTrackedBotPlayer(server, t.name);
            if (p == null) {
                // Still on its way in; otherwise it left, or its spawn failed.
                if (!t.appeared && BotPlayer.isSpawningPlayer(t.name)) continue;
                forget(t.name);
                continue;
            }
            t.appeared = true;
            // Reapplied every tick, so a new entity after a respawn also gets the tag.
            p.method_5780("tellarix");
            // A new entity (a respawn) gets a fresh controller.
            if (t.controller == null || t.controller.getBot() != p) {
                if (t.controller != null) t.controller.shutdown();
                t.controller = new SwordPvpController(p, server);
            }
            // A dead bot or one under manual control keeps its controller but is not ticked.
            if (!p.method_5805() || ControlCli.isManual(t.name)) continue;
            try {
                t.controller.tick();
            } catch (RuntimeException ex) {
                // Logged once per bot so a failing stage doesn't flood the log.
                if (!t.failed) TellaRix.LOGGER.error("[TellaRix] AI error for bot '{}'", t.name, ex);
                // failed is never reset for this entry, so later errors of the same bot stay
                // silent until it is forgotten and spawned again.
                t.failed = true;
            }
        }
        // Formation orders run after every bot has ticked, once per server tick.
        TeamFormationOrders.onServerTick(server);
        // Rebalancing is heavier and its moves have a cooldown, so once a second is enough.
        if (++tickCounter % 20 == 0) TeamTargetBalancer.tick(server);
    }
}
