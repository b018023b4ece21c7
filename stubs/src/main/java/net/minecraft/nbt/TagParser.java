// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.TagParser (not the real class): parses SNBT text into tags.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import com.mojang.brigadier.LiteralMessage;

public class TagParser {
    private static final DynamicCommandExceptionType ERROR = new DynamicCommandExceptionType(m -> new LiteralMessage(String.valueOf(m)));
    private final StringReader reader;
    public TagParser(StringReader reader) { this.reader = reader; }

    /** parseTag: one compound, nothing after it */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.m_129373_(); parser.reader.skipWhitespace();
        if (parser.reader.canRead()) throw ERROR.createWithContext(parser.reader, "Unexpected trailing data");
        return tag;
    }
    /** readStruct */
    public CompoundTag m_129373_() throws CommandSyntaxException {
        expect('{'); CompoundTag tag = new CompoundTag(); reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor(); String key = readKey();
            if (key.isEmpty()) { reader.setCursor(start); throw ERROR.createWithContext(reader, "Expected key"); }
            expect(':'); tag.m_128365_(key, m_129371_());
            if (!separator()) break;
        }
        expect('}'); return tag;
    }
    /** readValue */
    public Tag m_129371_() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR.createWithContext(reader, "Expected value");
        char c = reader.peek();
        if (c == '{') return m_129373_();
        if (c == '[') return list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        String word = unquoted();
        if (word.isEmpty()) throw ERROR.createWithContext(reader, "Expected value");
        return type(word);
    }
    private Tag list() throws CommandSyntaxException {
        expect('[');
        if (reader.canRead(3) && !isQuote(reader.peek(1)) && reader.peek(1) == ';') {
            char kind = reader.peek(); reader.setCursor(reader.getCursor() + 2); reader.skipWhitespace();
            List<Number> values = new ArrayList<>();
            // Minecraft's parser requires every element to match the array type, such as 1b in a B
            // array, and rejects others; this stub takes any number and narrows it, so [B;300]
            // gives the byte 44.
            while (reader.canRead() && reader.peek() != ']') { Tag t = m_129371_(); if (!(t instanceof NumericTag n)) throw ERROR.createWithContext(reader, "Expected number"); values.add(n.m_7740_()); if (!separator()) break; }
            expect(']');
            switch (kind) {
                case 'B': { byte[] a = new byte[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).byteValue(); return new ByteArrayTag(a); }
                case 'I': { int[] a = new int[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).intValue(); return new IntArrayTag(a); }
                case 'L': { long[] a = new long[values.size()]; for (int i = 0; i < a.length; i++) a[i] = values.get(i).longValue(); return new LongArrayTag(a); }
                default: throw ERROR.createWithContext(reader, "Invalid array type " + kind);
            }
        }
        ListTag list = new ListTag(); reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            Tag t = m_129371_();
            try { list.add(t); } catch (UnsupportedOperationException e) { throw ERROR.createWithContext(reader, "Can't insert mixed types into a list"); }
            if (!separator()) break;
        }
        expect(']'); return list;
    }
    private static boolean isQuote(char c) { return c == '"' || c == '\'' ; }
    private boolean separator() { reader.skipWhitespace(); if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); return true; } return false; }
    private void expect(char c) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead() || reader.peek() != c) throw ERROR.createWithContext(reader, "Expected '" + c + "'");
        reader.skip();
    }
    private String readKey() throws CommandSyntaxException { reader.skipWhitespace(); return reader.canRead() && isQuote(reader.peek()) ? quoted() : unquoted(); }
    /**
     * Brigadier allows only ASCII letters, digits and _-.+ in unquoted strings; this stub also
     * accepts any Unicode letter or digit.
     */
    private String unquoted() {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isLetterOrDigit(reader.peek()) || "_-.+".indexOf(reader.peek()) >= 0)) reader.skip();
        return reader.getString().substring(start, reader.getCursor());
    }
    private String quoted() throws CommandSyntaxException {
        char quote = reader.peek(); reader.skip(); StringBuilder b = new StringBuilder(); boolean escaped = false;
        while (reader.canRead()) {
            char c = reader.peek(); reader.skip();
            // Brigadier rejects escaping anything but a backslash or the closing quote; this stub
            // keeps any escaped character.
            if (escaped) { b.append(c); escaped = false; }
            else if (c == '\\') escaped = true;
            else if (c == quote) return b.toString();
            else b.append(c);
        }
        throw ERROR.createWithContext(reader, "Unclosed quoted string");
    }
    private static Tag type(String s) {
        try {
            // Minecraft matches these forms case-insensitively, so 1.5E3 is a double there; here
            // the exponent needs a lowercase e, and 1.5E3 stays a string.
            if (s.matches("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[dD]?") || s.matches("[-+]?[0-9]+(?:[.][0-9]*)?(?:e[-+]?[0-9]+)?[dD]")) return DoubleTag.m_128500_(Double.parseDouble(s.replaceAll("[dD]$", "")));
            if (s.matches("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?[fF]")) return FloatTag.m_128566_(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (s.matches("[-+]?(?:0|[1-9][0-9]*)[bB]")) return ByteTag.m_128266_(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (s.matches("[-+]?(?:0|[1-9][0-9]*)[sS]")) return ShortTag.m_129258_(Short.parseShort(s.substring(0, s.length() - 1)));
            if (s.matches("[-+]?(?:0|[1-9][0-9]*)[lL]")) return LongTag.m_128882_(Long.parseLong(s.substring(0, s.length() - 1)));
            if (s.matches("[-+]?(?:0|[1-9][0-9]*)")) return IntTag.m_128679_(Integer.parseInt(s));
        } catch (NumberFormatException ignored) {}
        if (s.equalsIgnoreCase("true")) return ByteTag.m_128266_((byte) 1);
        if (s.equalsIgnoreCase("false")) return ByteTag.m_128266_((byte) 0);
        return StringTag.m_129297_(s);
    }
}
