// Stand-in for Minecraft's com.mojang.blaze3d.vertex.DefaultVertexFormat (the game is not served here): only the
// format the mods name.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /** POSITION_TEX_COLOR */
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color");

    private DefaultVertexFormat() {
    }
}
