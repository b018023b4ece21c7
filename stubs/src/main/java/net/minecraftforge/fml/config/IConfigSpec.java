// Stand-in for Forge's net.minecraftforge.fml.config.IConfigSpec (not the real interface): what ModConfig holds.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    default boolean isLoaded() { return true; }
}
