// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.DoorBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.phys.BlockHitResult;

public class DoorBlock extends Block {
    public static final DirectionProperty f_52726_ = BlockStateProperties.f_61374_;
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;
    public static final EnumProperty<DoorHingeSide> f_52728_ = BlockStateProperties.f_61394_;
    public static final BooleanProperty f_52729_ = BlockStateProperties.f_61448_;
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_;
    private final BlockSetType type;
    public DoorBlock(BlockBehaviour.Properties p, BlockSetType type) {
        super(p); this.type = type;
        m_49959_(f_49792_.m_61090_().m_61124_(f_52726_, Direction.NORTH).m_61124_(f_52727_, false).m_61124_(f_52728_, DoorHingeSide.LEFT).m_61124_(f_52729_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }
    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_52730_, f_52726_, f_52727_, f_52728_, f_52729_); }
    public BlockSetType m_278668_() { return type; }
    public boolean m_52815_(BlockState s) { return s.m_61143_(f_52727_); }
    /** Opens or closes both halves. */
    public void m_153165_(net.minecraft.world.entity.Entity who, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(f_52727_) == open) return;
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        // Sets the other half directly; in the game only this half is written and the other
        // follows through neighbour shape updates.
        BlockState o = level.m_8055_(other); if (o.m_60713_(this)) level.m_7731_(other, o.m_61124_(f_52727_, open), 10);
        // Writes a log line instead of playing the door sound, and sends no game event.
        host.Log.print("sound", "block." + type.m_271800_() + "_door." + (open ? "open" : "close") + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
    }
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Any door toggles here, even one whose set type forbids opening by hand, where the game
        // passes.
        m_153165_(player, level, state, pos, !state.m_61143_(f_52727_));
        return InteractionResult.m_19078_(level.f_46443_);
    }
    @Override public BlockState m_6843_(BlockState s, Rotation r) { return s.m_61124_(f_52726_, r.m_55954_(s.m_61143_(f_52726_))); }
}
