package tellarix.i18n;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

import tellarix.TellaRix;

/**
 * Builds TellaRix's messages.
 *
 * The translated text is put literally into the message, and the player's
 * client just renders it.
 *
 * Catalogs have two levels:
 *   - `exact`: a map from the English string to the translation, for the
 *     whole message and for its pieces alike. Multi-word pieces are also
 *     substituted as fragments inside longer messages.
 *   - `template`: a template matches the complete message, modulo a regex
 *     that captures the slots; the slots are in turn translated by `exact`.
 *
 * A message that nothing matches stays in English.
 */
public final class VexText {

	private static final Map<String, Catalog> CATALOGS = new ConcurrentHashMap<>();
	/**
	 * Marks a language with no usable file; tr hands the input back unchanged for it.
	 */
	private static final Catalog NONE = new Catalog();

	private VexText() {
	}

	// --- Construction: on the current player's language ---------------------

	/** Like class_2561.method_43470, but on the language of whoever is running. */
	public static class_5250 literal(String s) {
		return class_2561.method_43470(tr(s, VexLang.current()));
	}

	/** literal for when there is a source to pick the language from. */
	public static class_5250 literal(Object to, String s) {
		return class_2561.method_43470(tr(s, VexLang.of(to)));
	}

	// --- Translation --------------------------------------------------------

	public static String tr(String s) {
		return tr(s, VexLang.current());
	}

	public static String tr(String s, String lang) {
		// English, null and empty strings come back unchanged without touching any catalog.
		if (s == null || s.isEmpty() || lang == null || VexLang.ENGLISH.equals(lang)) {
			return s;
		}
		// computeIfAbsent loads each language at most once. A missing or broken file is cached as
		// NONE, so it is not retried.
		Catalog catalog = CATALOGS.computeIfAbsent(lang, VexText::load);
		return catalog == NONE ? s : catalog.translate(s);
	}

	private static Catalog load(String lang) {
		// For "es" this reads /tellarix/lang/es.json from the classpath.
		try (InputStream stream = VexText.class.getResourceAsStream("/tellarix/lang/" + lang + ".json")) {
			if (stream == null) {
				return NONE;
			}
			JsonObject json = new Gson().fromJson(
					new InputStreamReader(stream, StandardCharsets.UTF_8), JsonObject.class);
			return new Catalog(json);
		} catch (Exception e) {
			// A broken file costs you this language, not this message.
			TellaRix.LOGGER.warn("[TellaRix] Couldn't load the {} translations: {}", lang, e.toString());
			return NONE;
		}
	}

	private static final class Catalog {

		private static final int CACHE_MAX = 4096;

		private final Map<String, String> exact = new HashMap<>();
		private final Map<String, List<Tpl>> byHead = new HashMap<>();
		private final List<Tpl> headless = new ArrayList<>();
		/** Fragment substitution, longest first. */
		private final List<String[]> fragments = new ArrayList<>();
		/** Results of template and fragment translation, so each message runs them once. */
		private final Map<String, String> cache = new ConcurrentHashMap<>();

		Catalog() {
		}

		Catalog(JsonObject json) {
			if (json.has("exact")) {
				for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("exact").entrySet()) {
					String en = e.getKey();
					String tr = e.getValue().getAsString();
					if (tr.isEmpty() || tr.equals(en)) {
						continue;
					}
					exact.put(en, tr);
					// A § and the character after it are left out of the fragment check, so "§aGo
					// home" counts as "Go home", 7 characters, and is not a fragment. The
					// replacement itself still uses the raw key, § codes included.
					String bare = en.replaceAll("§.", "").trim();
					// Single words would turn into mush: "ray" is inside "stray",
					// and "still" inside "distilled". A fragment has two or more.
					if (bare.indexOf(' ') >= 0 && bare.length() >= 8) {
						fragments.add(new String[] { en, tr });
					}
				}
			}
			// Longest first, so a long fragment is replaced before a shorter one inside it can
			// split it.
			fragments.sort(Comparator.comparingInt((String[] f) -> f[0].length()).reversed());

			List<Tpl> all = new ArrayList<>();
			if (json.has("template")) {
				for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("template").entrySet()) {
					String tr = e.getValue().getAsString();
					if (tr.isEmpty()) {
						continue;
					}
					Tpl t = Tpl.of(e.getKey(), tr);
					if (t != null) {
						all.add(t);
					}
				}
			}
			// The most specific first.
			all.sort(Comparator.comparingInt((Tpl tpl) -> tpl.literalLength).reversed());
			for (Tpl t : all) {
				if (t.head == null) {
					headless.add(t);
				} else {
					byHead.computeIfAbsent(t.head, h -> new ArrayList<>()).add(t);
				}
			}
		}

		String translate(String s) {
			// Exact hits are returned before the cache is checked and are never stored in it.
			String hit = exact.get(s);
			if (hit != null) {
				return hit;
			}
			String cached = cache.get(s);
			if (cached != null) {
				return cached;
			}
			String out = viaTemplate(s);
			if (out == null) {
				out = viaFragments(s);
			}
			// The cache is dropped whole once it passes CACHE_MAX, which keeps it near that size.
			if (cache.size() > CACHE_MAX) {
				cache.clear();
			}
			// Unchanged results are cached too, so a message nothing matches is not tried again.
			cache.put(s, out);
			return out;
		}

		private String viaTemplate(String s) {
			// A message under three characters has no bucket and only tries the headless
			// templates. Those always come after a message's own bucket.
			if (s.length() >= 3) {
				List<Tpl> candidates = byHead.get(s.substring(0, 3));
				if (candidates != null) {
					for (Tpl t : candidates) {
						String r = t.apply(s, exact);
						if (r != null) {
							return r;
						}
					}
				}
			}
			for (Tpl t : headless) {
				String r = t.apply(s, exact);
				if (r != null) {
					return r;
				}
			}
			return null;
		}

		private String viaFragments(String s) {
			if (s.length() < 8) {
				// Under 8 there are no two-word fragments to be had.
				return s;
			}
			String out = s;
			for (String[] frag : fragments) {
				// Replacements run in order on the growing result, so a later fragment also sees
				// text put in by an earlier one.
				if (out.contains(frag[0])) {
					out = out.replace(frag[0], frag[1]);
				}
			}
			return out;
		}

	}

	private static final class Tpl {

		/**
		 * "{{" and "}}" are tried before "{n}", so "{{0}}" reads as the literal text "{0}".
		 */
		private static final Pattern TOKEN = Pattern.compile("\\{\\{|\\}\\}|\\{(\\d+)\\}");

		final Pattern match;
		final String translated;
		/** The first three literal characters, so a message only tries the
		 * templates that start like it; null when the literal lead is shorter. */
		final String head;
		final int literalLength;
		final int slots;

		private Tpl(Pattern match, String translated, String head, int literalLength, int slots) {
			this.match = match;
			this.translated = translated;
			this.head = head;
			this.literalLength = literalLength;
			this.slots = slots;
		}

		/**
		 * For example, "Hello {0}, you have {1} coins" becomes "Hello "(.*?)", you have "(.*?)"
		 * coins", with 23 literal characters, head "Hel" and 2 slots.
		 */
		static Tpl of(String en, String tr) {
			StringBuilder re = new StringBuilder();
			StringBuilder lead = new StringBuilder();
			boolean leading = true;
			int literal = 0;
			int slots = 0;
			int last = 0;
			Matcher m = TOKEN.matcher(en);
			while (m.find()) {
				String text = en.substring(last, m.start());
				if (!text.isEmpty()) {
					re.append(Pattern.quote(text));
					literal += text.length();
					if (leading) {
						lead.append(text);
					}
				}
				if (m.group(1) != null) {
					re.append("(.*?)");
					slots++;
					// The head only takes text before the first slot, so "{0} joined" has no head
					// and goes to headless.
					leading = false;
				} else {
					// {{ and }} are literal braces.
					String brace = m.group().substring(0, 1);
					re.append(Pattern.quote(brace));
					literal++;
					if (leading) {
						lead.append(brace);
					}
				}
				last = m.end();
			}
			String tail = en.substring(last);
			if (!tail.isEmpty()) {
				re.append(Pattern.quote(tail));
				literal += tail.length();
				if (leading) {
					lead.append(tail);
				}
			}
			if (slots == 0 || literal == 0) {
				// A template needs both slots and literal text; a slot-less
				// one belongs in `exact`.
				return null;
			}
			String head = lead.length() >= 3 ? lead.substring(0, 3) : null;
			// DOTALL lets a slot span line breaks. apply uses matches(), so the whole message has
			// to fit the pattern.
			return new Tpl(Pattern.compile(re.toString(), Pattern.DOTALL), tr, head, literal, slots);
		}

		/** The translation, or null when the message does not match. */
		String apply(String s, Map<String, String> exact) {
			Matcher m = match.matcher(s);
			if (!m.matches()) {
				return null;
			}
			StringBuilder out = new StringBuilder();
			Matcher tokens = TOKEN.matcher(translated);
			int last = 0;
			while (tokens.find()) {
				out.append(translated, last, tokens.start());
				if (tokens.group(1) != null) {
					// {n} in the translation means the n-th slot by position in the English key;
					// the digits written in the English key are never read. A number past the last
					// slot gives "".
					int i = Integer.parseInt(tokens.group(1));
					String v = i < m.groupCount() + 1 && i < slots ? m.group(i + 1) : "";
					// A captured slot gets its exact translation when there is one.
					out.append(exact.getOrDefault(v, v));
				} else {
					// A "{{" or "}}" in the translation comes out as a single brace.
					out.append(tokens.group().charAt(0));
				}
				last = tokens.end();
			}
			out.append(translated, last, translated.length());
			return out.toString();
		}

	}
}
