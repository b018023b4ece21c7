// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration { NoneFeatureConfiguration f_67737_ = NoneFeatureConfiguration.f_67816_; }
