// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.ChestMenu (not the real class): a chest's or barrel's slots, then the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    /** The container is told it is open (startOpen) until the menu is removed (stopOpen). */
    public ChestMenu(int id, Inventory inventory, Container container) {
        super(null, id); this.container = container; container.m_5856_(inventory.f_35978_);
        for (int i = 0; i < container.m_6643_(); i++) m_38897_(new Slot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory, i, 8 + i % 9 * 18, 103 + (i / 9 - 1) * 18));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory, i, 8 + i * 18, 161));
    }
    @Override public boolean m_6875_(Player player) { return container.m_6542_(player); }
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
    @Override public void m_6877_(Player player) { container.m_5785_(player); }
}
