// Stand-in for Minecraft's com.mojang.blaze3d.vertex.BufferBuilder (the game is not served here): counts the
// vertices it is given between begin and end, so what was drawn can be looked at.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder {
    private boolean building;
    private VertexFormat.Mode mode;
    private int vertices;

    /** begin */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        building = true;
        this.mode = mode;
        vertices = 0;
    }

    /** vertex(Matrix4f, x, y, z): the position is transformed as the game would, then dropped. */
    public BufferBuilder m_252986_(Matrix4f matrix, float x, float y, float z) {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        matrix.transformPosition(x, y, z, new org.joml.Vector3f());
        return this;
    }

    /** uv */
    public BufferBuilder m_7421_(float u, float v) {
        return this;
    }

    /** color */
    public BufferBuilder m_85950_(float r, float g, float b, float a) {
        return this;
    }

    /** endVertex */
    public void m_5752_() {
        vertices++;
    }

    /** end */
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(mode, vertices);
    }

    /** What one begin..end produced. */
    public record RenderedBuffer(VertexFormat.Mode mode, int vertexCount) {
    }
}
