// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.RailShape (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.state.properties;

public enum RailShape implements net.minecraft.util.StringRepresentable {
    NORTH_SOUTH,EAST_WEST,ASCENDING_EAST,ASCENDING_WEST,ASCENDING_NORTH,ASCENDING_SOUTH,SOUTH_EAST,SOUTH_WEST,NORTH_WEST,NORTH_EAST;
    @Override public String m_7912_() { return name().toLowerCase(java.util.Locale.ROOT); }
    @Override public String toString() { return m_7912_(); }
}
