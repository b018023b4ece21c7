// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.biome.BiomeSpecialEffects (not the real class): only the members the mod calls.
package net.minecraft.world.level.biome;

public class BiomeSpecialEffects {
    public final int f_47928_, f_47929_;
    public BiomeSpecialEffects(int waterColor, int waterFogColor) { f_47928_ = waterColor; f_47929_ = waterFogColor; }
    public int m_48018_() { return f_47928_; }
    public int m_48019_() { return f_47929_; }
}
