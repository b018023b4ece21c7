// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font (not the real class): a fixed-width font, 6 pixels per character.
package net.minecraft.client.gui;

public class Font {
    /** width(String) */
    public int m_92895_(String text) { return text == null ? 0 : text.length() * 6; }
}
