// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag (not the real class): only the members the mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6, TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_LONG_ARRAY = 12, TAG_ANY_NUMERIC = 99;
    /** write */
    void m_6434_(DataOutput output) throws IOException;
    /** getId */
    byte m_7060_();
    /** copy */
    Tag m_6426_();
    /** getAsString: the SNBT text */
    default String m_7916_() { return toString(); }
}
