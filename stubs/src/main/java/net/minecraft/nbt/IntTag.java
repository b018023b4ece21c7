// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.IntTag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class IntTag extends NumericTag {
    private final int data;
    IntTag(int data) { this.data = data; }
    /** valueOf */
    public static IntTag m_128679_(int data) { return new IntTag(data); }
    @Override public Number m_7740_() { return data; }
    @Override public byte m_7060_() { return TAG_INT; }
    @Override public void m_6434_(DataOutput output) throws IOException { output.writeInt(data); }
    @Override public String toString() { return data + ""; }
}
