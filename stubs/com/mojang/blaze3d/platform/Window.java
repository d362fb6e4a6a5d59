// Stand-in for Minecraft's com.mojang.blaze3d.platform.Window (the game is not served here): a fixed
// 854x480 window at GUI scale 2, as the game opens by default.
package com.mojang.blaze3d.platform;

public class Window {
    private final int width = 854;
    private final int height = 480;
    private final double guiScale = 2.0D;

    /** getGuiScale */
    public double m_85449_() {
        return guiScale;
    }

    /** getWidth (framebuffer pixels) */
    public int m_85441_() {
        return width;
    }

    /** getHeight (framebuffer pixels) */
    public int m_85442_() {
        return height;
    }

    /** getGuiScaledWidth */
    public int m_85445_() {
        return (int) Math.ceil(width / guiScale);
    }

    /** getGuiScaledHeight */
    public int m_85446_() {
        return (int) Math.ceil(height / guiScale);
    }
}
