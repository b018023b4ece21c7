// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.BlockGetter (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter extends LevelHeightAccessor {
    BlockEntity m_7702_(BlockPos pos);
    BlockState m_8055_(BlockPos pos);
    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    default int m_7146_(BlockPos pos) { return m_8055_(pos).m_60791_(); }
    /** Steps along the ray in 1/32 block steps and stops in the first block shape (and fluid, when asked) it enters. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_(), d = to.m_82546_(from);
        double len = d.m_82553_(); int steps = Math.max(1, (int) Math.ceil(len * 32));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_165921_(to, (double) i / steps); BlockPos pos = BlockPos.m_274446_(p);
            if (pos.equals(last)) continue; last = pos;
            BlockState state = m_8055_(pos);
            VoxelShape shape = ctx.m_45694_(state, this, pos);
            boolean fluid = ctx.fluidHit(m_6425_(pos));
            if (fluid || !shape.m_83281_()) {
                // Hits here give the face nearest the reversed ray, while the game's clip gives
                // the face the ray actually entered. A fluid hit also gives the sample point, not
                // the exact point of entry.
                if (fluid) return new BlockHitResult(p, net.minecraft.core.Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_), pos, false);
                for (AABB box : shape.m_83299_()) {
                    AABB b = box.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                    var hit = b.m_82371_(from, to);
                    if (hit.isPresent()) return new BlockHitResult(hit.get(), net.minecraft.core.Direction.m_122366_(-d.f_82479_, -d.f_82480_, -d.f_82481_), pos, false);
                }
            }
        }
        // The game's miss result takes its face from start minus end, pointing back toward the
        // start; this one points along the ray.
        return BlockHitResult.m_82426_(to, net.minecraft.core.Direction.m_122366_(d.f_82479_, d.f_82480_, d.f_82481_), BlockPos.m_274446_(to));
    }
}
