// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayerGameMode (not the real class): only the members the mod calls.
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    /**
     * Sneaking bypasses the block only when this stack has an item, whereas the game bypasses it
     * when either hand holds one.
     */
    protected final ServerPlayer f_9245_; private GameType mode = GameType.SURVIVAL, previous;
    public ServerPlayerGameMode(ServerPlayer player) { f_9245_ = player; }
    public GameType m_9290_() { return mode; }
    public GameType m_9293_() { return previous; }
    public boolean m_143473_(GameType to) { if (to == mode) return false; previous = mode; mode = to; return true; }
    public boolean m_9294_() { return mode == GameType.SURVIVAL || mode == GameType.ADVENTURE; }
    public boolean m_9295_() { return mode == GameType.CREATIVE; }
    /** Uses the held item on a block: the block first, then the item. */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (mode == GameType.SPECTATOR) return InteractionResult.PASS;
        BlockState state = level.m_8055_(hit.m_82425_());
        if (!player.m_6144_() || stack.m_41619_()) { InteractionResult r = state.m_60664_(level, player, hand, hit); if (r.m_19077_()) return r; }
        if (stack.m_41619_()) return InteractionResult.PASS;
        return stack.m_41720_().m_6225_(new UseOnContext(player, hand, hit));
    }
}
