// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.CommandStorage (not the real class): only the members the mod calls.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** /data storage: a compound tag per id, kept in memory. */
public class CommandStorage {
    private final Map<ResourceLocation, CompoundTag> tags = new LinkedHashMap<>();
    public CommandStorage() {}
    public CommandStorage(DimensionDataStorage storage) {}
    public synchronized CompoundTag m_78044_(ResourceLocation id) { return tags.computeIfAbsent(id, k -> new CompoundTag()); }
    public synchronized void m_78046_(ResourceLocation id, CompoundTag tag) { tags.put(id, tag); }
    public synchronized Stream<ResourceLocation> m_78035_() { return tags.keySet().stream().toList().stream(); }
}
