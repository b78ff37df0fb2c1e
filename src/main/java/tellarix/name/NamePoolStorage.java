/*
 * Reads name pools for bots from JSON files in a folder resolved from the server's directory. dir
 * resolves the folder and tries to create it on every call. load checks the pool name and turns it
 * into a file path, and read parses that file into an unmodifiable list of names. Every failure
 * comes back as a result with ok set to false rather than as an exception.
 */
package tellarix.name;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

/**
 * The world's {@code tellarix_namepools/} folder: one {@code <pool>.json} file per name pool,
 * {@code {"names": ["Steve", ...]}}, that bots can be named from (a team's {@code namePool}).
 */
public final class NamePoolStorage {
    public static final String DIR = "tellarix_namepools";

    /** A pool read from its file; {@code ok} is false when it is missing or unreadable. */
    public record LoadResult(boolean ok, List<String> names) {}

    private NamePoolStorage() {}

    public static void ensureFolder(MinecraftServer server) {
        // The folder is created as a side effect of dir.
        dir(server);
    }

    /** The pool folder, created if missing. */
    public static Path dir(MinecraftServer server) {
        Path dir = server.method_3831().resolve(DIR);
        try {
            Files.createDirectories(dir);
        } catch (Exception e) {
            TellaRix.LOGGER.warn("[TellaRix] Couldn't create {}: {}", DIR, e.toString());
        }
        return dir;
    }

    /** Loads {@code <pool>.json}; pool names are the file names NamePoolShare makes. */
    public static LoadResult load(MinecraftServer server, String pool) {
        // Only letters, digits, underscore and hyphen are allowed, with at least one character. No
        // separator or dot can get in, so the file always sits directly in the pool folder, and an
        // empty name is refused.
        if (!pool.matches("[A-Za-z0-9_-]+")) return new LoadResult(false, List.of());
        return read(dir(server).resolve(pool + ".json"));
    }

    /** The names in the file, stripped, blanks left out. */
    static LoadResult read(Path file) {
        // Any failure, such as a missing file, bad JSON, no names array or a non-string entry,
        // lands in the catch and gives an empty result with ok false.
        try {
            List<String> names = new ArrayList<>();
            for (JsonElement el : JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("names")) {
                String n = el.getAsString().strip();
                if (!n.isEmpty()) names.add(n);
            }
            // The list returned on success cannot be modified.
            return new LoadResult(true, List.copyOf(names));
        } catch (Exception e) {
            return new LoadResult(false, List.of());
        }
    }
}
