// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ShortTag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class ShortTag extends NumericTag {
    private final short data;
    ShortTag(short data) { this.data = data; }
    /** valueOf */
    public static ShortTag m_129258_(short data) { return new ShortTag(data); }
    @Override public Number m_7740_() { return data; }
    @Override public byte m_7060_() { return TAG_SHORT; }
    @Override public void m_6434_(DataOutput output) throws IOException { output.writeShort(data); }
    @Override public String toString() { return data + "s"; }
}
