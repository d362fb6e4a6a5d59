// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (the game is not served here): the block,
// particle type and mob effect registries, filled with what the mods name.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    /** BLOCK */
    public static final Registry<Block> f_256975_ = new Registry<>(Registries.f_256747_);
    /** PARTICLE_TYPE */
    public static final Registry<ParticleType<?>> f_257034_ = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("particle_type")));
    /** MOB_EFFECT */
    public static final Registry<MobEffect> f_256974_ = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("mob_effect")));

    static {
        Blocks.bootstrap();
        ParticleTypes.bootstrap();
        MobEffects.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
