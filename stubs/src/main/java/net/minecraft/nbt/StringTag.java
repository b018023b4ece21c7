// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String data;
    private StringTag(String data) { this.data = data; }
    /** valueOf */
    public static StringTag m_129297_(String data) { return new StringTag(data); }
    @Override public byte m_7060_() { return TAG_STRING; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput output) throws IOException { output.writeUTF(data); }
    @Override public String m_7916_() { return data; }
    @Override public String toString() { return quoteAndEscape(data); }
    /**
     * Always double quotes here; Minecraft switches to single quotes when a double quote comes
     * before any single quote.
     */
    public static String quoteAndEscape(String text) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : text.toCharArray()) { if (c == '\\' || c == '"') b.append('\\'); b.append(c); }
        return b.append('"').toString();
    }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.data.equals(data); }
    @Override public int hashCode() { return data.hashCode(); }
}
