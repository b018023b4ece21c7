// Stand-in for Brigadier's com.mojang.brigadier.StringReader (not the real library): a cursor over command input.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;
    public StringReader(String string) { this.string = string; }
    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public String getRemaining() { return string.substring(cursor); }
    public boolean canRead(int length) { return cursor + length <= string.length(); }
    public boolean canRead() { return canRead(1); }
    public char peek() { return string.charAt(cursor); }
    public char peek(int offset) { return string.charAt(cursor + offset); }
    public void skip() { cursor++; }
    public void skipWhitespace() { while (canRead() && Character.isWhitespace(peek())) skip(); }
    /** One word: everything up to the next space. */
    public String readUnquotedString() { int start = cursor; while (canRead() && peek() != ' ') skip(); return string.substring(start, cursor); }
    public String readString() throws CommandSyntaxException {
        // Brigadier also accepts single quotes and backslash escapes, and its unquoted words stop
        // at any character outside 0-9, A-Z, a-z, _ - . and +.
        if (!canRead() || peek() != '"') return readUnquotedString();
        int start = ++cursor; while (canRead() && peek() != '"') skip();
        if (!canRead()) throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherParseException().createWithContext(this, "Unclosed quoted string");
        String s = string.substring(start, cursor); skip(); return s;
    }
}
