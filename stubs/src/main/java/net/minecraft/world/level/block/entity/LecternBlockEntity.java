// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.LecternBlockEntity (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class LecternBlockEntity extends BlockEntity {
    private ItemStack book = ItemStack.f_41583_;
    public LecternBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58910_, pos, state); }
    /** The book is kept in the saved data as Book, so data merge block can place one. */
    @Override public void m_142466_(net.minecraft.nbt.CompoundTag tag) { super.m_142466_(tag); if (tag.m_128425_("Book", 10)) book = ItemStack.m_41712_(tag.m_128469_("Book")); }
    @Override protected void m_183515_(net.minecraft.nbt.CompoundTag tag) { super.m_183515_(tag); if (!book.m_41619_()) tag.m_128365_("Book", book.m_41739_(new net.minecraft.nbt.CompoundTag())); }
    public ItemStack m_59566_() { return book; }
    public boolean m_59567_() { return !book.m_41619_(); }
    public void m_59536_(ItemStack stack) { book = stack == null ? ItemStack.f_41583_ : stack; m_6596_(); }
}
