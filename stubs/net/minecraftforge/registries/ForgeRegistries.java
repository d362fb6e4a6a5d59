// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistries (Forge is not served here): the registries the
// mods register into.
package net.minecraftforge.registries;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;

public class ForgeRegistries {
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = new IForgeRegistry<>(BuiltInRegistries.f_257034_);
}
