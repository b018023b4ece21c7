// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.MenuType (not the real class): only the members the mod calls.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<LecternMenu> f_39970_ = new MenuType<>();
}
