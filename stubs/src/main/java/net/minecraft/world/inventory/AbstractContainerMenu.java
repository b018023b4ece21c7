// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.AbstractContainerMenu (not the real class): only the members the mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    public final int f_38840_; private final MenuType<?> menuType;
    protected AbstractContainerMenu(MenuType<?> type, int id) { menuType = type; f_38840_ = id; }
    public MenuType<?> m_6772_() { if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type"); return menuType; }
    protected Slot m_38897_(Slot slot) { slot.f_40219_ = f_38839_.size(); f_38839_.add(slot); return slot; }
    public Slot m_38853_(int index) { return f_38839_.get(index); }
    /**
     * Empty, so no slot change is sent anywhere, unlike Minecraft's, which syncs changes to
     * listeners.
     */
    public void m_38946_() {}
    public void m_6199_(net.minecraft.world.Container container) { m_38946_(); }
    public abstract boolean m_6875_(Player player);
    public abstract ItemStack m_7648_(Player player, int index);
    public void m_6877_(Player player) {}
    public boolean m_6366_(Player player, int button) { return false; }
}
