// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NumericTag (not the real class): the numeric tags' shared accessors.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number m_7740_();
    /** getAsLong */
    public long m_7046_() { return m_7740_().longValue(); }
    /** getAsInt */
    public int m_7047_() { return m_7740_().intValue(); }
    /** getAsShort */
    public short m_7053_() { return m_7740_().shortValue(); }
    /** getAsByte */
    public byte m_7063_() { return m_7740_().byteValue(); }
    /** getAsDouble */
    public double m_7061_() { return m_7740_().doubleValue(); }
    /** getAsFloat */
    public float m_7057_() { return m_7740_().floatValue(); }
    @Override public Tag m_6426_() { return this; }
    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).m_7740_().equals(m_7740_()); }
    @Override public int hashCode() { return m_7740_().hashCode(); }
}
