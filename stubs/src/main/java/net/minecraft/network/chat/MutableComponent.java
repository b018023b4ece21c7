// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent (not the real class): only the members the mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    public MutableComponent(ComponentContents contents) { this.contents = contents; }
    @Override public ComponentContents m_214077_() { return contents; }
    @Override public List<Component> m_7360_() { return siblings; }
    @Override public List<ChatFormatting> formats() { return formats; }
    /** append */
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }
    /** append */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }
    /** withStyle: a colour replaces the colour before it */
    public MutableComponent m_130940_(ChatFormatting format) {
        if (format.m_126664_()) formats.removeIf(ChatFormatting::m_126664_);
        if (format == ChatFormatting.RESET) formats.clear(); else if (!formats.contains(format)) formats.add(format);
        return this;
    }
    /** withStyle */
    public MutableComponent m_130944_(ChatFormatting... formats) { for (ChatFormatting f : formats) m_130940_(f); return this; }
    /**
     * Gives the plain text, unlike Minecraft, whose MutableComponent.toString describes the
     * contents, style and siblings.
     */
    @Override public String toString() { return getString(); }
    @Override public boolean equals(Object o) { return o instanceof MutableComponent m && m.contents.equals(contents) && m.siblings.equals(siblings) && m.formats.equals(formats); }
    @Override public int hashCode() { return contents.hashCode() * 31 + siblings.hashCode(); }
}
