// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.Button (not the real class): a labelled button; pressing it runs its action.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button {
    /**
     * Unlike Minecraft's widgets, this button has no active flag and no narration, so it cannot be
     * greyed out.
     */
    private final Component message; private final OnPress onPress; private final int x, y, width, height;
    public boolean f_93624_ = true;
    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) { this.x = x; this.y = y; this.width = width; this.height = height; this.message = message; this.onPress = onPress; }
    /** builder */
    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }
    /** getMessage */
    public Component m_6035_() { return message; }
    /** onPress */
    public void m_5691_() { onPress.m_93750_(this); }
    /** getX */
    public int m_252754_() { return x; }
    /** getY */
    public int m_252907_() { return y; }

    public interface OnPress {
        /** onPress */
        void m_93750_(Button button);
    }
    public static class Builder {
        private final Component message; private final OnPress onPress; private int x, y, width = 150, height = 20;
        public Builder(Component message, OnPress onPress) { this.message = message; this.onPress = onPress; }
        /** bounds */
        public Builder m_252987_(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        /** build */
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
}
