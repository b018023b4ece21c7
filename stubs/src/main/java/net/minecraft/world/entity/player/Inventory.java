// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.player.Inventory (not the real class): 36 main slots, 4 armour, 1 offhand, kept for real.
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    private final List<List<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    public int f_35977_;
    public final Player f_35978_;
    public Inventory(Player player) { f_35978_ = player; }
    public static int m_36059_() { return 9; }
    public static boolean m_36045_(int slot) { return slot >= 0 && slot < 9; }
    /**
     * Vanilla returns an empty stack when the selected index is not a hotbar slot; this reads
     * whatever main slot it points at.
     */
    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }
    public int m_36030_(ItemStack stack) {
        for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i;
        return -1;
    }
    public int m_36050_() { for (int i = 0; i < f_35974_.size(); i++) if (f_35974_.get(i).m_41619_()) return i; return -1; }
    public boolean m_36054_(ItemStack stack) { return m_36040_(-1, stack); }
    /**
     * Vanilla empties a creative player's stack that would not fit and returns true; here the
     * leftover stays and the result is false.
     */
    public boolean m_36040_(int slot, ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (slot == -1) {
            for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
                ItemStack s = f_35974_.get(i);
                // Vanilla merges into the selected slot, then the offhand, before other main
                // slots; here only main slots are tried, in index order.
                if (!s.m_41619_() && ItemStack.m_150942_(s, stack) && s.m_41753_() && s.m_41613_() < s.m_41741_()) { int n = Math.min(stack.m_41613_(), s.m_41741_() - s.m_41613_()); s.m_41769_(n); stack.m_41774_(n); }
            }
            while (!stack.m_41619_()) { int free = m_36050_(); if (free < 0) return false; int n = Math.min(stack.m_41613_(), stack.m_41741_()); f_35974_.set(free, stack.m_255036_(n)); stack.m_41774_(n); }
            return true;
        }
        // Vanilla merges into a matching stack already in the given slot; here an occupied slot
        // refuses the stack.
        if (!f_35974_.get(slot).m_41619_()) return false;
        f_35974_.set(slot, stack.m_41777_()); stack.m_41764_(0); return true;
    }
    /** tick: each stack's item gets its inventory tick, selected when its index is the selected one (as vanilla, for every compartment) */
    public void m_36068_() { for (List<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) { ItemStack s = c.get(i); if (!s.m_41619_()) s.m_41720_().m_6883_(s, f_35978_.m_9236_(), f_35978_, i, f_35977_ == i); } }
    public void m_150079_(ItemStack stack) { if (!m_36054_(stack) && !stack.m_41619_()) f_35978_.m_36176_(stack, false); }
    public boolean m_36063_(ItemStack stack) { for (List<ItemStack> c : compartments) for (ItemStack s : c) if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true; return false; }
    public int m_18947_(net.minecraft.world.item.Item item) { int n = 0; for (int i = 0; i < m_6643_(); i++) { ItemStack s = m_8020_(i); if (s.m_150930_(item)) n += s.m_41613_(); } return n; }
    public void m_36057_(ItemStack stack) { for (List<ItemStack> c : compartments) for (int i = 0; i < c.size(); i++) if (c.get(i) == stack) { c.set(i, ItemStack.f_41583_); return; } }
    private List<ItemStack> part(int[] slot) { for (List<ItemStack> c : compartments) { if (slot[0] < c.size()) return c; slot[0] -= c.size(); } return null; }
    @Override public int m_6643_() { return f_35974_.size() + f_35975_.size() + f_35976_.size(); }
    @Override public boolean m_7983_() { for (List<ItemStack> c : compartments) for (ItemStack s : c) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { int[] i = {slot}; List<ItemStack> c = part(i); return c == null ? ItemStack.f_41583_ : c.get(i[0]); }
    @Override public ItemStack m_7407_(int slot, int count) { ItemStack s = m_8020_(slot); if (s.m_41619_()) return ItemStack.f_41583_; ItemStack out = s.m_255036_(Math.min(count, s.m_41613_())); s.m_41774_(out.m_41613_()); if (s.m_41619_()) m_6836_(slot, ItemStack.f_41583_); return out; }
    @Override public ItemStack m_8016_(int slot) { ItemStack s = m_8020_(slot); m_6836_(slot, ItemStack.f_41583_); return s; }
    @Override public void m_6836_(int slot, ItemStack stack) { int[] i = {slot}; List<ItemStack> c = part(i); if (c != null) c.set(i[0], stack); }
    /**
     * Vanilla counts changes here; this does nothing.
     */
    @Override public void m_6596_() {}
    /**
     * Vanilla instead accepts any player within 8 blocks of an owner that is not removed; here
     * only the owner itself passes.
     */
    @Override public boolean m_6542_(Player player) { return player == f_35978_; }
    @Override public void m_6211_() { for (List<ItemStack> c : compartments) Collections.fill(c, ItemStack.f_41583_); }
    public ListTag m_36026_(ListTag out) {
        for (int i = 0; i < m_6643_(); i++) { ItemStack s = m_8020_(i); if (s.m_41619_()) continue; CompoundTag t = new CompoundTag(); t.m_128344_("Slot", (byte) (i < 36 ? i : i < 40 ? 100 + i - 36 : 150)); s.m_41739_(t); out.add(t); }
        return out;
    }
    public void m_36035_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) { CompoundTag t = list.m_128728_(i); int slot = t.m_128445_("Slot") & 255; ItemStack s = ItemStack.m_41712_(t);
            if (slot < 36) f_35974_.set(slot, s); else if (slot >= 100 && slot < 104) f_35975_.set(slot - 100, s); else if (slot == 150) f_35976_.set(0, s); }
    }
}
