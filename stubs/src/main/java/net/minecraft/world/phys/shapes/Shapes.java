// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.Shapes (not the real class): only the members the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.phys.AABB;

/**
 * Unions here only append the two box lists, so overlapping boxes stay as separate entries, where
 * Minecraft merges them into one voxel shape.
 */
public final class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of()), BLOCK = new VoxelShape(List.of(new AABB(0, 0, 0, 1, 1, 1)));
    public static VoxelShape m_83040_() { return EMPTY; }
    public static VoxelShape m_83144_() { return BLOCK; }
    public static VoxelShape m_83048_(double x1, double y1, double z1, double x2, double y2, double z2) { return new VoxelShape(List.of(new AABB(x1, y1, z1, x2, y2, z2))); }
    public static VoxelShape m_83064_(AABB box) { return new VoxelShape(List.of(box)); }
    public static VoxelShape m_83110_(VoxelShape a, VoxelShape b) { List<AABB> l = new ArrayList<>(a.boxes); l.addAll(b.boxes); return new VoxelShape(l); }
    public static VoxelShape m_83124_(VoxelShape a, VoxelShape... more) { VoxelShape r = a; for (VoxelShape s : more) r = m_83110_(r, s); return r; }
    private Shapes() {}
}
