// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Block (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int f_152388_ = 1, f_152389_ = 2, f_152390_ = 3, f_152392_ = 16;
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        f_49792_ = builder.m_61101_(Block::m_49966_, BlockState::new);
        defaultState = f_49792_.m_61090_();
    }
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    @Override protected Block m_7374_() { return this; }
    public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    /**
     * Empty here, while the game's version spawns break particles and angers piglins.
     */
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}
    public void m_141947_(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.Entity entity) {}
    private ResourceLocation key() { return BuiltInRegistries.f_256975_.m_7981_(this); }
    public String m_7705_() { ResourceLocation id = key(); return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'); }
    public net.minecraft.network.chat.MutableComponent m_49954_() { return Component.m_237115_(m_7705_()); }
    /**
     * Finds the item registered under the block's own id; the game instead uses the block-to-item
     * map filled by block items, giving air when none exists.
     */
    @Override public Item m_5456_() { return BuiltInRegistries.f_257033_.m_7745_(key()); }
    @Override public String toString() { ResourceLocation id = key(); return "Block{" + (id == null ? "unregistered" : id) + "}"; }
}
