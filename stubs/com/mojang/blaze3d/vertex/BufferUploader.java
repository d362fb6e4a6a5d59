// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferUploader (the game is not served here): nothing is
// uploaded; the draws and their vertices are counted so they can be looked at.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private static int draws;
    private static int lastVertexCount;

    private BufferUploader() {
    }

    /** drawWithShader */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        draws++;
        lastVertexCount = buffer.vertexCount();
    }

    /** Draw calls so far, for the host. */
    public static int draws() {
        return draws;
    }

    /** Vertices of the last draw, for the host. */
    public static int lastVertexCount() {
        return lastVertexCount;
    }
}
