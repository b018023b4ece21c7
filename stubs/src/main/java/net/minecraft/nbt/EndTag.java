// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.EndTag (not the real class): the end marker of a compound.
package net.minecraft.nbt;

import java.io.DataOutput;

public class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();
    private EndTag() {}
    @Override public byte m_7060_() { return TAG_END; }
    @Override public Tag m_6426_() { return this; }
    @Override public void m_6434_(DataOutput output) {}
    @Override public String toString() { return "END"; }
}
