// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.Climate (not the real class): only the members the mod calls.
package net.minecraft.world.level.biome;

public class Climate {
    public interface Sampler {}
    public static Sampler m_207841_() { return new Sampler() {}; }
}
