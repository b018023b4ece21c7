// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.Slot (not the real class): a view of one container slot.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Slot {
    public final Container f_40218_; private final int slot; public int f_40219_; public final int f_40220_, f_40221_;
    public Slot(Container container, int slot, int x, int y) { f_40218_ = container; this.slot = slot; f_40220_ = x; f_40221_ = y; }
    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }
    public boolean m_6657_() { return !m_7993_().m_41619_(); }
    public void m_5852_(ItemStack stack) { f_40218_.m_6836_(slot, stack); m_6654_(); }
    public void m_269060_(ItemStack stack) { m_5852_(stack); }
    public void m_6654_() { f_40218_.m_6596_(); }
    public int m_150661_() { return slot; }
    public int getSlotIndex() { return slot; }
}
