// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage (the game is not served here): a plain
// array of ABGR pixels.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    /** setPixelRGBA: the value is packed as the game packs it, alpha-blue-green-red from the high byte. */
    public void m_84988_(int x, int y, int abgr) {
        pixels[y * width + x] = abgr;
    }

    @Override
    public void close() {
    }
}
