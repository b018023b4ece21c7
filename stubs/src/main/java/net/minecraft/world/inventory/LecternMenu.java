// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.LecternMenu (not the real class): the book slot of a lectern.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class LecternMenu extends AbstractContainerMenu {
    private final Container lectern;
    public LecternMenu(int id) { this(id, new SimpleContainer(1)); }
    /**
     * No page data slot or page buttons here, unlike Minecraft's lectern menu.
     */
    public LecternMenu(int id, Container lectern) { super(MenuType.f_39970_, id); this.lectern = lectern; m_38897_(new Slot(lectern, 0, 0, 0)); }
    public ItemStack m_39835_() { return lectern.m_8020_(0); }
    @Override public boolean m_6875_(Player player) { return lectern.m_6542_(player); }
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
