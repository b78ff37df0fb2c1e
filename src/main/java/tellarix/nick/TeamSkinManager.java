package tellarix.nick;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2703;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_3898;
import net.minecraft.class_7828;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.platform.Internals;
import tellarix.team.TeamManager;

/**
 * The bot-team skin manager. While a team has a team skin set, every online
 * bot in that team wears it. Bots that leave a skinned team have the team
 * skin taken off again.
 */
public final class TeamSkinManager {

    /** How often (ticks) the manager re-checks bot team membership. */
    private static final int CHECK_INTERVAL = 40;

    /** Resolved (value, signature) per team skin, keyed case-insensitively. */
    private static final Map<String, String[]> TEXTURES = new ConcurrentHashMap<>();
    /** Skin names with a resolve in flight; prevents stacking requests. */
    private static final Map<String, Boolean> RESOLVING = new ConcurrentHashMap<>();
    /** Failed skins with their next retry time and current backoff (ms). */
    private static final Map<String, long[]> FAILED = new ConcurrentHashMap<>();
    /** Retry delays double from a minute up to this ceiling (30 minutes). */
    private static final long RETRY_MIN_MS = 60_000L;
    private static final long RETRY_MAX_MS = 1_800_000L;
    /** Bots currently dressed by this manager, to know who to undress. */
    private static final Map<UUID, String> DRESSED = new ConcurrentHashMap<>();
    private static int tickCounter = 0;

    private TeamSkinManager() {}

    /**
     * Keys are lower-cased with the root locale, so names differing only in case share one cache,
     * in-flight and backoff entry whatever the default locale is.
     */
    private static String key(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    /** Start resolving a team skin in the background. */
    public static void warm(MinecraftServer server, String skinName) {
        if (skinName == null || skinName.isBlank()) return;
        // An explicit warm clears the backoff, so it requests at once even inside an open failure
        // window.
        FAILED.remove(key(skinName)); // warming resets the backoff
        resolve(server, skinName);
    }

    private static void resolve(MinecraftServer server, String skinName) {
        String k = key(skinName);
        // Only one resolve per key is in flight; a second call returns while the first is pending.
        if (RESOLVING.putIfAbsent(k, Boolean.TRUE) != null) return;
        SkinStorage.getTexture(server, "tellarix_teamskins", skinName).whenComplete((tex, err) -> {
            // The in-flight mark is dropped before success or failure is handled, so a later tick
            // can request the skin again.
            RESOLVING.remove(k);
            if (err != null || tex == null) {
                // errors can arrive wrapped, so reach the real message
                Throwable cause = err == null ? null : (err.getCause() != null ? err.getCause() : err);
                long now = System.currentTimeMillis();
                long[] next = FAILED.compute(k, (kk, prev) -> {
                    // The first failure waits 60 s and each further one doubles the wait, capped
                    // at 30 minutes: 60, 120, 240, 480, 960, then 1800 s.
                    long delay = prev == null ? RETRY_MIN_MS : Math.min(prev[1] * 2, RETRY_MAX_MS);
                    return new long[]{now + delay, delay};
                });
                TellaRix.LOGGER.warn("[TellaRix] Team skin '{}' could not be loaded: {} (retrying in {}s)",
                        skinName, cause == null ? "unknown error" : cause.getMessage(), next[1] / 1000);
                return;
            }
            FAILED.remove(k);
            TEXTURES.put(k, tex);
            TellaRix.LOGGER.info("[TellaRix] Team skin '{}' ready", skinName);
        });
    }

    /** True while a backoff window from a recent failure is still open. */
    private static boolean backingOff(String skinName) {
        long[] f = FAILED.get(key(skinName));
        return f != null && System.currentTimeMillis() < f[0];
    }

    /** How many of the team's online bots currently wear its skin. */
    public static int wearing(MinecraftServer server, TeamManager.BotTeam team) {
        // Reports 0 while the skin is unresolved or the team has none.
        String[] tex = team.teamSkin == null ? null : TEXTURES.get(key(team.teamSkin));
        if (tex == null) return 0;
        int n = 0;
        for (class_3222 bot : botsOf(server, team)) {
            if (tex[0].equals(currentTexture(bot))) n++;
        }
        return n;
    }

    /** Online bots currently in the team. */
    public static int online(MinecraftServer server, TeamManager.BotTeam team) {
        return botsOf(server, team).size();
    }

    /** True when the skin is resolved and ready to apply. */
    public static boolean isReady(String skinName) {
        return skinName != null && TEXTURES.containsKey(key(skinName));
    }

    /** Un-dress every bot of a team by dropping its textures. */
    public static void revert(MinecraftServer server, TeamManager.BotTeam team) {
        for (class_3222 bot : botsOf(server, team)) {
            // The bot is forgotten even if it wears nothing, and any textures property is dropped
            // whatever its source.
            DRESSED.remove(bot.method_5667());
            if (currentTexture(bot) != null) applyTexture(bot, null);
        }
    }

    // ==================== Server Tick ====================

    public static void onServerTick(MinecraftServer server) {
        // Runs on every 40th call, so the first check happens on the 40th tick.
        if (++tickCounter < CHECK_INTERVAL) return;
        tickCounter = 0;

        Set<UUID> uniformed = new HashSet<>();
        for (TeamManager.BotTeam team : TeamManager.allTeams()) {
            String skin = team.teamSkin;
            if (skin == null || skin.isBlank()) continue;
            List<class_3222> bots = botsOf(server, team);
            // Every online bot of a skinned team counts as uniformed even before the skin resolves
            // or while it is nicked, so the sweep below does not undress it meanwhile.
            for (class_3222 bot : bots) uniformed.add(bot.method_5667());

            String[] tex = TEXTURES.get(key(skin));
            if (tex == null) {
                // While unresolved, a resolve is requested at most once per backoff window.
                if (!backingOff(skin)) resolve(server, skin);
                continue; // dress once resolved
            }
            for (class_3222 bot : bots) {
                // a nick takes over this bot's skin until it clears
                if (NickManager.isNicked(bot)) continue;
                // Only the texture value is compared, so a bot already wearing it is not
                // re-dressed or refreshed.
                if (tex[0].equals(currentTexture(bot))) continue;
                applyTexture(bot, tex);
                DRESSED.put(bot.method_5667(), tex[0]);
            }
        }

        // Bots no longer in any skinned team lose the team skin.
        Iterator<Map.Entry<UUID, String>> it = DRESSED.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, String> e = it.next();
            // Bots still in a skinned team keep their entry.
            if (uniformed.contains(e.getKey())) continue;
            it.remove();
            // An offline bot only loses its bookkeeping entry.
            class_3222 bot = server.method_3760().method_14602(e.getKey());
            // The skin is taken off only if the bot still wears the exact value this manager put
            // on, so a texture set since then is left alone.
            if (bot != null && e.getValue().equals(currentTexture(bot))) {
                applyTexture(bot, null);
            }
        }
    }

    // ==================== Internals ====================

    private static String currentTexture(class_3222 p) {
        // Only the first textures property counts; null when there is none.
        for (Property prop : p.method_7334().properties().get("textures")) {
            return prop.value();
        }
        return null;
    }

    /** Swap a bot's textures to the given (value, signature), or drop them (null). */
    private static void applyTexture(class_3222 p, String[] tex) {
        GameProfile cur = p.method_7334();
        // Every property except textures is carried over, in its original order.
        Multimap<String, Property> props = LinkedHashMultimap.create();
        cur.properties().forEach((k, v) -> {
            if (!"textures".equals(k)) props.put(k, v);
        });
        if (tex != null) {
            // without a signature the property goes out unsigned
            Property prop = (tex[1] == null || tex[1].isEmpty())
                    ? new Property("textures", tex[0])
                    : new Property("textures", tex[0], tex[1]);
            props.put("textures", prop);
        }
        // The new profile keeps the bot's id and name; only the properties change.
        Internals.get().setGameProfile(p, new GameProfile(cur.id(), cur.name(), new PropertyMap(props)));
        refresh(p);
    }

    /** Re-add a bot to the tab list so the client re-reads its textures. */
    private static void refresh(class_3222 p) {
        class_3218 level = p.method_51469();
        class_3324 playerList = level.method_8503().method_3760();
        // Removal goes out before the re-add so the client drops its entry and reads the new
        // textures.
        playerList.method_14581(new class_7828(List.of(p.method_5667())));
        playerList.method_14581(class_2703.method_43886(List.of(p)));
        // Cycle visibility so viewers re-spawn the body with the new textures.
        class_3898.class_3208 tracked = Internals.get().trackedEntity(level.method_14178().field_17254, p.method_5628());
        if (tracked == null) return;
        for (class_3222 viewer : playerList.method_14571()) {
            if (viewer == p) continue;
            // Each viewer except the bot itself gets a hide then a show, in that order.
            tracked.method_18733(viewer);
            tracked.method_18736(viewer);
        }
    }

    private static List<class_3222> botsOf(MinecraftServer server, TeamManager.BotTeam team) {
        List<class_3222> out = new ArrayList<>();
        for (String name : team.getBotNames()) {
            // Lookup is by name first, then through the bot manager; bots found neither way are
            // left out, so all counts cover online bots only.
            class_3222 p = server.method_3760().method_14566(name);
            if (p == null) p = BotManager.resolveTrackedBotPlayer(server, name);
            if (p != null) out.add(p);
        }
        return out;
    }
}
