// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntity (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type; protected final BlockPos f_58858_; private BlockState state; protected Level f_58857_; protected boolean f_58859_;
    private CompoundTag persistentData;
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { this.type = type; this.f_58858_ = pos.m_7949_(); this.state = state; }
    public BlockEntityType<?> m_58903_() { return type; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return state; }
    public void m_155250_(BlockState s) { state = s; }
    public Level m_58904_() { return f_58857_; }
    public void m_142339_(Level level) { f_58857_ = level; }
    public boolean m_58898_() { return f_58857_ != null; }
    public boolean m_58901_() { return f_58859_; }
    public void m_7651_() { f_58859_ = true; }
    public void m_6339_() { f_58859_ = false; }
    /**
     * Empty here; Minecraft's setChanged marks the chunk as needing a save and updates comparators
     * when a level is set.
     */
    public void m_6596_() {}
    public void m_142466_(CompoundTag tag) { if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData"); }
    protected void m_183515_(CompoundTag tag) { if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_()); }
    public CompoundTag m_187482_() { CompoundTag t = new CompoundTag(); m_183515_(t); return t; }
    public CompoundTag m_187480_() {
        CompoundTag t = m_187482_();
        Object id = net.minecraft.core.registries.BuiltInRegistries.f_257049_.m_7981_(type);
        if (id != null) t.m_128359_("id", id.toString());
        t.m_128405_("x", f_58858_.m_123341_()); t.m_128405_("y", f_58858_.m_123342_()); t.m_128405_("z", f_58858_.m_123343_());
        return t;
    }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
}
