/*
 * Binds the fire trail particle type to FireTrailParticle.Provider through a sprite set, given the
 * particle provider registration event.
 */
package com.ixtaren.extremedisasters.client;

import com.ixtaren.extremedisasters.ModParticles;
import com.ixtaren.extremedisasters.client.particle.FireTrailParticle;

import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;

public class ClientParticleEvents {
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.FIRE_TRAIL.get(), FireTrailParticle.Provider::new);
    }
}
