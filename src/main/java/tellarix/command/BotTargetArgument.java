package tellarix.command;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.minecraft.class_2300;
import net.minecraft.class_2303;

import tellarix.i18n.VexText;

/**
 * Target argument for bot commands. Accepts:
 *
 * <ul>
 *   <li><b>{@code @b}</b> — every live TellaRix (tagged {@code tellarix}, practice bots excluded);
 *       it takes no selector options;</li>
 *   <li><b>another selector</b> ({@code @p} / {@code @r} / {@code @e[...]}) — passed through
 *       to vanilla's selector parser; {@code @a} skips bots;</li>
 *   <li><b>a plain name</b> — tracked bot first, then an online player.</li>
 * </ul>
 */
public final class BotTargetArgument implements ArgumentType<BotTargetArgument.Target> {

    /**
     * Replacing FACTORY changes what target() and SUGGEST hand out to every command built
     * afterwards. raw() ignores it.
     */
    public static Supplier<ArgumentType<Target>> FACTORY = BotTargetArgument::new;

    public static ArgumentType<Target> target() {
        return FACTORY.get();
    }

    /** A plain instance of this argument type, independent of {@link #FACTORY}. */
    public static BotTargetArgument raw() {
        return new BotTargetArgument();
    }

    /** Completion for the {@code <bot>} slot, delegating to the argument type's own suggestions. */
    public static final SuggestionProvider<net.minecraft.class_2168> SUGGEST = (ctx, builder) -> target()
            .listSuggestions(ctx, builder);

    public sealed interface Target permits AllBots, Selector, Named {
    }

    public record AllBots() implements Target {
    }

    public record Selector(class_2300 selector, char type) implements Target {
    }

    public record Named(String name) implements Target {
    }

    @Override
    public Target parse(StringReader reader) throws CommandSyntaxException {
        // Only a leading '@' takes the selector path. Anything else is read as a plain name.
        if (reader.canRead() && reader.peek() == '@') {
            int after = reader.getCursor() + 1;
            // Looks one character past '@' without moving the cursor. "@b" gives 'b', while a lone
            // "@" at the end of input gives '\0' and falls through to the selector parser.
            char sel = after < reader.getString().length() ? reader.getString().charAt(after) : '\0';
            if (sel == 'b' || sel == 'B') {
                // The two skips consume '@' and the letter, leaving the cursor just after "@b".
                reader.skip();
                reader.skip();
                // Only a '[' directly after "@b" is rejected. "@b move" leaves " move" for the
                // next node.
                if (reader.canRead() && reader.peek() == '[') {
                    // @b takes no options; filtering goes through
                    // `@e[tag=tellarix, name=...]`.
                    throw AT_B_NO_OPTIONS.createWithContext(reader);
                }
                return new AllBots();
            }
            // The cursor still sits on '@' here, so the parser reads the whole selector text.
            class_2300 parsed = new class_2303(reader, true).method_9882();
            // The type is lowercased so "@A" drops bots in resolve just like "@a". A '\0' stays
            // '\0' and matches no check.
            return new Selector(parsed, Character.toLowerCase(sel));
        }
        // Brigadier's readString accepts a quoted string, so names with spaces need quotes.
        return new Named(reader.readString());
    }

    private static final com.mojang.brigadier.exceptions.SimpleCommandExceptionType AT_B_NO_OPTIONS =
            new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(
                    new com.mojang.brigadier.LiteralMessage(
                            "@b takes no options; use @e[tag=tellarix,...] to filter bots"));

    /** Whether {@code source} may use {@code @}-selectors; currently always allowed. */
    private static boolean selectorsAllowed(net.minecraft.class_2168 source) {
        // This always returns true, so the selector checks in resolve, runForEach and
        // resolveNamesGated never reject.
        return true;
    }

    // Reparse the typed text through a vanilla selector parser and delegate to its
    // completion, adding "@b" plus bot and player names as alternatives.
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        Object src = context.getSource();
        // Sources of any other type get no suggestions at all.
        if (src instanceof net.minecraft.class_2172 ssp) {
            StringReader reader = new StringReader(builder.getInput());
            // Starting at the builder's offset makes the parser see only this argument's text.
            reader.setCursor(builder.getStart());
            class_2303 parser = new class_2303(reader, true);
            // Half-typed input such as "@e[" fails to parse. The error is dropped because the
            // parser's position still drives completion.
            try { parser.method_9882(); } catch (CommandSyntaxException ignored) {}
            return parser.method_9908(builder, b -> {
                b.suggest("@b");
                // A fresh list, so adding player names never touches the collection BotManager
                // returned.
                java.util.List<String> names = new java.util.ArrayList<>(tellarix.bot.BotManager.getBotNames());
                names.addAll(ssp.method_9262());
                net.minecraft.class_2172.method_9265(names, b);
            });
        }
        return Suggestions.empty();
    }

    /** Players matching {@code t} right now; for Named, a tracked bot before an online player. */
    public static List<net.minecraft.class_3222> resolve(net.minecraft.class_2168 source, Target t) {
        net.minecraft.server.MinecraftServer server = source.method_9211();
        List<net.minecraft.class_3222> out = new ArrayList<>();
        // Only selector forms are gated. A plain name always resolves.
        if ((t instanceof AllBots || t instanceof Selector) && !selectorsAllowed(source)) return out;
        if (t instanceof AllBots) {
            // A player counts as a bot here only if all three hold: it is a BotPlayer, it carries
            // the "tellarix" tag, and its real name is not a practice bot.
            for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
                if (p instanceof tellarix.fakeplayer.bot.BotPlayer
                        && tellarix.compat.McCompat.tags(p).contains("tellarix")
                        && !tellarix.bot.BotManager.isPracticeBot(tellarix.nick.NickManager.realName(p))) {
                    out.add(p);
                }
            }
        } else if (t instanceof Selector s) {
            try {
                // A selector that throws yields an empty list rather than an error.
                for (net.minecraft.class_3222 p : s.selector().method_9813(source)) {
                    // @a leaves bots out; @b is the form that targets them.
                    if (s.type() == 'a' && p instanceof tellarix.fakeplayer.bot.BotPlayer) continue;
                    out.add(p);
                }
            } catch (CommandSyntaxException ignored) {
                // selector failed → empty target set
            }
        } else if (t instanceof Named n) {
            // A tracked bot wins over an online player with the same name.
            net.minecraft.class_3222 bot = tellarix.bot.BotManager.resolveTrackedBotPlayer(server, n.name());
            if (bot != null) {
                out.add(bot);
            } else {
                net.minecraft.class_3222 pl = server.method_3760().method_14566(n.name());
                if (pl != null) out.add(pl);
            }
        }
        // Never null. It is empty when nothing matched.
        return out;
    }

    /** Typed access to a {@link Target} argument. */
    public static Target get(CommandContext<net.minecraft.class_2168> ctx, String name) {
        return ctx.getArgument(name, Target.class);
    }

    /**
     * Runs {@code action} once per matched target, reporting a zero-match result.
     *
     * @return the number of targets matched, or {@code 0} when nothing matched
     */
    public static int runForEach(CommandContext<net.minecraft.class_2168> ctx,
                                 String argName, java.util.function.Consumer<String> action) {
        net.minecraft.class_2168 src = ctx.getSource();
        Target t = get(ctx, argName);
        // This repeats resolve's gate so the sender gets told why. It returns 0, the same as no
        // match.
        if ((t instanceof AllBots || t instanceof Selector) && !selectorsAllowed(src)) {
            src.method_9213(VexText.literal(
                    "[TellaRix] §c@-selectors (@b, @a, …) only work from a command block§r — type a bot name in chat."));
            return 0;
        }
        List<net.minecraft.class_3222> targets = resolve(src, t);
        if (targets.isEmpty()) {
            src.method_9213(VexText.literal("[TellaRix] No targets matched."));
            return 0;
        }
        // Actions receive identity names, not display names.
        for (net.minecraft.class_3222 p : targets) action.accept(identityName(p));
        // The count is of matched targets, including ones the action then skipped.
        return targets.size();
    }

    /**
     * First target matched, by identity name. {@code null} when nothing matched.
     */
    public static String firstName(net.minecraft.class_2168 source, Target t) {
        List<net.minecraft.class_3222> r = resolve(source, t);
        // This is the first entry in resolve's order. For @b, that is server player-list order.
        return r.isEmpty() ? null : identityName(r.get(0));
    }

    /**
     * Gated resolve-and-name. Returns {@code null} (after telling the sender) if a
     * selector is not allowed for this source; otherwise the identity names, possibly empty.
     */
    public static java.util.List<String> resolveNamesGated(
            com.mojang.brigadier.context.CommandContext<net.minecraft.class_2168> ctx, String argName) {
        net.minecraft.class_2168 src = ctx.getSource();
        Target t = get(ctx, argName);
        if ((t instanceof AllBots || t instanceof Selector) && !selectorsAllowed(src)) {
            src.method_9213(VexText.literal(
                    "[TellaRix] §c@-selectors (@b, @a, …) only work from a command block§r — use a bot name in chat."));
            // Null means refused and already reported. An empty list means nothing matched and
            // nothing was said.
            return null;
        }
        java.util.List<String> names = new ArrayList<>();
        for (net.minecraft.class_3222 p : resolve(src, t)) names.add(identityName(p));
        return names;
    }

    /** Identity name for any matched player — the bot rule ({@code realName}) when applicable. */
    private static String identityName(net.minecraft.class_3222 p) {
        // Either test is enough, so a tagged player that is not a BotPlayer is also named through
        // realName.
        return (p instanceof tellarix.fakeplayer.bot.BotPlayer
                || tellarix.compat.McCompat.tags(p).contains("tellarix"))
                ? tellarix.nick.NickManager.realName(p) : p.method_5477().getString();
    }
}
