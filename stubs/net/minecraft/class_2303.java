// Stand-in for Minecraft 1.21.11 class_2303 (EntitySelectorReader): only the members the mod calls.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Predicate;

/** Reads a selector ({@code @p @a @r @s @e} with {@code [key=value,...]}) or a player name. */
public class class_2303 {
	private static final SimpleCommandExceptionType BAD_SELECTOR =
			new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type"));
	private static final SimpleCommandExceptionType BAD_OPTION =
			new SimpleCommandExceptionType(new LiteralMessage("Unknown or invalid selector option"));
	private static final SimpleCommandExceptionType UNTERMINATED =
			new SimpleCommandExceptionType(new LiteralMessage("Expected end of options"));

	private static final String[] SELECTORS = {"@p", "@a", "@r", "@s", "@e"};

	private final StringReader reader;
	private final boolean atAllowed;
	private boolean inOptions;

	public class_2303(StringReader reader, boolean atAllowed) {
		this.reader = reader;
		this.atAllowed = atAllowed;
	}

	/** read */
	public class_2300 method_9882() throws CommandSyntaxException {
		// With selectors not allowed, a leading @ is read here as a player name, an empty one
		// since readUnquotedString stops at @, where the game throws its selector-not-allowed
		// error.
		if (!(atAllowed && reader.canRead() && reader.peek() == '@')) {
			return new class_2300('n', reader.readUnquotedString());
		}
		reader.skip();
		if (!reader.canRead()) throw BAD_SELECTOR.createWithContext(reader);
		char kind = reader.read();
		// Only p, a, r, s and e pass; the game also accepts @n, which this stub rejects as an
		// unknown selector type.
		if ("parse".indexOf(kind) < 0) {
			reader.setCursor(reader.getCursor() - 1);
			throw BAD_SELECTOR.createWithContext(reader);
		}
		class_2300 sel = new class_2300(kind, null);
		if (reader.canRead() && reader.peek() == '[') {
			reader.skip();
			inOptions = true;
			readOptions(sel);
			inOptions = false;
		}
		return sel;
	}

	private void readOptions(class_2300 sel) throws CommandSyntaxException {
		reader.skipWhitespace();
		while (reader.canRead() && reader.peek() != ']') {
			String key = reader.readUnquotedString();
			reader.skipWhitespace();
			if (!reader.canRead() || reader.peek() != '=') throw BAD_OPTION.createWithContext(reader);
			reader.skip();
			reader.skipWhitespace();
			boolean not = reader.canRead() && reader.peek() == '!';
			if (not) reader.skip();
			switch (key) {
				case "name" -> sel.filters.add(negate(class_2300.nameIs(reader.readString()), not));
				case "tag" -> sel.filters.add(negate(class_2300.hasTag(reader.readUnquotedString()), not));
				case "type" -> sel.filters.add(negate(class_2300.typeIs(reader.readUnquotedString()), not));
				case "limit" -> sel.limit = reader.readInt();
				case "distance" -> {
					String range = reader.readUnquotedString();
					int dots = range.indexOf("..");
					try {
						// Only a range's upper bound is kept, so distance=2..5 gives a maximum of
						// 5 and no minimum, unlike the game's full range.
						sel.maxDistance = Double.parseDouble(dots < 0 ? range : range.substring(dots + 2));
					} catch (NumberFormatException e) {
						throw BAD_OPTION.createWithContext(reader);
					}
				}
				default -> throw BAD_OPTION.createWithContext(reader);
			}
			reader.skipWhitespace();
			if (reader.canRead() && reader.peek() == ',') {
				reader.skip();
				reader.skipWhitespace();
			}
		}
		if (!reader.canRead()) throw UNTERMINATED.createWithContext(reader);
		reader.skip();
	}

	private static Predicate<class_3222> negate(Predicate<class_3222> p, boolean not) {
		return not ? p.negate() : p;
	}

	/**
	 * listSuggestions: at the start of the argument, the selector letters plus whatever
	 * {@code names} adds; inside {@code [...]}, the option keys.
	 */
	public CompletableFuture<Suggestions> method_9908(SuggestionsBuilder builder, Consumer<SuggestionsBuilder> names) {
		if (inOptions) {
			SuggestionsBuilder b = builder.createOffset(reader.getCursor());
			for (String k : new String[] {"name=", "tag=", "type=", "limit=", "distance="}) {
				if (k.startsWith(b.getRemaining())) b.suggest(k);
			}
			return b.buildFuture();
		}
		String typed = builder.getRemaining();
		if (atAllowed) {
			for (String s : SELECTORS) {
				if (s.startsWith(typed)) builder.suggest(s);
			}
		}
		names.accept(builder);
		return builder.buildFuture();
	}
}
