// Stand-in for Minecraft 1.20.1's net.minecraft.world.SimpleContainer (not the real class): a fixed number of slots, kept for real.
package net.minecraft.world;

import java.util.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;
    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.f_41583_)); }
    public SimpleContainer(ItemStack... stacks) { items = new ArrayList<>(Arrays.asList(stacks)); }
    @Override public int m_6643_() { return items.size(); }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_; }
    @Override public ItemStack m_7407_(int slot, int count) { ItemStack s = m_8020_(slot); if (s.m_41619_()) return ItemStack.f_41583_; ItemStack out = s.m_255036_(Math.min(count, s.m_41613_())); s.m_41774_(out.m_41613_()); if (s.m_41619_()) items.set(slot, ItemStack.f_41583_); return out; }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); items.set(slot, ItemStack.f_41583_); return s; }
    /**
     * The stack goes in whole and m_6596_ below does nothing; Minecraft's SimpleContainer trims a
     * stack above the container's limit and notifies its listeners.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); }
    @Override public void m_6596_() {}
    @Override public boolean m_6542_(Player player) { return true; }
    @Override public void m_6211_() { Collections.fill(items, ItemStack.f_41583_); }
}
