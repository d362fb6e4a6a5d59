// Stand-in for Minecraft's net.minecraft.tags.TagKey (the game is not served here): a named tag of a registry.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TagKey<T> {
    private static final Map<String, TagKey<?>> VALUES = new ConcurrentHashMap<>();
    private final ResourceLocation location;

    private TagKey(ResourceLocation location) {
        this.location = location;
    }

    /** create: tags are interned, so equal tags are the same object. */
    @SuppressWarnings("unchecked")
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return (TagKey<T>) VALUES.computeIfAbsent(registry.m_135782_() + "#" + location, k -> new TagKey<>(location));
    }

    @Override
    public String toString() {
        return "TagKey[" + location + "]";
    }
}
