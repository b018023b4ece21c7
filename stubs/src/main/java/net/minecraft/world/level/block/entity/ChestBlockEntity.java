// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.ChestBlockEntity (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** 27 slots, kept for real; open count kept by startOpen/stopOpen. */
public class ChestBlockEntity extends BlockEntity implements Container {
    private final ItemStack[] items = new ItemStack[27];
    private int openCount; private net.minecraft.network.chat.Component customName;
    private String lootTable;
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); if (tag.m_128441_("LootTable")) lootTable = tag.m_128461_("LootTable"); }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); if (lootTable != null) tag.m_128359_("LootTable", lootTable); }
    public void m_58638_(net.minecraft.network.chat.Component name) { customName = name; }
    public net.minecraft.network.chat.Component m_7755_() { return customName != null ? customName : net.minecraft.network.chat.Component.m_237115_("container.chest"); }
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58918_, pos, state); java.util.Arrays.fill(items, ItemStack.f_41583_); }
    public static int m_59086_(BlockGetter level, BlockPos pos) { return level.m_7702_(pos) instanceof ChestBlockEntity c ? c.openCount : 0; }
    @Override public int m_6643_() { return items.length; }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return items[slot]; }
    @Override public ItemStack m_7407_(int slot, int count) { ItemStack s = items[slot]; if (s.m_41619_()) return ItemStack.f_41583_; ItemStack out = s.m_41777_(); int n = Math.min(count, s.m_41613_()); out.m_41764_(n); s.m_41774_(n); m_6596_(); return out; }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = items[slot]; items[slot] = ItemStack.f_41583_; return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { items[slot] = stack == null ? ItemStack.f_41583_ : stack; m_6596_(); }
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { java.util.Arrays.fill(items, ItemStack.f_41583_); }
    @Override public void m_5856_(Player player) { openCount++; }
    @Override public void m_5785_(Player player) { openCount = Math.max(0, openCount - 1); }
}
