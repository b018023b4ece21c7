// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.BlockBehaviour (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Block behaviour with plain defaults: full cube, solid unless noCollission/air/liquid. */
public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    protected final boolean f_60443_;
    protected BlockBehaviour(Properties properties) { this.f_60439_ = properties; this.f_60443_ = properties.hasCollision; }
    public float m_155943_() { return f_60439_.destroyTime; }
    public float m_7325_() { return f_60439_.explosionResistance; }
    public SoundType m_49962_(BlockState state) { return f_60439_.soundType; }
    protected abstract Block m_7374_();

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {}
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { m_213897_(state, level, pos, random); }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {}
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }
    public void m_7458_(BlockState state, Level level, BlockPos pos, Entity entity) {}
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos from, boolean moved) {}
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos from) { return state; }
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_60443_ ? m_5940_(state, level, pos, ctx) : Shapes.m_83040_(); }
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }
    public boolean m_6724_(BlockState state) { return f_60439_.randomTicks; }
    public PushReaction m_5537_(BlockState state) { return f_60439_.pushReaction; }

    public static class Properties {
        float destroyTime, explosionResistance; boolean hasCollision = true, canOcclude = true, randomTicks, air, liquid, replaceable, requiresTool, noLoot;
        SoundType soundType = SoundType.f_56742_; ToIntFunction<BlockState> lightEmission = s -> 0; PushReaction pushReaction = PushReaction.NORMAL;
        float friction = 0.6F, speedFactor = 1F, jumpFactor = 1F;
        public static Properties m_284310_() { return new Properties(); }
        public static Properties m_60926_(BlockBehaviour block) {
            Properties o = block.f_60439_, p = new Properties();
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance; p.hasCollision = o.hasCollision; p.canOcclude = o.canOcclude; p.randomTicks = o.randomTicks;
            p.air = o.air; p.liquid = o.liquid; p.replaceable = o.replaceable; p.requiresTool = o.requiresTool; p.noLoot = o.noLoot; p.soundType = o.soundType; p.lightEmission = o.lightEmission;
            p.pushReaction = o.pushReaction; p.friction = o.friction; p.speedFactor = o.speedFactor; p.jumpFactor = o.jumpFactor; return p;
        }
        public Properties m_60913_(float destroy, float resist) { destroyTime = destroy; explosionResistance = Math.max(0, resist); return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_155954_(float destroy) { destroyTime = destroy; return this; }
        /**
         * No clamp here, so a negative value is kept; Minecraft's explosionResistance setter
         * raises it to zero, as the two-argument setter above does.
         */
        public Properties m_155956_(float resist) { explosionResistance = resist; return this; }
        public Properties m_60966_() { return m_60978_(0); }
        public Properties m_60918_(SoundType sound) { soundType = sound; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> light) { lightEmission = light; return this; }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties m_60977_() { randomTicks = true; return this; }
        public Properties m_60999_() { requiresTool = true; return this; }
        public Properties m_222994_() { noLoot = true; return this; }
        public Properties m_60993_() { noLoot = true; return this; }
        public Properties m_60996_() { air = true; return this; }
        public Properties m_278788_() { liquid = true; return this; }
        public Properties m_280170_() { liquid = true; return this; }
        public Properties m_278183_() { replaceable = true; return this; }
        public Properties m_278166_(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties m_60911_(float f) { friction = f; return this; }
        public Properties m_60956_(float f) { speedFactor = f; return this; }
        public Properties m_60967_(float f) { jumpFactor = f; return this; }
        /**
         * These setters ignore their arguments and change nothing in this stub, while Minecraft's
         * Properties records each value.
         */
        public Properties m_280606_() { return this; }
        public Properties m_280574_() { return this; }
        public Properties m_60991_(StatePredicate p) { return this; }
        public Properties m_60924_(StatePredicate p) { return this; }
        public Properties m_60960_(StatePredicate p) { return this; }
        public Properties m_60971_(StatePredicate p) { return this; }
        public Properties m_280658_(Object instrument) { return this; }
        public Properties m_284180_(Object mapColor) { return this; }
    }
    public interface StatePredicate { boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos); }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, ?> definition) { super(owner, values, definition); }
        protected abstract BlockState m_7160_();
        public Block m_60734_() { return f_61112_; }
        public boolean m_60713_(Block block) { return f_61112_ == block; }
        public boolean m_204336_(TagKey<Block> tag) { return tag.contains(f_61112_); }
        public boolean m_60795_() { return f_61112_.f_60439_.air; }
        public boolean m_278721_() { return f_61112_.f_60443_ && !m_60795_(); }
        public boolean m_280296_() { return m_278721_() && !f_61112_.f_60439_.liquid; }
        public boolean m_278200_() { return f_61112_.f_60439_.liquid; }
        public boolean m_247087_() { return m_60795_() || f_61112_.f_60439_.replaceable || f_61112_.f_60439_.liquid; }
        public boolean m_60815_() { return f_61112_.f_60439_.canOcclude; }
        public int m_60791_() { return f_61112_.f_60439_.lightEmission.applyAsInt(m_7160_()); }
        public float m_60800_(BlockGetter level, BlockPos pos) { return f_61112_.f_60439_.destroyTime; }
        public SoundType m_60827_() { return f_61112_.m_49962_(m_7160_()); }
        public FluidState m_60819_() { return f_61112_.m_5888_(m_7160_()); }
        public boolean m_155947_() { return f_61112_ instanceof net.minecraft.world.level.block.EntityBlock; }
        public boolean m_60823_() { return f_61112_.m_6724_(m_7160_()); }
        public PushReaction m_60811_() { return f_61112_.m_5537_(m_7160_()); }
        public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return f_61112_.m_5940_(m_7160_(), level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_61112_.m_5940_(m_7160_(), level, pos, ctx); }
        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return f_61112_.m_5939_(m_7160_(), level, pos, CollisionContext.m_82749_()); }
        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_61112_.m_5939_(m_7160_(), level, pos, ctx); }
        public boolean m_60838_(BlockGetter level, BlockPos pos) { VoxelShape s = m_60812_(level, pos); return !s.m_83281_() && s.m_83299_().size() == 1 && s.m_83215_().m_82362_() >= 1 && s.m_83215_().m_82376_() >= 1 && s.m_83215_().m_82385_() >= 1; }
        public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60815_() && m_60838_(level, pos); }
        /**
         * The face argument is ignored, so every face counts as sturdy exactly when the collision
         * shape is judged a full block; Minecraft checks the support shape of the given face.
         */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return m_60838_(level, pos); }
        public boolean m_60796_(BlockGetter level, BlockPos pos) { return m_60804_(level, pos); }
        public boolean m_60710_(LevelReader level, BlockPos pos) { return f_61112_.m_7898_(m_7160_(), level, pos); }
        public BlockState m_60717_(Rotation rotation) { return f_61112_.m_6843_(m_7160_(), rotation); }
        public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { return f_61112_.m_6227_(m_7160_(), level, hit.m_82425_(), player, hand, hit); }
        public void m_60682_(Level level, BlockPos pos, Entity entity) { f_61112_.m_7458_(m_7160_(), level, pos, entity); }
        public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { f_61112_.m_213897_(m_7160_(), level, pos, random); }
        public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { f_61112_.m_213898_(m_7160_(), level, pos, random); }
        public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moved) { f_61112_.m_6807_(m_7160_(), level, pos, old, moved); }
        public void m_60753_(Level level, BlockPos pos, BlockState next, boolean moved) { f_61112_.m_6810_(m_7160_(), level, pos, next, moved); }
    }
}
