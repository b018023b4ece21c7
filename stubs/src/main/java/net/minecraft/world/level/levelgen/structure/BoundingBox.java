// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.BoundingBox (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

/** A box of blocks, both corners inclusive. */
public class BoundingBox {
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) { this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ; }
    public int m_162395_() { return minX; }
    public int m_162396_() { return minY; }
    public int m_162398_() { return minZ; }
    public int m_162399_() { return maxX; }
    public int m_162400_() { return maxY; }
    public int m_162401_() { return maxZ; }
    public BlockPos m_162394_() { return new BlockPos(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2); }
    @Override public String toString() { return "BoundingBox[" + minX + " " + minY + " " + minZ + " -> " + maxX + " " + maxY + " " + maxZ + "]"; }
}
