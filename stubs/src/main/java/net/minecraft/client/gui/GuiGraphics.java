// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics (not the real class): counts the rectangles filled and keeps the text drawn this frame; nothing is shown.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private int fills;
    private final List<String> texts = new ArrayList<>();
    /** pose */
    public PoseStack m_280168_() { return pose; }
    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) { if (x2 != x1 && y2 != y1 && (color >>> 24) != 0) fills++; }
    /** drawString(Font, String, x, y, color, shadow) */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(text); return x + font.m_92895_(text); }
    /** drawString(Font, String, x, y, color) */
    public int m_280488_(Font font, String text, int x, int y, int color) { return m_280056_(font, text, x, y, color, true); }
    /** drawCenteredString(Font, Component, ...) */
    public void m_280653_(Font font, Component text, int x, int y, int color) { texts.add(text.getString()); }
    public int fills() { return fills; }
    public List<String> texts() { return texts; }
}
