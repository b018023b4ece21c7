// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.saveddata.SavedData (not the real class): only the members the mod calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;
    public abstract CompoundTag m_7176_(CompoundTag tag);
    public void m_77762_() { dirty = true; }
    public void m_77760_(boolean d) { dirty = d; }
    public boolean m_77764_() { return dirty; }
}
