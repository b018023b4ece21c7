// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongArrayTag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Minecraft's LongArrayTag is a list of LongTag elements; this stub implements only Tag, with no
 * list methods.
 */
public class LongArrayTag implements Tag {
    private long[] data;
    public LongArrayTag(long[] data) { this.data = data; }
    public long[] m_128851_() { return data; }
    public int size() { return data.length; }
    @Override public byte m_7060_() { return TAG_LONG_ARRAY; }
    @Override public Tag m_6426_() { return new LongArrayTag(data.clone()); }
    @Override public void m_6434_(DataOutput output) throws IOException { output.writeInt(data.length); for (long v : data) output.writeLong(v); }
    @Override public String toString() { StringBuilder b = new StringBuilder("[L;"); for (int i = 0; i < data.length; i++) b.append(i == 0 ? "" : ",").append(data[i]).append("L"); return b.append(']').toString(); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.data, data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
}
