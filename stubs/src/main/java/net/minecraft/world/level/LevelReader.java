// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.LevelReader (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockGetter {
    ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean create);
    boolean m_7232_(int x, int z);
    int m_6924_(Heightmap.Types type, int x, int z);
    Holder<Biome> m_204166_(BlockPos pos);
    boolean m_5776_();
    RegistryAccess m_9598_();
    /**
     * Fixed at 63 for every level here; the game asks each level for its own sea level.
     */
    default int m_5736_() { return 63; }
    default ChunkAccess m_6325_(int x, int z) { return m_6522_(x, z, ChunkStatus.f_62326_, true); }
    default ChunkAccess m_46865_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_()); }
    default boolean m_46805_(BlockPos pos) { return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    default boolean m_46749_(BlockPos pos) { return m_46805_(pos); }
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    default boolean m_45527_(BlockPos pos) { return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_()); }
    default boolean m_46801_(BlockPos pos) { return !m_6425_(pos).m_76178_(); }
    default boolean m_46855_(AABB box) {
        for (BlockPos p : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_), (int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1, (int) Math.ceil(box.f_82293_) - 1))
            if (!m_6425_(p).m_76178_()) return true;
        return false;
    }
    /** No block shape (and, for the entity form, no other entity) inside the box. */
    default boolean m_45772_(AABB box) { return m_45756_(null, box); }
    /**
     * Ignores the entity and tests block collision shapes only, whereas the game also checks other
     * entities and the world border.
     */
    default boolean m_45756_(Entity entity, AABB box) {
        for (BlockPos p : BlockPos.m_121976_((int) Math.floor(box.f_82288_), (int) Math.floor(box.f_82289_), (int) Math.floor(box.f_82290_), (int) Math.ceil(box.f_82291_) - 1, (int) Math.ceil(box.f_82292_) - 1, (int) Math.ceil(box.f_82293_) - 1)) {
            VoxelShape s = m_8055_(p).m_60812_(this, p);
            for (AABB b : s.m_83299_()) if (b.m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_()).m_82381_(box)) return false;
        }
        return true;
    }
    /**
     * Ignores block light and sky darkness: 15 on or above the surface heightmap, else 0.
     */
    default int m_46803_(BlockPos pos) { return m_45527_(pos) ? 15 : 0; }
    default <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) { return m_9598_().<T>m_175515_(key).m_255303_(); }
    default boolean m_46739_(BlockPos pos) { return !m_151570_(pos) && pos.m_123341_() >= -30000000 && pos.m_123343_() >= -30000000 && pos.m_123341_() < 30000000 && pos.m_123343_() < 30000000; }
}
