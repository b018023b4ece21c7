// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.EntityBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock { BlockEntity m_142194_(BlockPos pos, BlockState state); }
