/*
 * Builds a 9x9 cabin on a near-flat patch of natural ground and stocks it with journal chapters.
 * It runs either as a world-generation feature placed at a chunk's centre, or on demand near a
 * player. Both entry points pick a random chapter index bounded by JulioJournals.count() and pass
 * a centre column to build. build runs every terrain, clearance and occupancy check before writing
 * any block, so a rejected site is left as it was. The chest receives the chosen chapter and the
 * lectern gets the one after it.
 */
package com.talvalor.ouvinte.world;

import com.talvalor.ouvinte.JulioJournals;
import com.talvalor.ouvinte.Settings;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FurnaceBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.AABB;

public final class JulioCabinFeature extends Feature<NoneFeatureConfiguration> {
    public JulioCabinFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    /**
     * Returns false without touching the world when the Settings toggle is off. Otherwise it
     * centres the cabin in the middle of the placement chunk, at the chunk minimum plus 8 on x and
     * z, so chunk (2,-1) gives x 40, z -8.
     */
    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        if (!Settings.JULIO_CABINS.get()) {
            return false;
        }

        WorldGenLevel level = context.m_159774_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        BlockPos center = new BlockPos(chunk.m_45604_() + 8, 0, chunk.m_45605_() + 8);
        // The chapter is drawn from the placement context's random source, with
        // JulioJournals.count() as the bound.
        int chapter = context.m_225041_().m_188503_(JulioJournals.count());
        return build(level, center, chapter);
    }

    /**
     * Accepts a state with the checked block tag or one of four specific blocks. build uses it for
     * the surface under every footprint column and for every non-air block below the floor.
     */
    private static boolean ground(BlockState state) {
        return state.m_204336_(BlockTags.f_144274_)
                || state.m_60713_(Blocks.f_49992_)
                || state.m_60713_(Blocks.f_49993_)
                || state.m_60713_(Blocks.f_50069_)
                || state.m_60713_(Blocks.f_49994_);
    }

    /**
     * Passes a state that meets any one of three state tests. It is only applied to the five
     * layers above the floor.
     */
    private static boolean replaceable(BlockState state) {
        return state.m_60795_() || state.m_247087_() || state.m_204336_(BlockTags.f_13035_);
    }

    public static boolean build(WorldGenLevel level, BlockPos center, int chapter) {
        // maximum starts at one height bound and minimum at the other, so the first column sets
        // both. minimum's starting bound is the same upper limit that later caps maximum + 6.
        int maximum = level.m_141937_();
        int minimum = level.m_151558_();
        // the whole 9x9 footprint must sit on natural ground with no fluid above it
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // Steps one block down from the heightmap position, so surface is the top block of
                // the column and the fluid check looks at the space just above it.
                BlockPos surface = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                center.m_7918_(x, 0, z))
                        .m_7495_();
                if (!ground(level.m_8055_(surface))
                        || !level.m_6425_(surface.m_7494_()).m_76178_()) {
                    return false;
                }
                maximum = Math.max(maximum, surface.m_123342_());
                minimum = Math.min(minimum, surface.m_123342_());
            }
        }

        // Rejects sites whose surface heights span more than 2 blocks, and sites where six layers
        // above the highest surface would reach the upper limit. For example, heights 63, 64 and
        // 65 pass with the floor at 65.
        if (maximum - minimum > 2 || maximum + 6 >= level.m_151558_()) {
            return false;
        }

        // The floor sits at the highest surface, so lower columns are filled up to it.
        BlockPos floor = new BlockPos(center.m_123341_(), maximum, center.m_123343_());
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // Any block in layers 1 to 5 that fails these tests aborts the build before a
                // single block is written.
                for (int y = 1; y <= 5; y++) {
                    BlockPos at = floor.m_7918_(x, y, z);
                    BlockState state = level.m_8055_(at);
                    if (!replaceable(state)
                            || state.m_155947_()
                            || !level.m_6425_(at).m_76178_()) {
                        return false;
                    }
                }
            }
        }

        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // minimum - maximum is zero or negative, for example -2 for heights 63..65. The
                // scan covers everything from the lowest surface up to the floor layer, since the
                // fill and the floor overwrite these positions.
                for (int y = minimum - maximum; y <= 0; y++) {
                    BlockState state = level.m_8055_(floor.m_7918_(x, y, z));
                    if (state.m_155947_() || (!state.m_60795_() && !ground(state))) {
                        return false;
                    }
                }
            }
        }

        // This entity check only runs when the level is a ServerLevel, as it is when near calls
        // build. The box spans the full 9x9 footprint from the floor up six blocks, and its +5
        // corner reaches the far edge of the blocks at +4.
        if (level instanceof ServerLevel server) {
            AABB space = new AABB(floor.m_7918_(-4, 0, -4), floor.m_7918_(5, 6, 5));
            if (!server.m_45976_(LivingEntity.class, space).isEmpty()) {
                return false;
            }
        }

        // Every column of the 9x9 gets fill below the floor, a floor block and air in layers 1 to
        // 5, then a roof block at layer 4 over that air. Only the inner 7x7 goes on to the wall
        // step, so the roof overhangs the walls by one block.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                // fill the ground up to the floor level
                for (int y = minimum - maximum; y < 0; y++) {
                    level.m_7731_(floor.m_7918_(x, y, z),
                            Blocks.f_50652_.m_49966_(), 2);
                }
                level.m_7731_(floor.m_7918_(x, 0, z),
                        Blocks.f_50741_.m_49966_(), 2);
                for (int y = 1; y <= 5; y++) {
                    level.m_7731_(floor.m_7918_(x, y, z),
                            Blocks.f_50016_.m_49966_(), 2);
                }
                level.m_7731_(floor.m_7918_(x, 4, z),
                        Blocks.f_50399_.m_49966_(), 2);

                if (Math.abs(x) > 3 || Math.abs(z) > 3) {
                    continue;
                }
                // Walls form the ring at distance 3 from the centre, three blocks high, and the
                // four corner posts use a different block from the rest of the wall.
                boolean wall = Math.abs(x) == 3 || Math.abs(z) == 3;
                boolean corner = Math.abs(x) == 3 && Math.abs(z) == 3;
                if (wall) {
                    for (int y = 1; y <= 3; y++) {
                        level.m_7731_(floor.m_7918_(x, y, z),
                                (corner ? Blocks.f_50000_ : Blocks.f_50705_)
                                        .m_49966_(),
                                2);
                    }
                }
            }
        }

        // The door goes in the south wall at z = +3. It is written as separate lower and upper
        // halves with the same facing.
        BlockPos door = floor.m_7918_(0, 1, 3);
        level.m_7731_(door, Blocks.f_50484_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.LOWER), 2);
        level.m_7731_(door.m_7494_(), Blocks.f_50484_.m_49966_()
                .m_61124_(DoorBlock.f_52726_, Direction.SOUTH)
                .m_61124_(DoorBlock.f_52730_, DoubleBlockHalf.UPPER), 2);
        // Each window replaces one wall block at layer 2: the west and east walls on the centre
        // line, and one each on the south and north walls two columns off centre.
        for (BlockPos window : new BlockPos[] {
                floor.m_7918_(-3, 2, 0), floor.m_7918_(3, 2, 0),
                floor.m_7918_(-2, 2, 3), floor.m_7918_(2, 2, -3) }) {
            level.m_7731_(window, Blocks.f_50058_.m_49966_(), 2);
        }

        level.m_7731_(floor.m_7918_(-2, 1, 0),
                Blocks.f_50091_.m_49966_(), 2);
        level.m_7731_(floor.m_7918_(2, 1, 0),
                Blocks.f_50094_.m_49966_().m_61124_(FurnaceBlock.f_48683_, Direction.WEST),
                2);
        level.m_7731_(floor.m_7918_(0, 3, 0),
                Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true),
                2);
        level.m_7731_(floor.m_7918_(2, 3, -2),
                Blocks.f_50033_.m_49966_(), 2);
        // The bed spans two columns, with the foot at x = -1 and the head at x = -2, and both
        // halves face west so they match.
        level.m_7731_(floor.m_7918_(-1, 1, 1), Blocks.f_50028_.m_49966_()
                .m_61124_(BedBlock.f_54117_, Direction.WEST)
                .m_61124_(BedBlock.f_49440_, BedPart.FOOT), 2);
        level.m_7731_(floor.m_7918_(-2, 1, 1), Blocks.f_50028_.m_49966_()
                .m_61124_(BedBlock.f_54117_, Direction.WEST)
                .m_61124_(BedBlock.f_49440_, BedPart.HEAD), 2);

        BlockPos chestPos = floor.m_7918_(-2, 1, -2);
        BlockPos lecternPos = floor.m_7918_(1, 1, -2);
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_()
                .m_61124_(ChestBlock.f_51478_, Direction.SOUTH), 2);
        // The chest's block entity can only be fetched after the chest block is written. Slot 13
        // gets the chosen chapter and slots 10 and 16 get fixed item stacks.
        if (level.m_7702_(chestPos) instanceof ChestBlockEntity chest) {
            chest.m_58638_(Component.m_237113_("Pertences de Julio"));
            chest.m_6836_(13, JulioJournals.chapter(chapter));
            chest.m_6836_(10, new ItemStack(Items.f_42516_, 3));
            chest.m_6836_(16, new ItemStack(Items.f_42406_, 2));
            chest.m_6596_();
        }

        // the lectern holds the chapter following the one in the chest
        level.m_7731_(lecternPos, Blocks.f_50624_.m_49966_()
                .m_61124_(LecternBlock.f_54465_, Direction.SOUTH)
                .m_61124_(LecternBlock.f_54467_, true), 2);
        // chapter + 1 is passed to JulioJournals.chapter unchanged, so chapter 2 in the chest puts
        // chapter 3 on the lectern.
        if (level.m_7702_(lecternPos) instanceof LecternBlockEntity lectern) {
            lectern.m_59536_(JulioJournals.chapter(chapter + 1));
            lectern.m_6596_();
        }
        // Reached only when every check passed and every block was written.
        return true;
    }

    // tries to build a cabin at growing distances around the player; returns its surface position or null
    public static BlockPos near(ServerPlayer player) {
        // Tries up to 24 centres and returns at the first success. For each radius of 16, 24, 32
        // and 40, dz is minus or plus the radius and dx is 0, minus or plus it, giving six centres
        // per radius. Radius 16, for example, starts with (0,-16) and (0,16).
        ServerLevel level = player.m_284548_();
        for (int radius : new int[] { 16, 24, 32, 40 }) {
            for (int dx : new int[] { 0, -radius, radius }) {
                for (int dz : new int[] { -radius, radius }) {
                    BlockPos center = player.m_20183_().m_7918_(dx, 0, dz);
                    boolean loaded = true;
                    // The level test is run on the four footprint corners, and if any corner
                    // fails, build is skipped for that centre.
                    for (int x : new int[] { -4, 4 }) {
                        for (int z : new int[] { -4, 4 }) {
                            if (!level.m_46805_(center.m_7918_(x, 0, z))) {
                                loaded = false;
                            }
                        }
                    }
                    // Each attempt draws a fresh chapter from the player's random source. The
                    // returned heightmap position over the centre column is the block above the
                    // cabin's roof.
                    if (loaded
                            && build(level, center, player.m_217043_().m_188503_(JulioJournals.count()))) {
                        return level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                center);
                    }
                }
            }
        }
        // null means no candidate centre was both loaded and accepted by build.
        return null;
    }
}
