// Stand-in for Minecraft's com.mojang.blaze3d.platform.NativeImage (the game is not served here): nothing here reads
// an image's pixels back, so none is kept.
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    public NativeImage(int width, int height, boolean clear) {
    }

    /** setPixelRGBA */
    public void m_84988_(int x, int y, int abgr) {
    }

    @Override
    public void close() {
    }
}
