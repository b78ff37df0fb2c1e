/*
 * Packs a stored kit's inventory and ender lists into a compact text ID, and unpacks such an ID
 * into a SharedKit. encode reuses KitManager.load and toJson, so the ID carries the same slot
 * lists as a kit file. decode reverses each step in order: prefix, base64, inflate, JSON, items.
 * It turns every failure into an IllegalArgumentException with a message for the player.
 */
package tellarix.kit;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.class_1799;
import net.minecraft.server.MinecraftServer;

/**
 * Turn a kit into a shareable ID — a string safe to paste anywhere — and back. The ID is deflated
 * JSON ({@code {"name": ..., "inventory": [...], "ender": [...]}}, the lists as in the kit files)
 * in unpadded URL-safe base64, under a {@code VBK1:} prefix so junk is rejected early. The icon
 * is not shared.
 */
public final class KitShareCodec {
    public static final String PREFIX = "VBK1:";
    /** Caps the inflated JSON at 1 MiB, so a short ID cannot expand into an unbounded buffer. */
    private static final int MAX_BYTES = 1 << 20;

    /** A decoded ID: the sharer's kit name, the 41 inventory slots and the 27 ender chest slots. */
    public record SharedKit(String preferredName, class_1799[] stacks, class_1799[] ender) {}

    private KitShareCodec() {}

    /** Encode a saved kit as a shareable ID, or {@code null} if it is missing or cannot be encoded. */
    public static String encode(MinecraftServer server, String kitName) {
        class_1799[] stacks = KitManager.load(server, kitName);
        class_1799[] ender = KitManager.loadEnder(server, kitName);
        // Both lists must load, so a kit whose file has no ender list cannot be shared.
        if (stacks == null || ender == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        try {
            JsonObject o = new JsonObject();
            o.addProperty("name", kitName);
            o.add("inventory", KitManager.toJson(server, stacks));
            o.add("ender", KitManager.toJson(server, ender));
            // Closing the stream finishes the deflate; Deflater.end in finally frees native memory.
            try (DeflaterOutputStream def = new DeflaterOutputStream(out, d)) {
                def.write(o.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure while building or deflating the JSON gives null rather than a partial
            // ID.
            return null;
        } finally {
            d.end();
        }
        // The deflated bytes are written as URL-safe base64 without = padding, so after the prefix
        // the ID holds only letters, digits, - and _.
        return PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray());
    }

    /**
     * Decode an ID into a kit. Every item must be one this server can read, or nothing is
     * importable. Throws {@link IllegalArgumentException} with a line that is fit to show a player.
     */
    public static SharedKit decode(MinecraftServer server, String rawId) {
        String id = rawId == null ? "" : rawId.strip();
        // The prefix test ignores case, so vbk1: is accepted too; a null ID becomes empty and
        // fails here.
        if (!id.regionMatches(true, 0, PREFIX, 0, PREFIX.length())) {
            throw new IllegalArgumentException("Not a TellaRix kit ID (they start with " + PREFIX + ").");
        }
        byte[] json;
        try {
            // Whitespace inside the payload is removed first, so an ID broken across lines still
            // decodes. Bad base64 and a broken deflate stream both land in the catch below.
            byte[] packed = Base64.getUrlDecoder().decode(id.substring(PREFIX.length()).replaceAll("\\s+", ""));
            try (InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(packed))) {
                // One byte past the cap tells exactly MAX_BYTES (accepted) from anything larger.
                json = in.readNBytes(MAX_BYTES + 1);
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read the kit ID — it may be cut off or corrupted.");
        }
        if (json.length > MAX_BYTES) throw new IllegalArgumentException("That kit ID is too big.");

        JsonObject o;
        try {
            o = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not read the kit ID — it may be corrupted.");
        }
        // A missing or non-primitive name falls back to imported.
        String name = o.has("name") && o.get("name").isJsonPrimitive() ? o.get("name").getAsString() : "imported";
        try {
            // The inventory list is required: without it getAsJsonArray gives null, fromJson
            // throws, and the catch below reports it.
            class_1799[] stacks = KitManager.fromJson(server, o.getAsJsonArray("inventory"), KitManager.SLOTS);
            // An ID without an ender list gives an empty ender chest.
            JsonArray enderJson = o.has("ender") ? o.getAsJsonArray("ender") : new JsonArray();
            class_1799[] ender = KitManager.fromJson(server, enderJson, KitManager.ENDER_SLOTS);
            return new SharedKit(name, stacks, ender);
        } catch (Exception e) {
            throw new IllegalArgumentException(
                    "The kit ID holds items this server cannot read — it may come from another version. Nothing was imported.");
        }
    }
}
