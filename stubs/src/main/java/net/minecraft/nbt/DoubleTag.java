// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.DoubleTag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class DoubleTag extends NumericTag {
    private final double data;
    DoubleTag(double data) { this.data = data; }
    /** valueOf */
    public static DoubleTag m_128500_(double data) { return new DoubleTag(data); }
    @Override public Number m_7740_() { return data; }
    @Override public byte m_7060_() { return TAG_DOUBLE; }
    @Override public void m_6434_(DataOutput output) throws IOException { output.writeDouble(data); }
    @Override public String toString() { return data + "d"; }
}
