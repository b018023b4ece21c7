// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.StructureManager (not the real class): only the members the mod calls.
package net.minecraft.world.level;

/** No structures are placed by the stand-in; the manager only remembers its level. */
public class StructureManager {
    private final LevelAccessor level;
    public StructureManager(LevelAccessor level) { this.level = level; }
    public LevelAccessor level() { return level; }
}
