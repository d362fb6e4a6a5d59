// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureAtlasSprite (the game is not served here):
// a sprite known by its texture name (no atlas is stitched here).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlasSprite {
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "sprite " + name;
    }
}
