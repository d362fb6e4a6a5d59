// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry (Forge is not served here): a registry seen
// through Forge, here a view on the game's own registry.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
    private final Registry<V> registry;

    IForgeRegistry(Registry<V> registry) {
        this.registry = registry;
    }

    public void register(ResourceLocation key, V value) {
        Registry.m_122965_(registry, key, value);
    }
}
