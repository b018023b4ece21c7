// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.LecternBlockEntity (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.f_41583_;
    public LecternBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58910_, pos, state); }
    public ItemStack m_59566_() { return book; }
    public boolean m_59567_() { return !book.m_41619_(); }
    public void m_59536_(ItemStack stack) { book = stack == null ? ItemStack.f_41583_ : stack; m_6596_(); }
}
