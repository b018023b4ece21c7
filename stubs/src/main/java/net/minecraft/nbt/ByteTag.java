// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ByteTag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ByteTag extends NumericTag {
    private final byte data;
    ByteTag(byte data) { this.data = data; }
    /** valueOf */
    public static ByteTag m_128266_(byte data) { return new ByteTag(data); }
    @Override public Number m_7740_() { return data; }
    @Override public byte m_7060_() { return TAG_BYTE; }
    @Override public void m_6434_(DataOutput output) throws IOException { output.writeByte(data); }
    @Override public String toString() { return data + "b"; }
}
