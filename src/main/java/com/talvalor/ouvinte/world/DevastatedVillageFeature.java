/*
 * Places five ruined 7x7 houses around the feature origin, after checking that the ground there is
 * solid, dry and nearly level. Both the check and the building loop read the WORLD_SURFACE_WG
 * heightmap and treat the block one below the reported position as ground. Wall blocks drop out at
 * random through the context's random source, so each placement differs.
 */
package com.talvalor.ouvinte.world;

import com.talvalor.ouvinte.Content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/** Vilarejo devastado: cinco casas em ruínas, só em terreno sólido e quase plano. */
public final class DevastatedVillageFeature extends Feature<NoneFeatureConfiguration> {
    public DevastatedVillageFeature() { super(NoneFeatureConfiguration.f_67815_); }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos center = context.m_159777_();
        // Sentinel start values, so the first sample sets both.
        int min = 300, max = -64;
        // Samples a 3x3 grid 9 blocks apart. It returns false, placing nothing, at the first point
        // whose fluid state is not m_76178_ or whose block fails m_60804_.
        for (int dx : new int[]{-9, 0, 9}) for (int dz : new int[]{-9, 0, 9}) {
            BlockPos p = level.m_5452_(Heightmap.Types.WORLD_SURFACE_WG, center.m_7918_(dx, 0, dz)).m_7495_();
            if (!level.m_6425_(p).m_76178_() || !level.m_8055_(p).m_60804_(level, p)) return false;
            min = Math.min(min, p.m_123342_()); max = Math.max(max, p.m_123342_());
        }
        // Allows a spread of at most 5: heights 62 and 67 pass, 62 and 68 are rejected.
        if (max - min > 5) return false;
        // Houses sit at the four diagonal offsets of 8 and at the centre. With half-width 3 their
        // footprints (-11..-5, -3..3, 5..11) leave a one-block gap and never overlap.
        for (int[] o : new int[][]{{-8,-8},{8,-8},{-8,8},{8,8},{0,0}}) {
            BlockPos floor = level.m_5452_(Heightmap.Types.WORLD_SURFACE_WG, center.m_7918_(o[0], 0, o[1])).m_7495_();
            for (int dx = -3; dx <= 3; dx++) for (int dz = -3; dz <= 3; dz++) {
                level.m_7731_(floor.m_7918_(dx, 0, dz), Blocks.f_50224_.m_49966_(), 2);
                // Layers 1 to 5 above the floor: non-wall positions and all of layer 5 are set to
                // the fallback state, replacing any terrain inside.
                for (int y = 1; y <= 5; y++) {
                    BlockPos p = floor.m_7918_(dx, y, dz);
                    boolean wall = Math.abs(dx) == 3 || Math.abs(dz) == 3;
                    // A three-wide, three-high opening in the dz = 3 wall.
                    boolean door = dz == 3 && Math.abs(dx) <= 1 && y <= 3;
                    // Each wall block is kept with probability 3 in 4 (m_188503_(4) != 0); the
                    // bottom layer uses a different block from the dead wood above it.
                    if (wall && !door && y <= 4 && context.m_225041_().m_188503_(4) != 0) level.m_7731_(p, (y == 1 ? Blocks.f_50652_ : Content.DEAD_WOOD.get()).m_49966_(), 2);
                    else level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
                // Corner posts get a block at layer 2, overwriting whatever the wall loop put
                // there.
                if (Math.abs(dx) == 3 && Math.abs(dz) == 3) level.m_7731_(floor.m_7918_(dx, 2, dz), Blocks.f_50353_.m_49966_(), 2);
            }
            level.m_7731_(floor.m_7918_(-2, 1, -2), Content.SPEAKER.get().m_49966_(), 2);
            level.m_7731_(floor.m_7918_(2, 1, -2), Blocks.f_50033_.m_49966_(), 2);
        }
        return true;
    }
}
