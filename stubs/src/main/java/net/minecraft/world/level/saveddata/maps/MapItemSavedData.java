// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.saveddata.maps.MapItemSavedData (not the real class): only the members the mod calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Centre, scale, dimension, lock and the 128x128 colour bytes, saved and loaded as the game names them. */
public class MapItemSavedData extends SavedData {
    public final int f_256718_, f_256789_; public final ResourceKey<Level> f_77887_; public final byte f_77890_; public final boolean f_77892_;
    private final boolean trackingPosition, unlimitedTracking;
    public byte[] f_77891_ = new byte[16384];
    private MapItemSavedData(int x, int z, byte scale, boolean tracking, boolean unlimited, boolean locked, ResourceKey<Level> dim) {
        f_256718_ = x; f_256789_ = z; f_77890_ = scale; trackingPosition = tracking; unlimitedTracking = unlimited; f_77892_ = locked; f_77887_ = dim;
    }
    public static MapItemSavedData m_164780_(double x, double z, byte scale, boolean tracking, boolean unlimited, ResourceKey<Level> dim) {
        int size = 128 * (1 << scale), cx = (int) Math.floor((x + 64) / size), cz = (int) Math.floor((z + 64) / size);
        return new MapItemSavedData(cx * size + size / 2 - 64, cz * size + size / 2 - 64, scale, tracking, unlimited, false, dim);
    }
    public static MapItemSavedData m_164807_(CompoundTag tag) {
        // A missing dimension falls back to the overworld here, where the game's loader throws;
        // banners and frames are not read.
        ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("dimension").isEmpty() ? "minecraft:overworld" : tag.m_128461_("dimension")));
        // The scale byte is taken as stored, unlike the game, which clamps it to 0..4.
        MapItemSavedData d = new MapItemSavedData(tag.m_128451_("xCenter"), tag.m_128451_("zCenter"), tag.m_128445_("scale"), !tag.m_128441_("trackingPosition") || tag.m_128471_("trackingPosition"), tag.m_128471_("unlimitedTracking"), tag.m_128471_("locked"), dim);
        byte[] c = tag.m_128463_("colors"); if (c.length == 16384) d.f_77891_ = c; return d;
    }
    @Override public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128359_("dimension", f_77887_.m_135782_().toString()); tag.m_128405_("xCenter", f_256718_); tag.m_128405_("zCenter", f_256789_); tag.m_128344_("scale", f_77890_);
        tag.m_128382_("colors", f_77891_); tag.m_128379_("trackingPosition", trackingPosition); tag.m_128379_("unlimitedTracking", unlimitedTracking); tag.m_128379_("locked", f_77892_); return tag;
    }
    public MapItemSavedData m_164775_() { MapItemSavedData d = new MapItemSavedData(f_256718_, f_256789_, f_77890_, trackingPosition, unlimitedTracking, true, f_77887_); d.f_77891_ = f_77891_.clone(); d.m_77762_(); return d; }
    public static void m_77925_(ItemStack stack, BlockPos pos, String id, MapDecoration.Type type) {
        CompoundTag root = stack.m_41784_(); ListTag list = root.m_128441_("Decorations") ? root.m_128437_("Decorations", 10) : new ListTag();
        // Unlike the game, no display MapColor is written for marker types that carry one.
        CompoundTag d = new CompoundTag(); d.m_128344_("type", type.m_77803_()); d.m_128359_("id", id); d.m_128347_("x", pos.m_123341_()); d.m_128347_("z", pos.m_123343_()); d.m_128347_("rot", 180.0);
        list.add(d); root.m_128365_("Decorations", list);
    }
}
