// Stand-in for Minecraft 1.20.1's net.minecraft.world.DifficultyInstance (not the real class): only the members the mod calls.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base; private final float effective;
    public DifficultyInstance(Difficulty base, long dayTime, long chunkTime, float moon) { this.base = base; effective = base == Difficulty.PEACEFUL ? 0 : .75f + base.m_19028_() * .5f; }
    public Difficulty m_19048_() { return base; }
    public float m_19056_() { return effective; }
}
