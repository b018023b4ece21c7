// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.Window (not the real class): a fixed 854x480 window at GUI scale 2; nothing is shown.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width = 854, height = 480, scale = 2;
    /** getGuiScaledWidth */
    public int m_85445_() { return width / scale; }
    /** getGuiScaledHeight */
    public int m_85446_() { return height / scale; }
}
