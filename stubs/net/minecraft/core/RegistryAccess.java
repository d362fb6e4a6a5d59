// Stand-in for Minecraft's net.minecraft.core.RegistryAccess (the game is not served here): the level's data-driven
// registries; here the biomes the mods name.
package net.minecraft.core;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();
    private final Registry<Biome> biomes = new Registry<>(Registries.f_256952_);

    private RegistryAccess() {
        for (String name : new String[]{"plains", "snowy_slopes"}) {
            Registry.m_122965_(biomes, new ResourceLocation(name), new Biome());
        }
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        if ((Object) key == Registries.f_256952_) {
            return (Registry<T>) biomes;
        }
        throw new IllegalStateException("Missing registry: " + key);
    }
}
