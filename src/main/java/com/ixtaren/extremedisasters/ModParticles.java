/*
 * Registers this mod's custom particle types through a deferred register; its single entry,
 * fire_trail, is a simple particle type with no extra data.
 */
package com.ixtaren.extremedisasters;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {

    /**
     * Entries exist only after this register is attached to the mod event bus, which the mod
     * constructor does first.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, ExtremeDisasters.MOD_ID);

    // Custom fire trail particle
    public static final RegistryObject<SimpleParticleType> FIRE_TRAIL =
            PARTICLE_TYPES.register("fire_trail", () -> new SimpleParticleType(false));
}
