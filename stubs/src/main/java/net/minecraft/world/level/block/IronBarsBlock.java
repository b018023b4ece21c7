// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.IronBarsBlock (not the real class): only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;

public class IronBarsBlock extends Block {
    public IronBarsBlock(BlockBehaviour.Properties p) { super(p); }
}
