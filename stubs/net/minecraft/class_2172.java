// Stand-in for Minecraft 1.21.11 class_2172 (CommandSource): only the members the mod calls.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {

	/** getPlayerNames */
	Collection<String> method_9262();

	/** suggestMatching(Iterable, builder): every candidate that starts with what is typed. */
	static CompletableFuture<Suggestions> method_9265(Iterable<String> candidates, SuggestionsBuilder builder) {
		String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
		for (String c : candidates) {
			// Candidates match only at their start, unlike Minecraft, which also matches right
			// after each underscore.
			if (c.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(c);
		}
		return builder.buildFuture();
	}

	/** suggestMatching(String[], builder) */
	static CompletableFuture<Suggestions> method_9253(String[] candidates, SuggestionsBuilder builder) {
		return method_9265(Arrays.asList(candidates), builder);
	}
}
