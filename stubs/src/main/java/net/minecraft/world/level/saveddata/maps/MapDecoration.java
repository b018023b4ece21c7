// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.saveddata.maps.MapDecoration (not the real class): only the members the mod calls.
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
    public enum Type { PLAYER, FRAME, RED_MARKER, BLUE_MARKER, TARGET_X, TARGET_POINT, PLAYER_OFF_MAP, PLAYER_OFF_LIMITS, MANSION, MONUMENT;
        public byte m_77803_() { return (byte) ordinal(); } }
}
