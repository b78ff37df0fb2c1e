/*
 * Resolves a skin name to a PNG in a per-world folder and turns it, on a background thread, into a
 * texture value/signature pair. A JSON sidecar next to the PNG is reused when its SHA-1 matches
 * the PNG's current bytes; otherwise the PNG is uploaded to MineSkin and a fresh sidecar is
 * written. Every lookup goes through dir, which creates the folder on demand, so listing or
 * resolving works even before the folders exist. The one-argument overloads default to the nick
 * skin folder, while team skins use the second folder.
 */
package tellarix.nick;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

/**
 * Resolves skins from the world's {@code tellarix_skins/} folder. Drop skin PNGs in and refer to
 * them by filename without the extension. The texture is uploaded once to mineskin.org (a public
 * skin host) and the resulting value/signature pair cached next to the PNG, so repeat nicks are
 * instant.
 */
public final class SkinStorage {
    public static final String NICK_DIR = "tellarix_skins";
    public static final String TEAM_DIR = "tellarix_teamskins";
    private static final String MINESKIN_URL = "https://api.mineskin.org/generate/upload";
    /**
     * Shared client with a 10-second connect timeout; the 60-second limit on the whole upload is
     * set per request.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    private SkinStorage() {}

    /** Create both skin folders if they are missing. */
    public static void ensureFolders(MinecraftServer server) {
        dir(server, NICK_DIR);
        dir(server, TEAM_DIR);
    }

    public static Path dir(MinecraftServer server) { return dir(server, NICK_DIR); }

    /**
     * Creating directories that already exist is harmless, and any failure is ignored, so the path
     * is returned either way and later reads simply find nothing.
     */
    public static Path dir(MinecraftServer server, String folder) {
        Path dir = server.method_3831().resolve(folder);
        try {
            Files.createDirectories(dir);
        } catch (Exception ignored) {}
        return dir;
    }

    public static List<String> list(MinecraftServer server) { return list(server, NICK_DIR); }

    /**
     * Returns names without the extension, matching ".png" case-insensitively and sorted for a
     * stable listing; any I/O error gives an empty list.
     */
    public static List<String> list(MinecraftServer server, String folder) {
        try (Stream<Path> s = Files.list(dir(server, folder))) {
            return s.map(p -> p.getFileName().toString())
                    .filter(n -> n.toLowerCase().endsWith(".png"))
                    .map(n -> n.substring(0, n.length() - 4))
                    .sorted()
                    .toList();
        } catch (Exception e) {
            return List.of();
        }
    }

    /**
     * The skin's [value, signature] texture pair, uploading to MineSkin on first use. Runs off
     * the server thread (blocking network); callers apply the result back on it.
     */
    public static CompletableFuture<String[]> getTexture(MinecraftServer server, String name) {
        return getTexture(server, NICK_DIR, name);
    }

    public static CompletableFuture<String[]> getTexture(MinecraftServer server, String folder, String name) {
        Path png = dir(server, folder).resolve(name + ".png");
        // Checked on the caller's thread so a missing file fails at once without starting a
        // background task.
        if (!Files.isRegularFile(png)) {
            return CompletableFuture.failedFuture(new IllegalArgumentException(
                    "No skin '" + name + ".png' in " + folder + "/"));
        }
        // With no executor given, this runs on the common fork-join pool, keeping the blocking
        // file and network work off the server thread.
        return CompletableFuture.supplyAsync(() -> {
            try {
                byte[] bytes = Files.readAllBytes(png);
                String sha1 = sha1(bytes);
                // Keyed by content hash, so replacing the PNG under the same name forces a new
                // upload instead of serving the old texture.
                Path cache = dir(server, folder).resolve(name + ".png.tex.json");
                if (Files.isRegularFile(cache)) {
                    JsonObject j = JsonParser.parseString(Files.readString(cache)).getAsJsonObject();
                    if (sha1.equals(j.get("sha1").getAsString())) {
                        return new String[]{j.get("value").getAsString(), j.get("signature").getAsString()};
                    }
                }
                String[] tex = uploadToMineSkin(name, bytes);
                JsonObject j = new JsonObject();
                j.addProperty("sha1", sha1);
                j.addProperty("value", tex[0]);
                j.addProperty("signature", tex[1]);
                Files.writeString(cache, j.toString());
                return tex;
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException("Skin '" + name + "' failed: " + e.getMessage(), e);
            }
        });
    }

    private static String[] uploadToMineSkin(String name, byte[] png) throws Exception {
        // The boundary gets a hex suffix from the nano clock so it varies between uploads.
        String boundary = "vexbotskin" + Long.toHexString(System.nanoTime());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A single multipart part under field "file", holding the raw PNG bytes between the
        // opening and closing boundary lines.
        body.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name + ".png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));

        HttpRequest req = HttpRequest.newBuilder(URI.create(MINESKIN_URL))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .header("User-Agent", "TellaRix")
                .timeout(Duration.ofSeconds(60))
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray()))
                .build();
        HttpResponse<String> resp = HTTP.send(req, HttpResponse.BodyHandlers.ofString());
        // Integer division keeps only the hundreds digit: 201 gives 2 and passes, while 429 gives
        // 4 and fails.
        if (resp.statusCode() / 100 != 2) {
            throw new RuntimeException("MineSkin upload failed (HTTP " + resp.statusCode()
                    + ") — the server needs internet access; try again in a minute if rate-limited");
        }
        // Expects data.texture.value and data.texture.signature; a missing field throws here and
        // getTexture wraps it.
        JsonObject data = JsonParser.parseString(resp.body()).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("texture");
        String value = data.get("value").getAsString();
        String sig = data.get("signature").getAsString();
        TellaRix.LOGGER.info("[TellaRix] Skin '{}' uploaded to MineSkin and cached", name);
        return new String[]{value, sig};
    }

    /**
     * Lowercase hex, two digits per byte, so the result is always 40 characters; a byte of -1
     * formats as "ff".
     */
    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
