// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.LongTag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class LongTag extends NumericTag {
    private final long data;
    LongTag(long data) { this.data = data; }
    /** valueOf */
    public static LongTag m_128882_(long data) { return new LongTag(data); }
    @Override public Number m_7740_() { return data; }
    @Override public byte m_7060_() { return TAG_LONG; }
    @Override public void m_6434_(DataOutput output) throws IOException { output.writeLong(data); }
    @Override public String toString() { return data + "L"; }
}
