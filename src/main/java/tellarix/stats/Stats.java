/*
 * Keeps every counter in one sorted in-memory map, with each method that touches it holding the
 * class lock. Increments are dropped while the stats setting is off. tick() loads the server's
 * file once per server instance, and stopping() writes the map back and resets it so the next
 * start begins from the file. Counts made before the first tick are kept and added to the file's.
 */
package tellarix.stats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.TellaRix;

/**
 * Counts what bots and players' /tellarix commands do while the server-wide {@code stats} setting
 * is on. The counts live in {@code tellarix_stats.json} in the server's folder: read on the first
 * tick, written when the server stops, so they add up across restarts.
 */
public final class Stats {
    private Stats() {}

    /**
     * Resolved against the server's folder by file().
     */
    private static final String FILE = "tellarix_stats.json";

    /** Key -> count, sorted so the file reads in a stable order. */
    private static final Map<String, Long> COUNTS = new TreeMap<>();
    /** The server whose file has been read into COUNTS; null until the first tick. */
    private static MinecraftServer loadedFor;

    public static boolean enabled() {
        return BotSettings.stats;
    }

    /** Safe to call with stats off: nothing is counted then. */
    public static void inc(String key) {
        add(key, 1);
    }

    public static synchronized void add(String key, int amount) {
        // Zero or negative amounts are ignored, so a count never goes down; merge starts a missing
        // key at the amount, so add("x", 2) then add("x", 3) leaves 5.
        if (enabled() && amount > 0) COUNTS.merge(key, (long) amount, Long::sum);
    }

    /** One /tellarix subcommand run by a player or the console. */
    public static void command(String subcommand) {
        inc("command_" + subcommand);
    }

    /** A kill by a bot: of a player, of a bot (itself a player), or, with both false, of a mob. */
    public static void kill(boolean player, boolean bot) {
        // bot is tested first, so kill(true, true) counts under kills_bots, and kill(false, false)
        // under kills_mobs.
        inc(bot ? "kills_bots" : player ? "kills_players" : "kills_mobs");
    }

    public static synchronized void tick(MinecraftServer server) {
        // Compares by identity: the same server returns at once, so the file is read only once per
        // server instance.
        if (loadedFor == server) return;
        loadedFor = server;
        load(file(server));
    }

    /** Writes the counts and forgets them, so a later start reads them back from the file. */
    public static synchronized void stopping(MinecraftServer server) {
        // Loads first if no tick has run yet, so the save below never replaces the file's totals
        // with only this session's counts.
        tick(server);
        save(file(server));
        // Clearing and unsetting loadedFor together means the next server's tick reads the file
        // into an empty map; otherwise the saved counts would be added on top of themselves.
        COUNTS.clear();
        loadedFor = null;
    }

    private static Path file(MinecraftServer server) {
        return server.method_3831().resolve(FILE);
    }

    /** Adds the file's counts to those made before it was read. */
    static synchronized void load(Path file) {
        // No file yet means counting starts from whatever is already in memory.
        if (!Files.exists(file)) return;
        try {
            JsonObject json = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            // An empty file parses to null rather than to an empty object.
            if (json == null) return;
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                // A value that is not a number throws here; the catch below then logs it, and
                // entries merged before it stay merged.
                COUNTS.merge(e.getKey(), e.getValue().getAsLong(), Long::sum);
            }
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't read {}: {}", FILE, e.toString());
        }
    }

    static synchronized void save(Path file) {
        JsonObject json = new JsonObject();
        // Each entry becomes a number property, in the map's sorted key order.
        COUNTS.forEach(json::addProperty);
        try {
            // Replaces the whole file with the current map.
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't save {}: {}", FILE, e.toString());
        }
    }

    /**
     * Missing keys read as 0.
     */
    static synchronized long count(String key) {
        return COUNTS.getOrDefault(key, 0L);
    }

    static synchronized void clear() {
        COUNTS.clear();
    }
}
