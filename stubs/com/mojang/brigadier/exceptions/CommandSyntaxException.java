// Stand-in for brigadier's CommandSyntaxException: a parse or run error, with the input and cursor
// it happened at when known.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    /** How much of the input before the cursor an error message shows. */
    public static final int CONTEXT_AMOUNT = 10;
    public static boolean ENABLE_COMMAND_STACK_TRACES = true;
    /**
     * Final and typed as BuiltInExceptions in this stub, so it cannot be replaced; in brigadier
     * the field is a non-final BuiltInExceptionProvider.
     */
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final CommandExceptionType type;
    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        super(message.getString(), null, ENABLE_COMMAND_STACK_TRACES, ENABLE_COMMAND_STACK_TRACES);
        this.type = type;
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then where it happened: {@code "... at position 9: tellarix <--[HERE]"}. */
    @Override public String getMessage() {
        String context = getContext();
        String raw = message.getString();
        return context == null ? raw : raw + " at position " + cursor + ": " + context;
    }

    public Message getRawMessage() {
        return message;
    }

    /** Up to {@link #CONTEXT_AMOUNT} characters before the cursor and a marker; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        int from = Math.max(0, at - CONTEXT_AMOUNT);
        return (from > 0 ? "..." : "") + input.substring(from, at) + "<--[HERE]";
    }

    public CommandExceptionType getType() {
        return type;
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
