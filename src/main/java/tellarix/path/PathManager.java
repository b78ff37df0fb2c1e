/*
 * Keeps named point lists, and which bot walks which, in two maps keyed by lowercase names, and
 * writes both to one JSON file. An assignment holds the path's key rather than the path, so pathOf
 * resolves the current path on every call and a replaced path takes effect at once. load empties
 * both maps and rebuilds them with paths first, so that assign can find them. save writes the maps
 * back in the same shape.
 */
package tellarix.path;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_243;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

/**
 * Named paths bots can be set to walk ({@link PathWalker}), and which bot walks which. Both are
 * kept in {@code tellarix_paths.json} in the server's folder, loaded on start and saved on stop.
 */
public final class PathManager {
    private PathManager() {}

    private static final String FILE = "tellarix_paths.json";

    /** A path: its points in walking order, all in one dimension (e.g. "minecraft:overworld"). */
    public record NamedPath(String name, String dimension, List<class_243> points) {}

    /** Lowercase path name -> path. */
    private static final Map<String, NamedPath> PATHS = new ConcurrentHashMap<>();
    /** Lowercase bot name -> lowercase path name. */
    private static final Map<String, String> ASSIGNED = new ConcurrentHashMap<>();

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    /** Creates the path, or replaces the one of that name; bots set on it walk the new points. */
    public static void create(String name, String dimension, List<class_243> points) {
        if (points.isEmpty()) throw new IllegalArgumentException("A path needs at least one point.");
        // A new record is made every time, so PathWalker, which compares paths by identity,
        // restarts its bots at the nearest point of the replacement. Names that differ only in
        // case replace each other.
        PATHS.put(key(name), new NamedPath(name, dimension, List.copyOf(points)));
    }

    /** Sets the bot on the path; false when there is no path of that name. */
    public static boolean assign(String botName, String pathName) {
        if (!PATHS.containsKey(key(pathName))) return false;
        // Only keys are stored, so later lookups ignore the case the names were given in.
        ASSIGNED.put(key(botName), key(pathName));
        return true;
    }

    /** Takes the bot off its path; false when it had none. */
    public static boolean clear(String botName) {
        return ASSIGNED.remove(key(botName)) != null;
    }

    /** The path the bot walks, or null. */
    static NamedPath pathOf(String botName) {
        String path = ASSIGNED.get(key(botName));
        // This is also null when the assigned key has no path in PATHS.
        return path == null ? null : PATHS.get(path);
    }

    private static Path file(MinecraftServer server) {
        return server.method_3831().resolve(FILE);
    }

    public static void load(MinecraftServer server) {
        // Clearing first means a missing file leaves no paths at all. After a read error partway
        // through, whatever was read before it stays loaded.
        PATHS.clear();
        ASSIGNED.clear();
        Path file = file(server);
        if (!Files.exists(file)) return;
        try {
            JsonObject json = new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonObject.class);
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("paths").entrySet()) {
                JsonObject p = e.getValue().getAsJsonObject();
                List<class_243> points = new ArrayList<>();
                for (JsonElement pt : p.getAsJsonArray("points")) {
                    JsonArray xyz = pt.getAsJsonArray();
                    // Each point is stored as an [x, y, z] array.
                    points.add(new class_243(xyz.get(0).getAsDouble(), xyz.get(1).getAsDouble(), xyz.get(2).getAsDouble()));
                }
                // A path saved without points is skipped rather than passed to create, which would
                // throw.
                if (!points.isEmpty()) create(e.getKey(), p.get("dimension").getAsString(), points);
            }
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("bots").entrySet()) {
                // A bot that names a path which was not loaded is dropped by assign.
                assign(e.getKey(), e.getValue().getAsString());
            }
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't read {}: {}", FILE, e.toString());
        }
    }

    public static void save(MinecraftServer server) {
        JsonObject paths = new JsonObject();
        for (NamedPath p : PATHS.values()) {
            JsonArray points = new JsonArray();
            for (class_243 v : p.points()) {
                JsonArray xyz = new JsonArray();
                xyz.add(v.field_1352);
                xyz.add(v.field_1351);
                xyz.add(v.field_1350);
                points.add(xyz);
            }
            JsonObject o = new JsonObject();
            o.addProperty("dimension", p.dimension());
            o.add("points", points);
            // Each path is written under its display name, and load lowercases it again to make
            // the key.
            paths.add(p.name(), o);
        }
        JsonObject bots = new JsonObject();
        // Bot names and path names are written in lowercase, the form they are stored in.
        ASSIGNED.forEach(bots::addProperty);
        JsonObject json = new JsonObject();
        json.add("paths", paths);
        json.add("bots", bots);
        try {
            // The whole file is overwritten, and a failed write is only logged.
            Files.writeString(file(server), new GsonBuilder().setPrettyPrinting().create().toJson(json), StandardCharsets.UTF_8);
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't save {}: {}", FILE, e.toString());
        }
    }
}
