// Stand-in for Minecraft's net.minecraft.client.renderer.texture.TextureManager (the game is not served here): keeps
// the textures registered by name until they are released.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new LinkedHashMap<>();
    private final Map<String, Integer> dynamicIds = new java.util.HashMap<>();

    /** register(String, DynamicTexture): files it under minecraft:dynamic/name_N, N counting per name from 1. */
    public ResourceLocation m_118490_(String name, DynamicTexture texture) {
        int id = dynamicIds.merge(name, 1, Integer::sum);
        ResourceLocation location = new ResourceLocation(String.format("dynamic/%s_%d", name, id));
        textures.put(location, texture);
        return location;
    }

    /** release */
    public void m_118513_(ResourceLocation location) {
        AbstractTexture texture = textures.remove(location);
        if (texture != null) {
            texture.close();
        }
    }

    /** How many textures are kept, for the host. */
    public int size() {
        return textures.size();
    }
}
