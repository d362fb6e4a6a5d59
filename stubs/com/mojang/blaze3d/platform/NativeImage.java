// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage (the game is not served here): a plain
// array of ABGR pixels, kept so that it can be looked at.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** setPixelRGBA: the value is packed as the game packs it, alpha-blue-green-red from the high byte. */
    public void m_84988_(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    /** getPixelRGBA, for the host to read back what was written. */
    public int m_84985_(int x, int y) {
        return pixels[y * width + x];
    }

    public int m_84982_() {
        return width;
    }

    public int m_85084_() {
        return height;
    }

    @Override
    public void close() {
    }
}
