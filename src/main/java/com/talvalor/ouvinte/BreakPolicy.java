/*
 * Decides whether a block state may be broken. Glass, stained glass, stained glass panes, two
 * further specific blocks, and doors or trapdoors that also carry a given tag pass, while two
 * other specific blocks are refused first.
 */
package com.talvalor.ouvinte;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Allowlist of blocks that may be broken; everything else is left untouched. */
public final class BreakPolicy {
    private BreakPolicy() {}

    public static boolean allows(BlockState state) {
        Block block = state.m_60734_();
        // Checked before the allowlist, so these two blocks are refused even if a later clause
        // would match them.
        if (state.m_60713_(Blocks.f_50166_) || state.m_60713_(Blocks.f_50376_)) return false;
        return block instanceof GlassBlock
                || block instanceof StainedGlassBlock
                || block instanceof StainedGlassPaneBlock
                || state.m_60713_(Blocks.f_50185_)
                || state.m_60713_(Blocks.f_152498_)
                || block instanceof DoorBlock && state.m_204336_(BlockTags.f_13095_)
                || block instanceof TrapDoorBlock
                        && state.m_204336_(BlockTags.f_13102_);
    }
}
