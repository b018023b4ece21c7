// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity (not the real class): the 27 slots chests and barrels share, kept for real.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container, net.minecraft.world.MenuProvider {
    private final ItemStack[] items = new ItemStack[27];
    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); java.util.Arrays.fill(items, ItemStack.f_41583_); }
    @Override public int m_6643_() { return items.length; }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    /** The filled slots are saved as Items (each with its Slot), so a command can read them. */
    @Override protected void m_183515_(net.minecraft.nbt.CompoundTag tag) { super.m_183515_(tag); net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag(); for (int i = 0; i < items.length; i++) if (!items[i].m_41619_()) { net.minecraft.nbt.CompoundTag t = items[i].m_41739_(new net.minecraft.nbt.CompoundTag()); t.m_128344_("Slot", (byte) i); list.add(t); } if (!list.isEmpty()) tag.m_128365_("Items", list); }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    @Override public ItemStack m_7407_(int slot, int count) { ItemStack s = items[slot]; if (s.m_41619_()) return ItemStack.f_41583_; ItemStack out = s.m_41777_(); int n = Math.min(count, s.m_41613_()); out.m_41764_(n); s.m_41774_(n); m_6596_(); return out; }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = items[slot]; items[slot] = ItemStack.f_41583_; return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.f_41583_ : stack; m_6596_(); }
    /** stillValid: the block entity is still in its level and the player within 8 blocks. */
    @Override public boolean m_6542_(Player player) { return f_58857_ == null || f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_() + .5, f_58858_.m_123342_() + .5, f_58858_.m_123343_() + .5) <= 64; }
    @Override public void m_6211_() { java.util.Arrays.fill(items, ItemStack.f_41583_); }
    /** Its 27 slots, then the player's inventory. */
    @Override public net.minecraft.world.inventory.AbstractContainerMenu m_7208_(int id, net.minecraft.world.entity.player.Inventory inventory, Player player) { return new net.minecraft.world.inventory.ChestMenu(id, inventory, this); }
}
