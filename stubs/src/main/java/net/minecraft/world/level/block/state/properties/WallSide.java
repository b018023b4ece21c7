// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.WallSide (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

public enum WallSide implements net.minecraft.util.StringRepresentable {
    NONE,LOW,TALL;
    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
    @Override public String toString() { return m_7912_(); }
}
