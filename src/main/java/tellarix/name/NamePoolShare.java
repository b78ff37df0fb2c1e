package tellarix.name;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;

/**
 * Turn a name pool into a shareable ID — a string safe to paste anywhere — and turn that ID back
 * into a saved pool. The ID is deflated JSON in unpadded URL-safe base64, under a {@code VBN1:}
 * prefix so junk is rejected early.
 */
public final class NamePoolShare {
    public static final String PREFIX = "VBN1:";
    private static final int MAX_NAMES = 20_000;
    /**
     * Caps the inflated JSON at 1 MiB (1 << 20 = 1,048,576 bytes), so a short ID cannot expand
     * into an unbounded buffer.
     */
    private static final int MAX_BYTES = 1 << 20;

    /** A decoded ID: a server-safe pool name and the names inside. */
    public record Shared(String name, List<String> names) {}

    private NamePoolShare() {}

    /** Encode a pool as a shareable ID, or {@code null} if compression fails. */
    public static String encode(String pool, List<String> names) {
        JsonObject o = new JsonObject();
        o.addProperty("name", pool);
        JsonArray arr = new JsonArray();
        for (String n : names) arr.add(n);
        o.add("names", arr);
        byte[] raw = o.toString().getBytes(StandardCharsets.UTF_8);
        // Only a starting capacity; the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length / 2 + 16);
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        try (DeflaterOutputStream def = new DeflaterOutputStream(out, d)) {
            def.write(raw);
        } catch (Exception e) {
            return null;
        } finally {
            // Deflater.end frees native memory. It sits in finally because closing a
            // DeflaterOutputStream does not end a Deflater passed in by the caller.
            d.end();
        }
        // Runs only after the try block has closed the stream, which finishes the deflate.
        // Encoding before that would give a truncated ID.
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    /**
     * Decode an ID into a pool. Every name must be a valid bot name, or nothing is importable.
     * Throws {@link IllegalArgumentException} with a line that is fit to show a player.
     */
    public static Shared decode(String rawId) {
        String id = rawId == null ? "" : rawId.strip();
        // The prefix is matched case-insensitively, so "vbn1:" is accepted too.
        if (!id.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            throw new IllegalArgumentException("Not a TellaRix name pool ID (they start with " + PREFIX + ").");
        }
        byte[] json;
        try {
            byte[] packed = Base64.getUrlDecoder().decode(
                    id.substring(PREFIX.length()).replaceAll("\\s+", ""));
            try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(packed))) {
                // Reading one byte past the cap is what tells exactly MAX_BYTES (accepted) apart
                // from anything larger (rejected below).
                json = in.readNBytes(MAX_BYTES + 1);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read the name pool ID — it may be cut off or corrupted.");
        }
        if (json.length > MAX_BYTES) throw new IllegalArgumentException("That name pool ID is too big.");

        List<String> names = new ArrayList<>();
        String name;
        try {
            JsonObject o = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            // A missing name becomes "imported". A name that is not a string throws and is
            // reported as corrupted.
            name = o.has("name") ? o.get("name").getAsString() : "imported";
            // A missing "names" array yields null here and fails in the loop, which the catch
            // reports as corrupted. Each name is stripped.
            for (JsonElement el : o.getAsJsonArray("names")) names.add(el.getAsString().strip());
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read the name pool ID — it may be corrupted.");
        }
        // Blank names are dropped before counting, so an ID holding only blanks reports that it
        // has no names.
        names.removeIf(String::isEmpty);
        if (names.isEmpty()) throw new IllegalArgumentException("That name pool ID has no names in it.");
        if (names.size() > MAX_NAMES) throw new IllegalArgumentException("That name pool has more than " + MAX_NAMES + " names.");
        // All or nothing: one invalid name rejects the whole pool before anything is returned or
        // saved.
        for (String n : names) {
            String bad = BotManager.invalidBotNameReason(n);
            if (bad != null) {
                throw new IllegalArgumentException("The pool has an invalid name — " + bad + " Nothing was imported.");
            }
        }
        // The returned list is unmodifiable.
        return new Shared(cleanPoolName(name), List.copyOf(names));
    }

    /** A server-safe pool name from whatever the sharer typed. */
    static String cleanPoolName(String s) {
        // For example, "My Dad!" becomes "My_Dad_", which is then cut to 32 characters. An empty
        // or all-underscore result falls back to "imported".
        String c = s.replaceAll("[^A-Za-z0-9_-]", "_");
        if (c.length() > 32) c = c.substring(0, 32);
        return c.isEmpty() || c.chars().allMatch(ch -> ch == '_') ? "imported" : c;
    }

    /**
     * Write a decoded pool to {@code <name>.json} in the pool folder, changing the name instead of
     * clobbering a different pool that happens to share it. Returns the name it was saved under
     * ({@code mydad_2} when {@code mydad} was taken by other names).
     */
    public static String save(MinecraftServer server, Shared s) throws IOException {
        Path dir = NamePoolStorage.dir(server);
        String base = s.name();
        String name = base;
        // Tries base, then base_2 through base_999. If base_999 is also taken by other names, the
        // i > 999 check throws.
        for (int i = 2; ; i++) {
            Path f = dir.resolve(name + ".json");
            if (!Files.exists(f)) break;
            // A pool already holding exactly these names is reused as it is.
            NamePoolStorage.LoadResult existing = NamePoolStorage.load(server, name);
            // An existing file that fails to load counts as different, so it is skipped rather
            // than overwritten.
            if (existing.ok() && existing.names().equals(s.names())) return name;
            if (i > 999) throw new IOException("too many pools named " + base);
            name = base + "_" + i;
        }
        // Only "names" is written, one per line; the pool's name lives in the file name.
        // JsonPrimitive quotes and escapes each name.
        StringBuilder sb = new StringBuilder("{\n  \"names\": [\n");
        for (int j = 0; j < s.names().size(); j++) {
            sb.append("    ").append(new JsonPrimitive(s.names().get(j)));
            if (j < s.names().size() - 1) sb.append(',');
            sb.append('\n');
        }
        sb.append("  ]\n}\n");
        Files.writeString(dir.resolve(name + ".json"), sb.toString());
        return name;
    }
}
