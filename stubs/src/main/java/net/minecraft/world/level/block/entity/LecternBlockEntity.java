// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.LecternBlockEntity (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class LecternBlockEntity extends BlockEntity implements net.minecraft.world.MenuProvider {
    private ItemStack book = ItemStack.f_41583_;
    public LecternBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58910_, pos, state); }
    /** The book is kept in the saved data as Book, so data merge block can place one. */
    @Override public void m_142466_(net.minecraft.nbt.CompoundTag tag) { super.m_142466_(tag); if (tag.m_128425_("Book", 10)) book = ItemStack.m_41712_(tag.m_128469_("Book")); }
    @Override protected void m_183515_(net.minecraft.nbt.CompoundTag tag) { super.m_183515_(tag); if (!book.m_41619_()) tag.m_128365_("Book", book.m_41739_(new net.minecraft.nbt.CompoundTag())); }
    public ItemStack m_59566_() { return book; }
    public boolean m_59567_() { return !book.m_41619_(); }
    public void m_59536_(ItemStack stack) { book = stack == null ? ItemStack.f_41583_ : stack; m_6596_(); }
    @Override public net.minecraft.network.chat.Component m_5446_() { return net.minecraft.network.chat.Component.m_237115_("container.lectern"); }
    /** The menu's one slot is this lectern's book; it stays open while the lectern keeps its book and the player is within 8 blocks. */
    @Override public net.minecraft.world.inventory.AbstractContainerMenu m_7208_(int id, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.world.entity.player.Player player) {
        return new net.minecraft.world.inventory.LecternMenu(id, new net.minecraft.world.SimpleContainer(1) {
            @Override public ItemStack m_8020_(int slot) { return slot == 0 ? book : ItemStack.f_41583_; }
            @Override public void m_6836_(int slot, ItemStack stack) { if (slot == 0) m_59536_(stack); }
            @Override public boolean m_6542_(net.minecraft.world.entity.player.Player p) { return f_58857_ != null && f_58857_.m_7702_(f_58858_) == LecternBlockEntity.this && m_59567_() && p.m_20275_(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5) <= 64; }
        });
    }
}
