// Stand-in for Brigadier's StringReader: a cursor over a command line with number/word readers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * Carries only the cursor, number readers and unquoted-word reader; Brigadier's quoted strings,
 * readString, readBoolean, readFloat, expect and skipWhitespace have no counterpart in this stub.
 */
public class StringReader implements ImmutableStringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    @Override
    public int getTotalLength() {
        return string.length();
    }

    @Override
    public String getRemaining() {
        return string.substring(cursor);
    }

    @Override
    public boolean canRead(int length) {
        return cursor + length <= string.length();
    }

    @Override
    public boolean canRead() {
        return canRead(1);
    }

    @Override
    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public static boolean isAllowedNumber(char c) {
        return (c >= '0' && c <= '9') || c == '.' || c == '-';
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Reads the run of number characters; on a malformed number the cursor goes back to its start. */
    private String readNumber(SimpleCommandExceptionType expected) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && isAllowedNumber(peek())) {
            cursor++;
        }
        if (cursor == start) {
            throw expected.createWithContext(this);
        }
        return string.substring(start, cursor);
    }

    private CommandSyntaxException invalid(DynamicCommandExceptionType type, int start, String number) {
        cursor = start;
        return type.createWithContext(this, number);
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber(BuiltInExceptions.READER_EXPECTED_INT);
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            throw invalid(BuiltInExceptions.READER_INVALID_INT, start, number);
        }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber(BuiltInExceptions.READER_EXPECTED_LONG);
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            throw invalid(BuiltInExceptions.READER_INVALID_LONG, start, number);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String number = readNumber(BuiltInExceptions.READER_EXPECTED_DOUBLE);
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            throw invalid(BuiltInExceptions.READER_INVALID_DOUBLE, start, number);
        }
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }
}
