// Stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions (the game is not served here).
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
