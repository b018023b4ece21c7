// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ClipContext (not the real class): only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
    private final Vec3 from, to; private final Block block; private final Fluid fluid; private final Entity entity;
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) { this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity; }
    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    /**
     * The entity is ignored, and every mode but COLLIDER gets one shared shape. The game uses the
     * entity's collision context and gives VISUAL and FALLDAMAGE_RESETTING their own shapes.
     */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) { return block == Block.COLLIDER ? state.m_60742_(level, pos, CollisionContext.m_82749_()) : state.m_60651_(level, pos, CollisionContext.m_82749_()); }
    boolean fluidHit(FluidState s) { return !s.m_76178_() && (fluid == Fluid.ANY || fluid == Fluid.SOURCE_ONLY && s.m_76170_() || fluid == Fluid.WATER && s.m_192917_(net.minecraft.world.level.material.Fluids.f_76193_)); }
}
