// Stand-in for Minecraft's com.mojang.blaze3d.vertex.VertexFormat (the game is not served here): a name only.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /** How vertices are grouped into primitives. */
    public enum Mode {
        LINES, TRIANGLES, QUADS
    }
}
