// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes (the game is not served here): the particle
// types the mods name, registered under their ids.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    /** CAMPFIRE_COSY_SMOKE */
    public static final SimpleParticleType f_123777_ = reg("campfire_cosy_smoke");
    public static final SimpleParticleType FLAME = reg("flame");
    public static final SimpleParticleType SMOKE = reg("smoke");
    public static final SimpleParticleType LARGE_SMOKE = reg("large_smoke");
    public static final SimpleParticleType LAVA = reg("lava");

    private ParticleTypes() {
    }

    public static void bootstrap() {
    }

    private static SimpleParticleType reg(String name) {
        return Registry.m_122965_(BuiltInRegistries.f_257034_, new ResourceLocation(name), new SimpleParticleType(false));
    }
}
