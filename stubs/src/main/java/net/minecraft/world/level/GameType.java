// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.GameType (not the real class): only the members the mod calls.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");
    private final int id; private final String name;
    GameType(int id, String name) { this.id = id; this.name = name; }
    public int m_46392_() { return id; }
    public String m_46405_() { return name; }
    public boolean m_46407_() { return this == CREATIVE; }
    public boolean m_46408_() { return this == SURVIVAL || this == ADVENTURE; }
    public boolean m_46409_() { return this == ADVENTURE || this == SPECTATOR; }
    public static GameType m_46393_(int id) { for (GameType t : values()) if (t.id == id) return t; return SURVIVAL; }
    public static GameType m_46400_(String name) { for (GameType t : values()) if (t.name.equals(name)) return t; return SURVIVAL; }
}
