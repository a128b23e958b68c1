// Stand-in for Brigadier's built-in errors: the messages the reader, argument types and dispatcher throw.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.LiteralMessage;

/**
 * Errors here are public static fields. Brigadier keeps them private and hands them out through
 * instance methods such as integerTooLow(), reached via
 * CommandSyntaxException.BUILT_IN_EXCEPTIONS, and it defines many more errors than these.
 */
public final class BuiltInExceptions {
    // Bounds errors take (minimum or maximum, value found).
    public static final Dynamic2CommandExceptionType INTEGER_TOO_LOW = bound("Integer must not be less than ");
    public static final Dynamic2CommandExceptionType INTEGER_TOO_HIGH = bound("Integer must not be more than ");
    public static final Dynamic2CommandExceptionType LONG_TOO_LOW = bound("Long must not be less than ");
    public static final Dynamic2CommandExceptionType LONG_TOO_HIGH = bound("Long must not be more than ");
    public static final Dynamic2CommandExceptionType DOUBLE_TOO_LOW = bound("Double must not be less than ");
    public static final Dynamic2CommandExceptionType DOUBLE_TOO_HIGH = bound("Double must not be more than ");

    public static final DynamicCommandExceptionType LITERAL_INCORRECT =
            new DynamicCommandExceptionType(expected -> new LiteralMessage("Expected literal " + expected));

    public static final SimpleCommandExceptionType READER_EXPECTED_INT = simple("Expected integer");
    public static final DynamicCommandExceptionType READER_INVALID_INT = invalid("Invalid integer '");
    public static final SimpleCommandExceptionType READER_EXPECTED_LONG = simple("Expected long");
    public static final DynamicCommandExceptionType READER_INVALID_LONG = invalid("Invalid long '");
    public static final SimpleCommandExceptionType READER_EXPECTED_DOUBLE = simple("Expected double");
    public static final DynamicCommandExceptionType READER_INVALID_DOUBLE = invalid("Invalid double '");

    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_COMMAND = simple("Unknown command");
    public static final SimpleCommandExceptionType DISPATCHER_UNKNOWN_ARGUMENT = simple("Incorrect argument for command");
    public static final SimpleCommandExceptionType DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR =
            simple("Expected whitespace to end one argument, but found trailing data");

    private BuiltInExceptions() {
    }

    private static SimpleCommandExceptionType simple(String text) {
        return new SimpleCommandExceptionType(new LiteralMessage(text));
    }

    private static DynamicCommandExceptionType invalid(String prefix) {
        return new DynamicCommandExceptionType(value -> new LiteralMessage(prefix + value + "'"));
    }

    private static Dynamic2CommandExceptionType bound(String prefix) {
        return new Dynamic2CommandExceptionType((limit, found) -> new LiteralMessage(prefix + limit + ", found " + found));
    }
}
