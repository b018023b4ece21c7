// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.ListTag (not the real class): only the members the mod calls; a real list of one element type.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list;
    private byte type;
    public ListTag() { this(new ArrayList<>(), TAG_END); }
    ListTag(List<Tag> list, byte type) { this.list = list; this.type = type; }

    @Override public byte m_7060_() { return TAG_LIST; }
    /** getElementType */
    public byte m_7264_() { return type; }
    @Override public void m_6434_(DataOutput output) throws IOException {
        output.writeByte(list.isEmpty() ? TAG_END : type); output.writeInt(list.size());
        for (Tag tag : list) tag.m_6434_(output);
    }
    @Override public ListTag m_6426_() { List<Tag> copy = new ArrayList<>(); for (Tag t : list) copy.add(t.m_6426_()); return new ListTag(copy, type); }
    private boolean accepts(Tag tag) {
        if (tag.m_7060_() == TAG_END) return false;
        if (type == TAG_END || list.isEmpty()) { type = tag.m_7060_(); return true; }
        return type == tag.m_7060_();
    }
    @Override public int size() { return list.size(); }
    @Override public Tag get(int index) { return list.get(index); }
    @Override public Tag set(int index, Tag tag) { if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type); return list.set(index, tag); }
    @Override public void add(int index, Tag tag) { if (!accepts(tag)) throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + type); list.add(index, tag); }
    /**
     * Minecraft's ListTag resets its element type to the end type once the last element is
     * removed; this stub keeps the old type, so m_7264_ still returns it until clear or the next
     * add, which accepts any type into an empty list.
     */
    @Override public Tag remove(int index) { return list.remove(index); }
    @Override public void clear() { list.clear(); type = TAG_END; }
    /** getCompound */
    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    /** getList */
    public ListTag m_128744_(int i) { return i >= 0 && i < size() && list.get(i) instanceof ListTag l ? l : new ListTag(); }
    /** getShort */
    public short m_128757_(int i) { return i >= 0 && i < size() && list.get(i) instanceof ShortTag n ? n.m_7053_() : 0; }
    /** getInt */
    public int m_128763_(int i) { return i >= 0 && i < size() && list.get(i) instanceof IntTag n ? n.m_7047_() : 0; }
    /** getIntArray */
    public int[] m_128767_(int i) { return i >= 0 && i < size() && list.get(i) instanceof IntArrayTag a ? a.m_128648_() : new int[0]; }
    /** getDouble */
    public double m_128772_(int i) { return i >= 0 && i < size() && list.get(i) instanceof DoubleTag n ? n.m_7061_() : 0; }
    /** getFloat */
    public float m_128775_(int i) { return i >= 0 && i < size() && list.get(i) instanceof FloatTag n ? n.m_7057_() : 0; }
    /** getString */
    public String m_128778_(int i) { if (i < 0 || i >= size()) return ""; Tag t = list.get(i); return t.m_7060_() == TAG_STRING ? t.m_7916_() : t.toString(); }
    @Override public String toString() { StringBuilder b = new StringBuilder("["); for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i)); return b.append(']').toString(); }
    @Override public boolean equals(Object o) { return o == this || o instanceof ListTag l && l.list.equals(list); }
    @Override public int hashCode() { return list.hashCode(); }
}
