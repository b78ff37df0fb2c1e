// Stand-in for brigadier's CommandDispatcher: holds the command tree, parses input against it,
// runs the command of the node the input ends on (following redirects), and completes input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.SuggestionContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the literal under the root (merging with a node of the same name) and returns it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // Brigadier's own register returns the freshly built node. This stub returns the node now
        // under the root by that name, which is the older, merged node when the name was already
        // registered.
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /**
     * Runs a parse. Unread input is an error (the failed branch's own when there was just one);
     * otherwise the command of the last node is run, once per source when a redirect forks.
     * Returns the sum of the commands' results, or for a fork the number that succeeded.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            throw (parse.getContext().getRange().isEmpty()
                    ? CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand()
                    : CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument()).createWithContext(reader);
        }
        List<CommandContext<S>> contexts = List.of(parse.getContext().build(reader.getString()));
        boolean forked = false;
        boolean found = false;
        int result = 0;
        int successes = 0;
        while (!contexts.isEmpty()) {
            List<CommandContext<S>> next = new ArrayList<>();
            for (CommandContext<S> context : contexts) {
                CommandContext<S> child = context.getChild();
                if (child != null) {
                    forked |= context.isForked();
                    if (!child.hasNodes()) continue;
                    RedirectModifier<S> modifier = context.getRedirectModifier();
                    if (modifier == null) {
                        next.add(child.copyFor(context.getSource()));
                        continue;
                    }
                    try {
                        for (S source : modifier.apply(context)) next.add(child.copyFor(source));
                    } catch (CommandSyntaxException e) {
                        if (!forked) throw e;
                    }
                } else if (context.getCommand() != null) {
                    found = true;
                    try {
                        // Brigadier's dispatcher reports each command's success or failure to a
                        // result consumer. This stub has none and only sums results or counts
                        // successes.
                        result += context.getCommand().run(context);
                        successes++;
                    } catch (CommandSyntaxException e) {
                        if (!forked) throw e;
                    }
                }
            }
            contexts = next;
        }
        if (!found) throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownCommand().createWithContext(reader);
        return forked ? successes : result;
    }

    /** Parses a whole command line (the mod's LegacyCommandRewriteMixin rewrites {@code command} here). */
    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, command, new CommandContextBuilder<>(this, source, root, command.getCursor()));
    }

    /**
     * Tries each usable child that fits the text at the reader and goes on below it. Of the
     * branches that got somewhere, the one that read the most input wins (one without errors
     * first); when none did, the errors of all of them come back with the reader where it was.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        int cursor = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            } catch (RuntimeException e) {
                errors.put(child, CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherParseException()
                        .createWithContext(reader, e.getMessage()));
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> found;
            CommandNode<S> redirect = child.getRedirect();
            if (reader.canRead(redirect == null ? 2 : 1)) {
                reader.skip();
                if (redirect != null) {
                    CommandContextBuilder<S> childContext = new CommandContextBuilder<>(this, source, redirect, reader.getCursor());
                    ParseResults<S> parsed = parseNodes(redirect, reader, childContext);
                    context.withChild(parsed.getContext());
                    // In brigadier a redirecting child's result is returned at once. Here it only
                    // becomes a candidate, weighed against the other children through better.
                    found = new ParseResults<>(context, parsed.getReader(), parsed.getExceptions());
                } else {
                    found = parseNodes(child, reader, context);
                }
            } else {
                found = new ParseResults<>(context, reader, Map.of());
            }
            if (best == null || better(found, best)) best = found;
        }
        if (best != null) return best;
        StringReader back = new StringReader(original);
        back.setCursor(cursor);
        return new ParseResults<>(contextSoFar, back, errors);
    }

    private static boolean better(ParseResults<?> a, ParseResults<?> b) {
        if (a.getReader().canRead() != b.getReader().canRead()) return !a.getReader().canRead();
        return a.getExceptions().isEmpty() && !b.getExceptions().isEmpty();
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getString().length());
    }

    /** Completions for the text up to {@code cursor}, from every child of the node before it. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> context = parse.getContext();
        SuggestionContext<S> at = context.findSuggestionContext(cursor);
        String full = parse.getReader().getString();
        String truncated = full.substring(0, cursor);
        String truncatedLower = truncated.toLowerCase(Locale.ROOT);
        int start = Math.min(at.startPos, cursor);
        CommandContext<S> built = context.build(truncated);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> node : at.parent.getChildren()) {
            // Brigadier asks every child for suggestions whether or not the source may use it.
            // This stub skips children that canUse rejects.
            if (!node.canUse(context.getSource())) continue;
            CompletableFuture<Suggestions> future;
            try {
                future = node.listSuggestions(built, new SuggestionsBuilder(truncated, truncatedLower, start));
            } catch (CommandSyntaxException e) {
                future = Suggestions.empty();
            }
            futures.add(future);
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestions> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> f : futures) all.add(f.join());
            return Suggestions.merge(full, all);
        });
    }
}
