// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.BlockItem (not the real class): only the members the mod calls or overrides.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Item.Properties properties) { super(properties); this.block = block; }
    /** getBlock */
    public Block m_40614_() { return block; }
    /** getDescriptionId: the block's */
    @Override public String m_5524_() { return block.m_7705_(); }
    /** useOn: places the block against the clicked face */
    @Override public InteractionResult m_6225_(UseOnContext context) {
        var level = context.m_43725_();
        var pos = context.m_8083_().m_121945_(context.m_43719_());
        if (!level.m_8055_(pos).m_247087_()) return InteractionResult.FAIL;
        level.m_7731_(pos, block.m_49966_(), 11);
        if (context.m_43723_() == null || !context.m_43723_().m_7500_()) context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
