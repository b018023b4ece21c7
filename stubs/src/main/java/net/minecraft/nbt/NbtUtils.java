// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.NbtUtils (not the real class): block states to and from {Name, Properties} tags.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    /** readBlockState: an unknown block reads as air, unknown properties are skipped */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", 8)) return Blocks.f_50016_.m_49966_();
        // The blocks argument goes unused in this stub, which looks the name up in the built-in
        // block registry; Minecraft's version resolves it through that getter.
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(tag.m_128461_("Name")));
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        if (tag.m_128425_("Properties", 10)) {
            CompoundTag properties = tag.m_128469_("Properties");
            for (Property property : state.m_61147_()) {
                if (!properties.m_128425_(property.m_61708_(), 8)) continue;
                var value = property.m_6215_(properties.m_128461_(property.m_61708_()));
                if (value.isPresent()) state = state.m_61124_(property, (Comparable) value.get());
            }
        }
        return state;
    }
    /** writeBlockState */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        if (!state.m_61147_().isEmpty()) {
            CompoundTag properties = new CompoundTag();
            for (Property property : state.m_61147_()) properties.m_128359_(property.m_61708_(), property.m_6940_(state.m_61143_(property)));
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }
}
