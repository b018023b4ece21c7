// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.GenerationStep (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen;

public final class GenerationStep {
    public enum Carving { AIR, LIQUID }
    public enum Decoration { RAW_GENERATION, LAKES, LOCAL_MODIFICATIONS, UNDERGROUND_STRUCTURES, SURFACE_STRUCTURES, STRONGHOLDS, UNDERGROUND_ORES, UNDERGROUND_DECORATION, FLUID_SPRINGS, VEGETAL_DECORATION, TOP_LAYER_MODIFICATION }
    private GenerationStep() {}
}
