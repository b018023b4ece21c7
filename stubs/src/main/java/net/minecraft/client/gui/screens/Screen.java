// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen (not the real class): a titled screen holding buttons; the launcher's `click` line presses one.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_, f_96544_;
    private final List<Button> buttons = new ArrayList<>();
    protected Screen(Component title) { f_96539_ = title; }
    /** getTitle */
    public Component m_96636_() { return f_96539_; }
    /** init(Minecraft, width, height) */
    public final void m_6575_(Minecraft minecraft, int width, int height) { f_96541_ = minecraft; f_96547_ = minecraft.f_91062_; f_96543_ = width; f_96544_ = height; m_232761_(); }
    /** init */
    protected void m_7856_() {}
    /** rebuildWidgets */
    protected void m_232761_() { buttons.clear(); m_7856_(); }
    /** addRenderableWidget */
    protected <T extends Button> T m_142416_(T widget) { buttons.add(widget); return widget; }
    /** render */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { for (Button b : buttons) if (b.f_93624_) graphics.m_280653_(f_96547_, b.m_6035_(), b.m_252754_(), b.m_252907_(), 0xFFFFFF); }
    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) { graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }
    /** onClose */
    public void m_7379_() { f_96541_.m_91152_(null); }
    /** removed */
    public void m_7861_() {}
    /** The buttons now on the screen, in the order they were added. */
    public List<Button> buttons() { return List.copyOf(buttons); }
}
