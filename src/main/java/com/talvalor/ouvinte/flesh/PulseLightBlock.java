/*
 * A light block whose server tick callback hands the whole decision to PulseLanternLogic.expire,
 * which either renews the light or removes it.
 */
package com.talvalor.ouvinte.flesh;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class PulseLightBlock extends LightBlock {
    public PulseLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos position, RandomSource random) {
        PulseLanternLogic.expire(level, position);
    }
}
