// Stand-in for Minecraft 1.21.11 class_2170 (CommandManager): only the members the mod calls.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Holds the server's command dispatcher and runs command lines through it. */
public class class_2170 {
	private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

	/** getDispatcher */
	public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

	/** literal */
	public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
		return LiteralArgumentBuilder.literal(name);
	}

	/** argument */
	public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
		return RequiredArgumentBuilder.argument(name, type);
	}

	/** executeWithPrefix: parses a command line (one leading slash allowed) and runs it. */
	public void method_44252(class_2168 source, String command) {
		String line = command.startsWith("/") ? command.substring(1) : command;
		method_9249(dispatcher.parse(line, source), line);
	}

	/** execute: runs parsed input; failures are reported to the source. */
	public void method_9249(ParseResults<class_2168> parse, String command) {
		class_2168 source = parse.getContext().getSource();
		try {
			dispatcher.execute(parse);
		} catch (CommandSyntaxException e) {
			// The text is brigadier's full message with the input context appended, where
			// Minecraft sends the raw message and shows the context on a separate line.
			source.method_9213(class_2561.method_43470(e.getMessage()));
		} catch (RuntimeException e) {
			source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
			e.printStackTrace();
		}
	}

	/** RegistrationEnvironment: which kind of server commands are registered for. */
	public enum class_5364 {
		field_25419, // ALL
		field_25420, // DEDICATED
		field_25421  // INTEGRATED
	}
}
