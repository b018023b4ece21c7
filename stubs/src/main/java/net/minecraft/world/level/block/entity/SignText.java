// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.SignText (not the real class): only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/** One face of a sign, read from its saved tag (messages: four JSON text lines). */
public class SignText {
    private final CompoundTag tag;
    SignText(CompoundTag tag) { this.tag = tag; }
    /** getMessage */
    public Component m_277138_(int line, boolean filtered) {
        String json = tag.m_128437_("messages", 8).m_128778_(line);
        return json.isEmpty() ? Component.m_237119_() : Component.Serializer.m_130701_(json);
    }
}
