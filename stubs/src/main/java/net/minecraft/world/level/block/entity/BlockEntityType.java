// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntityType (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = register("chest", new BlockEntityType<>(ChestBlockEntity::new, Set.of()));
    public static final BlockEntityType<LecternBlockEntity> f_58910_ = register("lectern", new BlockEntityType<>(LecternBlockEntity::new, Set.of()));
    public static final BlockEntityType<SignBlockEntity> f_58924_ = register("sign", new BlockEntityType<>(SignBlockEntity::new, Set.of()));
    public static final BlockEntityType<BarrelBlockEntity> f_58906_ = register("barrel", new BlockEntityType<>(BarrelBlockEntity::new, Set.of()));
    public interface BlockEntitySupplier<T extends BlockEntity> { T m_155267_(BlockPos pos, BlockState state); }
    private final BlockEntitySupplier<? extends T> factory; private final Set<Block> validBlocks;
    /**
     * The dataType argument is ignored here; Minecraft stores it with the type.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Object dataType) { this(factory, validBlocks); }
    private BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }
    public T m_155264_(BlockPos pos, BlockState state) { return factory.m_155267_(pos, state); }
    /**
     * An empty block set accepts every state here; Minecraft's isValid only checks membership, so
     * an empty set accepts none.
     */
    public boolean m_155262_(BlockState state) { return validBlocks.isEmpty() || validBlocks.contains(state.m_60734_()); }
    private static <T extends BlockEntityType<?>> T register(String id, T type) { ((MappedRegistry<BlockEntityType<?>>) BuiltInRegistries.f_257049_).register(new ResourceLocation("minecraft", id), type); return type; }
    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory; private final Set<Block> blocks;
        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> blocks) { this.factory = factory; this.blocks = blocks; }
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, Set.of(blocks)); }
        public BlockEntityType<T> m_58966_(Object dataType) { return new BlockEntityType<>(factory, blocks); }
    }
}
