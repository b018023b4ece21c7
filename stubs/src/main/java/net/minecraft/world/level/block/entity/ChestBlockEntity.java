// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.ChestBlockEntity (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/** Open count kept by startOpen/stopOpen. */
public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    private int openCount; private net.minecraft.network.chat.Component customName;
    private String lootTable;
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); if (tag.m_128441_("LootTable")) lootTable = tag.m_128461_("LootTable"); }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); if (lootTable != null) tag.m_128359_("LootTable", lootTable); }
    public void m_58638_(net.minecraft.network.chat.Component name) { customName = name; }
    public net.minecraft.network.chat.Component m_7755_() { return customName != null ? customName : net.minecraft.network.chat.Component.m_237115_("container.chest"); }
    @Override public net.minecraft.network.chat.Component m_5446_() { return m_7755_(); }
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58918_, pos, state); }
    public static int m_59086_(BlockGetter level, BlockPos pos) { return level.m_7702_(pos) instanceof ChestBlockEntity c ? c.openCount : 0; }
    /**
     * Counts spectators too and plays no sound; Minecraft skips spectators and removed chests and
     * plays the open sound.
     */
    @Override public void m_5856_(Player player) { openCount++; }
    @Override public void m_5785_(Player player) { openCount = Math.max(0, openCount - 1); }
}
