// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.HorizontalDirectionalBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class HorizontalDirectionalBlock extends Block {
    public static final DirectionProperty f_54117_ = BlockStateProperties.f_61374_;
    public HorizontalDirectionalBlock(BlockBehaviour.Properties p) { super(p); }
    /**
     * A state without facing is returned unchanged; the game's version would throw.
     */
    @Override public BlockState m_6843_(BlockState s, Rotation r) { return s.m_61138_(f_54117_) ? s.m_61124_(f_54117_, r.m_55954_(s.m_61143_(f_54117_))) : s; }
}
