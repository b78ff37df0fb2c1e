// Stand-in for the two web services the mod calls: MineSkin's upload (api.mineskin.org
// /generate/upload, used by nick/SkinStorage) and Mojang's session server profile lookup
// (sessionserver.mojang.com /session/minecraft/profile/<id>, used by BotPlayer.forceLoadSkin).
// One local HTTPS server answers both; the start points the two host names at this machine
// (-Djdk.net.hosts.file=<file written here>) and trusts the self-signed key made here.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class WebServices {
	private static final String[] HOSTS = {"api.mineskin.org", "sessionserver.mojang.com"};
	private static final char[] PASSWORD = "changeit".toCharArray();

	/** Accounts the session server knows: the players who joined, by id. */
	private static final Map<UUID, String> ACCOUNTS = new ConcurrentHashMap<>();
	private static Path dir;
	private static PrivateKey key;

	private WebServices() {
	}

	/** An account for a player (the launcher's players get one when they join). */
	static void account(UUID id, String name) {
		ACCOUNTS.put(id, name);
	}

	static void start(Path folder) throws Exception {
		dir = folder;
		Files.createDirectories(dir.resolve("skins"));
		Path keystore = dir.resolve("keystore.p12");
		if (!Files.exists(keystore)) {
			Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "services", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0],
					"-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-storetype", "PKCS12", "-keystore", keystore.toString(),
					"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool could not make " + keystore);
		}
		// The key's own certificate is the only one trusted, so the stand-ins are what answers.
		System.setProperty("javax.net.ssl.trustStore", keystore.toString());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		String hostsFile = System.getProperty("jdk.net.hosts.file");
		if (hostsFile == null) {
			System.out.println("[services] -Djdk.net.hosts.file is not set: " + String.join(" and ", HOSTS) + " are not pointed here");
			return;
		}
		Files.writeString(Path.of(hostsFile), "127.0.0.1 localhost " + String.join(" ", HOSTS) + "\n");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			ks.load(in, PASSWORD);
		}
		key = (PrivateKey) ks.getKey("services", PASSWORD);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server;
		try {
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		} catch (IOException e) {
			System.out.println("[services] Could not listen on port 443 (" + e.getMessage() + "): skin uploads and profile lookups will fail");
			return;
		}
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/generate/upload", WebServices::upload);
		server.createContext("/textures/", WebServices::texture);
		server.createContext("/session/minecraft/profile/", WebServices::profile);
		server.setExecutor(null);
		Thread t = new Thread(server::start, "Web services");
		t.setDaemon(true);
		t.start();
		System.out.println("[services] " + String.join(" and ", HOSTS) + " answer from 127.0.0.1:443");
	}

	/** MineSkin: takes a PNG skin (multipart part "file"), keeps it, answers its signed texture. */
	private static void upload(HttpExchange ex) throws IOException {
		try (ex) {
			if (!ex.getRequestMethod().equals("POST")) {
				reply(ex, 405, error("POST only"));
				return;
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			int b = type == null ? -1 : type.indexOf("boundary=");
			Part file = b < 0 ? null : part(body, type.substring(b + 9), "file");
			var image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file.bytes));
			if (image == null || image.getWidth() != 64 || (image.getHeight() != 64 && image.getHeight() != 32)) {
				reply(ex, 400, error("Invalid image: a 64x64 or 64x32 PNG skin is needed"));
				return;
			}
			String sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(file.bytes));
			Files.write(dir.resolve("skins").resolve(sha1 + ".png"), file.bytes);
			String name = file.filename.replaceFirst("\\.png$", "");
			JsonObject textures = new JsonObject(), skin = new JsonObject(), payload = new JsonObject();
			// Real skins point at textures.minecraft.net, but this URL points back at this server,
			// where texture() serves the stored PNG by its SHA-1 hash.
			skin.addProperty("url", "https://" + HOSTS[0] + "/textures/" + sha1);
			textures.add("SKIN", skin);
			payload.addProperty("timestamp", System.currentTimeMillis());
			payload.addProperty("profileName", name);
			payload.add("textures", textures);
			String value = Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
			// This signature comes from the local key, not Mojang's, so it only checks out against
			// the self-signed certificate and not against Mojang's session public key.
			String signature = sign(value);
			Files.writeString(dir.resolve("skins").resolve(name.toLowerCase() + ".json"), value + "\n" + signature);
			JsonObject texture = new JsonObject(), data = new JsonObject(), out = new JsonObject();
			texture.addProperty("value", value);
			texture.addProperty("signature", signature);
			texture.addProperty("url", skin.get("url").getAsString());
			data.addProperty("uuid", UUID.nameUUIDFromBytes(file.bytes).toString());
			data.add("texture", texture);
			out.add("data", data);
			reply(ex, 200, out);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The skin PNGs uploaded before, by their hash. */
	private static void texture(HttpExchange ex) throws IOException {
		try (ex) {
			String sha1 = ex.getRequestURI().getPath().substring("/textures/".length());
			Path png = dir.resolve("skins").resolve(sha1 + ".png");
			if (!sha1.matches("[0-9a-f]{40}") || !Files.isRegularFile(png)) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] bytes = Files.readAllBytes(png);
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
		}
	}

	/**
	 * The session server: an account's id, name and textures (the skin last uploaded under the
	 * account's name, if any; signed unless unsigned=true). An unknown id is 204 No Content.
	 */
	private static void profile(HttpExchange ex) throws IOException {
		try (ex) {
			String raw = ex.getRequestURI().getPath().substring("/session/minecraft/profile/".length());
			UUID id;
			try {
				id = UUID.fromString(raw.replaceFirst("(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})", "$1-$2-$3-$4-$5"));
			} catch (IllegalArgumentException e) {
				reply(ex, 400, error("Not a valid UUID: " + raw));
				return;
			}
			// Only ids passed to account() while the program runs are known here, because ACCOUNTS
			// lives in memory alone, whereas the real session server knows every account.
			String name = ACCOUNTS.get(id);
			if (name == null) {
				ex.sendResponseHeaders(204, -1);
				return;
			}
			JsonObject out = new JsonObject();
			out.addProperty("id", raw);
			out.addProperty("name", name);
			JsonArray properties = new JsonArray();
			Path stored = dir.resolve("skins").resolve(name.toLowerCase() + ".json");
			if (Files.isRegularFile(stored)) {
				String[] tex = Files.readString(stored).split("\n");
				JsonObject p = new JsonObject();
				p.addProperty("name", "textures");
				p.addProperty("value", tex[0]);
				// The real session server leaves out the signature unless unsigned=false is asked
				// for, but here it is sent unless unsigned=true.
				if (!"true".equals(query(ex, "unsigned"))) p.addProperty("signature", tex[1]);
				properties.add(p);
			}
			out.add("properties", properties);
			reply(ex, 200, out);
		}
	}

	private static String query(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getQuery();
		if (q != null) for (String kv : q.split("&")) if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
		return null;
	}

	private static String sign(String value) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(key);
		s.update(value.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(s.sign());
	}

	private record Part(String filename, byte[] bytes) {
	}

	/** The multipart part with the given form name. */
	private static Part part(byte[] body, String boundary, String name) {
		String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		String delimiter = "--" + boundary;
		for (int at = text.indexOf(delimiter); at >= 0; ) {
			int headersEnd = text.indexOf("\r\n\r\n", at);
			int next = text.indexOf("\r\n" + delimiter, headersEnd);
			if (headersEnd < 0 || next < 0) return null;
			String headers = text.substring(at, headersEnd);
			if (headers.contains("name=\"" + name + "\"")) {
				int f = headers.indexOf("filename=\"");
				String filename = f < 0 ? name : headers.substring(f + 10, headers.indexOf('"', f + 10));
				return new Part(filename, text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
			}
			at = next + 2;
		}
		return null;
	}

	private static JsonObject error(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("error", message);
		return o;
	}

	private static void reply(HttpExchange ex, int status, JsonObject json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
