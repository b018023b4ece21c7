// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.VoxelShape (not the real class): only the members the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

/** A list of boxes in block-local coordinates. */
public class VoxelShape {
    final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = boxes; }
    public boolean m_83281_() { return boxes.isEmpty(); }
    public List<AABB> m_83299_() { return boxes; }
    public AABB m_83215_() { if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape."); AABB r = boxes.get(0); for (AABB b : boxes) r = r.m_82367_(b); return r; }
    public VoxelShape m_83216_(double x, double y, double z) { return new VoxelShape(boxes.stream().map(b -> b.m_82386_(x, y, z)).toList()); }
    public double m_83297_(net.minecraft.core.Direction.Axis axis) { AABB b = m_83215_(); return axis == net.minecraft.core.Direction.Axis.X ? b.f_82291_ : axis == net.minecraft.core.Direction.Axis.Y ? b.f_82292_ : b.f_82293_; }
}
