/*
 * Outside a red level this is an ordinary block item. Inside one, it places the music box only
 * where the target is at y 65, passes m_60795_, sits on a block passing m_60804_ and contains no
 * entity; any other target returns FAIL.
 */
package com.talvalor.ouvinte.expansion;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;

public final class MusicBoxItem extends BlockItem {
    public MusicBoxItem(Block block, Item.Properties p) { super(block, p); }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        if (!RedWorld.isRed(ctx.m_43725_())) return super.m_6225_(ctx);
        Player p = ctx.m_43723_();
        if (p == null) return InteractionResult.PASS;
        // The target is the position next to the clicked face, not the clicked block.
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        Level level = ctx.m_43725_();
        if (pos.m_123342_() != 65 || !level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7495_()).m_60804_(level,pos.m_7495_()) || !level.m_45933_(null,new AABB(pos)).isEmpty()) return InteractionResult.FAIL;
        // Only the server places the block, and it takes one item unless m_7500_ holds for the
        // player.
        if (!level.f_46443_) { level.m_46597_(pos, m_40614_().m_49966_()); if (!p.m_7500_()) ctx.m_43722_().m_41774_(1); }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
