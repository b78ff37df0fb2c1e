// Stand-in for brigadier's BuiltInExceptions: the errors the reader, the argument types and the
// dispatcher raise, with the game's English wording.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

public class BuiltInExceptions {
    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType dynamic(String format) {
        return new DynamicCommandExceptionType(v -> new LiteralMessage(String.format(format, v)));
    }

    private static Dynamic2CommandExceptionType range(String what, String side) {
        return new Dynamic2CommandExceptionType((found, limit) ->
                new LiteralMessage(what + " must not be " + side + " than " + limit + ", found " + found));
    }

    private final Dynamic2CommandExceptionType floatTooLow = range("Float", "less");
    private final Dynamic2CommandExceptionType floatTooHigh = range("Float", "more");
    private final Dynamic2CommandExceptionType integerTooLow = range("Integer", "less");
    private final Dynamic2CommandExceptionType integerTooHigh = range("Integer", "more");
    private final DynamicCommandExceptionType literalIncorrect = dynamic("Expected literal %s");
    private final SimpleCommandExceptionType readerExpectedStartOfQuote = simple("Expected quote to start a string");
    private final SimpleCommandExceptionType readerExpectedEndOfQuote = simple("Unclosed quoted string");
    private final DynamicCommandExceptionType readerInvalidEscape = dynamic("Invalid escape sequence '%s' in quoted string");
    /**
     * The game's wording of this message; brigadier's own class says "Invalid bool, expected true
     * or false but found '…'" instead.
     */
    private final DynamicCommandExceptionType readerInvalidBool = dynamic("Invalid boolean, expected 'true' or 'false' but found '%s'");
    /**
     * Brigadier's own class says "Expected bool" here.
     */
    private final SimpleCommandExceptionType readerExpectedBool = simple("Expected boolean");
    private final DynamicCommandExceptionType readerInvalidInt = dynamic("Invalid integer '%s'");
    private final SimpleCommandExceptionType readerExpectedInt = simple("Expected integer");
    private final DynamicCommandExceptionType readerInvalidDouble = dynamic("Invalid double '%s'");
    private final SimpleCommandExceptionType readerExpectedDouble = simple("Expected double");
    private final DynamicCommandExceptionType readerInvalidFloat = dynamic("Invalid float '%s'");
    private final SimpleCommandExceptionType readerExpectedFloat = simple("Expected float");
    private final DynamicCommandExceptionType readerExpectedSymbol = dynamic("Expected '%s'");
    /**
     * Brigadier's own class says just "Unknown command" here.
     */
    private final SimpleCommandExceptionType dispatcherUnknownCommand = simple("Unknown or incomplete command, see below for error");
    private final SimpleCommandExceptionType dispatcherUnknownArgument = simple("Incorrect argument for command");
    private final SimpleCommandExceptionType dispatcherExpectedArgumentSeparator = simple("Expected whitespace to end one argument, but found trailing data");
    private final DynamicCommandExceptionType dispatcherParseException = dynamic("Could not parse command: %s");

    public Dynamic2CommandExceptionType floatTooLow() { return floatTooLow; }
    public Dynamic2CommandExceptionType floatTooHigh() { return floatTooHigh; }
    public Dynamic2CommandExceptionType integerTooLow() { return integerTooLow; }
    public Dynamic2CommandExceptionType integerTooHigh() { return integerTooHigh; }
    public DynamicCommandExceptionType literalIncorrect() { return literalIncorrect; }
    public SimpleCommandExceptionType readerExpectedStartOfQuote() { return readerExpectedStartOfQuote; }
    public SimpleCommandExceptionType readerExpectedEndOfQuote() { return readerExpectedEndOfQuote; }
    public DynamicCommandExceptionType readerInvalidEscape() { return readerInvalidEscape; }
    public DynamicCommandExceptionType readerInvalidBool() { return readerInvalidBool; }
    public SimpleCommandExceptionType readerExpectedBool() { return readerExpectedBool; }
    public DynamicCommandExceptionType readerInvalidInt() { return readerInvalidInt; }
    public SimpleCommandExceptionType readerExpectedInt() { return readerExpectedInt; }
    public DynamicCommandExceptionType readerInvalidDouble() { return readerInvalidDouble; }
    public SimpleCommandExceptionType readerExpectedDouble() { return readerExpectedDouble; }
    public DynamicCommandExceptionType readerInvalidFloat() { return readerInvalidFloat; }
    public SimpleCommandExceptionType readerExpectedFloat() { return readerExpectedFloat; }
    public DynamicCommandExceptionType readerExpectedSymbol() { return readerExpectedSymbol; }
    public SimpleCommandExceptionType dispatcherUnknownCommand() { return dispatcherUnknownCommand; }
    public SimpleCommandExceptionType dispatcherUnknownArgument() { return dispatcherUnknownArgument; }
    public SimpleCommandExceptionType dispatcherExpectedArgumentSeparator() { return dispatcherExpectedArgumentSeparator; }
    public DynamicCommandExceptionType dispatcherParseException() { return dispatcherParseException; }
}
