// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.SignBlockEntity (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

/** Front and back text kept as loaded and saved back. */
public class SignBlockEntity extends BlockEntity {
    private CompoundTag front = new CompoundTag(), back = new CompoundTag();
    public SignBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.f_58924_, pos, state); }
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); if (tag.m_128441_("front_text")) front = tag.m_128469_("front_text").m_6426_(); if (tag.m_128441_("back_text")) back = tag.m_128469_("back_text").m_6426_(); m_6596_(); }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); tag.m_128365_("front_text", front.m_6426_()); tag.m_128365_("back_text", back.m_6426_()); }
    /** getFrontText */
    public SignText m_277142_() { return new SignText(front); }
}
