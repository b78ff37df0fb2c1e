package tellarix.i18n;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.TellaRix;

/**
 * Picks which language to talk to each player in.
 *
 * What this class decides is which language a given player's messages get
 * written in, so {@link VexText} knows what to translate to.
 */
public final class VexLang {

	public static final String ENGLISH = "en";

	/** The supported languages, code to name. */
	public static final Map<String, String> LANGUAGES;

	static {
		// Insertion order is kept, so codes() lists English first and the rest in this order.
		Map<String, String> map = new LinkedHashMap<>();
		map.put("en", "English");
		map.put("es", "Español");
		map.put("pt", "Português (Brasil)");
		map.put("fr", "Français");
		map.put("de", "Deutsch");
		map.put("ru", "Русский");
		map.put("zh", "简体中文");
		map.put("hi", "हिन्दी");
		LANGUAGES = Collections.unmodifiableMap(map);
	}

	/** The language the current command is running for, per thread. */
	private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

	/** Explicit picks, by player. */
	private static final Map<UUID, String> PICKS = new ConcurrentHashMap<>();

	private static final String FILE = "tellarix_languages.json";

	private VexLang() {
	}

	/** The language the message being built right now is written in. */
	public static String current() {
		String lang = CURRENT.get();
		return lang == null ? ENGLISH : lang;
	}

	/**
	 * The language this player has to be talked to in.
	 *
	 * An explicit pick wins, then the player's own game language, then
	 * English (also when there is no player).
	 */
	public static String of(class_3222 player) {
		if (player == null) {
			return ENGLISH;
		}
		// An explicit pick is checked before the client's language, so it overrides the game
		// setting.
		String pick = PICKS.get(player.method_5667());
		if (pick != null) {
			return pick;
		}
		return fromClient(clientLanguage(player));
	}

	/** {@link #of(class_3222)} for whatever a command source turned out to be. */
	public static String of(Object to) {
		if (to instanceof class_3222 player) {
			return of(player);
		}
		if (to instanceof class_2168 source && source.method_9228() instanceof class_3222 player) {
			return of(player);
		}
		return ENGLISH;
	}

	/**
	 * Narrows a Minecraft language code to one we have, ignoring the country:
	 * "pt_br" lands on "pt", "es_es" on "es". Anything we do not have is
	 * English.
	 */
	public static String fromClient(String mc) {
		if (mc == null || mc.isEmpty()) {
			return ENGLISH;
		}
		// Lower-casing first makes "PT_BR" land on "pt" too. A code without an underscore, such as
		// "de", is taken whole.
		String lowered = mc.toLowerCase(Locale.ROOT);
		int sep = lowered.indexOf('_');
		String base = sep >= 0 ? lowered.substring(0, sep) : lowered;
		return LANGUAGES.containsKey(base) ? base : ENGLISH;
	}

	private static String clientLanguage(class_3222 player) {
		try {
			// Any failure reading the client's setting becomes null, which fromClient turns into
			// English.
			return player.method_53823().comp_1951();
		} catch (Throwable t) {
			// Without the client's options the player gets English.
			return null;
		}
	}

	/** Runs `body` with the language for `to` in effect, whatever happens. */
	public static <T> T call(Object to, Supplier<T> body) {
		// The outer language is put back afterwards, so nested calls restore it. When there was
		// none, the slot is removed rather than left holding a language on the thread.
		String prev = CURRENT.get();
		CURRENT.set(of(to));
		try {
			return body.get();
		} finally {
			if (prev == null) {
				CURRENT.remove();
			} else {
				CURRENT.set(prev);
			}
		}
	}

	public static void run(Object to, Runnable body) {
		call(to, () -> {
			body.run();
			return null;
		});
	}

	/**
	 * Hooks `Command.run` for every node under `root`, so the language travels
	 * with the source while a command runs (or throws halfway), without every
	 * single literal() call having to pass the player along.
	 *
	 * One ThreadLocal read and write per command, not per build.
	 */
	public static void wrapCommands(CommandNode<class_2168> root) {
		try {
			// Brigadier has no setter for a node's command, so the private field is written by
			// reflection. If that fails, commands run with no language set and every message falls
			// back to English.
			Field f = CommandNode.class.getDeclaredField("command");
			f.setAccessible(true);
			// An identity set wraps each node once, even when it is reachable along several paths,
			// and keeps the walk from looping.
			wrap(root, f, Collections.newSetFromMap(new IdentityHashMap<>()));
		} catch (Throwable t) {
			TellaRix.LOGGER.warn("[TellaRix] Couldn't hook commands for translations, they stay in English: {}",
					t.toString());
		}
	}

	private static void wrap(CommandNode<class_2168> node, Field f, Set<Object> seen) throws IllegalAccessException {
		if (!seen.add(node)) {
			return;
		}
		Command<class_2168> cmd = node.getCommand();
		// Skipping nodes that are already Localized keeps a second wrapCommands call from stacking
		// wrappers.
		if (cmd != null && !(cmd instanceof Localized)) {
			f.set(node, new Localized(cmd));
		}
		for (CommandNode<class_2168> child : node.getChildren()) {
			wrap(child, f, seen);
		}
	}

	private record Localized(Command<class_2168> inner) implements Command<class_2168> {
		@Override
		public int run(CommandContext<class_2168> ctx) throws CommandSyntaxException {
			String prev = CURRENT.get();
			// The language is worked out from the source each time the command runs, so a pick
			// made after registration still applies.
			CURRENT.set(VexLang.of(ctx.getSource()));
			try {
				return inner.run(ctx);
			} finally {
				// This is the same restore as in call, so an exception from the inner command
				// still leaves the thread's previous language in place.
				if (prev == null) {
					CURRENT.remove();
				} else {
					CURRENT.set(prev);
				}
			}
		}
	}

	/** Records a player's pick. null or "auto" goes back to theirs. */
	public static void setPick(MinecraftServer server, class_3222 player, String code) {
		if (code == null || code.equalsIgnoreCase("auto")) {
			PICKS.remove(player.method_5667());
		} else {
			// The pick is stored lower-cased. "auto" in any case clears the pick instead.
			PICKS.put(player.method_5667(), code.toLowerCase(Locale.ROOT));
		}
		// The whole map is rewritten on every change.
		save(server);
	}

	/** The player's explicit pick, or null if they left it on their client's. */
	public static String pick(class_3222 player) {
		return player == null ? null : PICKS.get(player.method_5667());
	}

	public static List<String> codes() {
		return List.copyOf(LANGUAGES.keySet());
	}

	// --- Persistence --------------------------------------------------------

	private static Path file(MinecraftServer server) {
		return server.method_3831().resolve(FILE);
	}

	public static void load(MinecraftServer server) {
		// The map is cleared first, so a missing or unreadable file leaves none of the earlier
		// picks behind.
		PICKS.clear();
		try {
			Path path = file(server);
			if (!Files.exists(path)) {
				return;
			}
			try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				JsonObject json = new Gson().fromJson(reader, JsonObject.class);
				if (json == null) {
					return;
				}
				for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
					// A bad entry, such as a malformed UUID or a non-string value, is skipped on
					// its own. Codes not in LANGUAGES are dropped as well.
					try {
						String code = entry.getValue().getAsString();
						if (LANGUAGES.containsKey(code)) {
							PICKS.put(UUID.fromString(entry.getKey()), code);
						}
					} catch (Exception ignored) {
					}
				}
			}
		} catch (Exception e) {
			TellaRix.LOGGER.warn("[TellaRix] Couldn't read {}: {}", FILE, e.toString());
		}
	}

	private static void save(MinecraftServer server) {
		try {
			JsonObject json = new JsonObject();
			// The file maps each player's UUID, as a string, to a language code.
			PICKS.forEach((k, v) -> json.addProperty(k.toString(), v));
			Files.writeString(file(server), new Gson().toJson(json), StandardCharsets.UTF_8);
		} catch (Exception e) {
			TellaRix.LOGGER.warn("[TellaRix] Couldn't save {}: {}", FILE, e.toString());
		}
	}
}
