// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics (the game is not served here): nothing is drawn; the
// text, fills and textures it is given are kept so that they can be looked at.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    /** Every text drawn, in order. */
    public final List<String> texts = new ArrayList<>();
    /** Every texture blitted, in order. */
    public final List<ResourceLocation> blits = new ArrayList<>();
    /** Filled rectangles, as {minX, minY, maxX, maxY, argb}. */
    public final List<int[]> fills = new ArrayList<>();
    private int scissorDepth;

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** drawString(Font, String, x, y, colour, dropShadow): returns where the text ends. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(text);
        return x + font.m_92895_(text);
    }

    /** drawString(Font, Component, x, y, colour, dropShadow) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return m_280056_(font, text.getString(), x, y, color, dropShadow);
    }

    /** fill */
    public void m_280509_(int minX, int minY, int maxX, int maxY, int color) {
        fills.add(new int[]{minX, minY, maxX, maxY, color});
    }

    /** enableScissor */
    public void m_280588_(int minX, int minY, int maxX, int maxY) {
        scissorDepth++;
    }

    /** disableScissor */
    public void m_280618_() {
        if (--scissorDepth < 0) {
            throw new IllegalStateException("Scissor stack underflow");
        }
    }

    /** blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight) */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blits.add(texture);
    }
}
