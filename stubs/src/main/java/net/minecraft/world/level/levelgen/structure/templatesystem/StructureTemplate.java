// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (not the real class): only the members the mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** A template read from data/NS/structures/PATH.nbt on the classpath (size, palette, blocks with their block-entity data); placed unrotated. */
public class StructureTemplate {
    private static final Map<ResourceLocation, StructureTemplate> LOADED = new ConcurrentHashMap<>();
    private final Vec3i size; private final List<BlockState> palette = new ArrayList<>(); private final List<CompoundTag> blocks = new ArrayList<>();
    private StructureTemplate(CompoundTag root) {
        ListTag s = root.m_128437_("size", Tag.TAG_INT); size = new Vec3i(s.m_128763_(0), s.m_128763_(1), s.m_128763_(2));
        for (Tag t : root.m_128437_("palette", Tag.TAG_COMPOUND)) palette.add(NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), (CompoundTag) t));
        for (Tag t : root.m_128437_("blocks", Tag.TAG_COMPOUND)) blocks.add((CompoundTag) t);
    }
    /** The template named id, read once; throws when the file is missing. */
    public static StructureTemplate get(ResourceLocation id) {
        return LOADED.computeIfAbsent(id, k -> {
            try (InputStream in = StructureTemplate.class.getResourceAsStream("/data/" + k.m_135827_() + "/structures/" + k.m_135815_() + ".nbt")) {
                if (in == null) throw new IllegalStateException("Missing structure template " + k);
                return new StructureTemplate(NbtIo.m_128939_(in));
            } catch (IOException e) { throw new IllegalStateException(e); }
        });
    }
    public Vec3i m_163801_() { return size; }
    /** The box the template fills with its corner at origin. */
    public BoundingBox box(BlockPos origin) { return new BoundingBox(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(), origin.m_123341_() + size.m_123341_() - 1, origin.m_123342_() + size.m_123342_() - 1, origin.m_123343_() + size.m_123343_() - 1); }
    /** Sets every block of the template at origin + its pos and loads each block entity's data, at its world position. */
    public void place(Level level, BlockPos origin) {
        for (CompoundTag b : blocks) {
            ListTag p = b.m_128437_("pos", Tag.TAG_INT);
            BlockPos at = origin.m_7918_(p.m_128763_(0), p.m_128763_(1), p.m_128763_(2));
            level.m_7731_(at, palette.get(b.m_128451_("state")), 2 | 16);
            if (!b.m_128441_("nbt")) continue;
            BlockEntity be = level.m_7702_(at); if (be == null) continue;
            CompoundTag data = b.m_128469_("nbt").m_6426_(); data.m_128405_("x", at.m_123341_()); data.m_128405_("y", at.m_123342_()); data.m_128405_("z", at.m_123343_());
            be.m_142466_(data); be.m_6596_();
        }
    }
}
