// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.FloatTag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;
    FloatTag(float data) { this.data = data; }
    /** valueOf */
    public static FloatTag m_128566_(float data) { return new FloatTag(data); }
    @Override public Number m_7740_() { return data; }
    @Override public byte m_7060_() { return TAG_FLOAT; }
    @Override public void m_6434_(DataOutput output) throws IOException { output.writeFloat(data); }
    @Override public String toString() { return data + "f"; }
}
