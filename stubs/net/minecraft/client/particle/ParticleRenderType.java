// Stand-in for Minecraft's net.minecraft.client.particle.ParticleRenderType (the game is not served here): the
// sheets particles are drawn in, by name only (nothing is drawn here).
package net.minecraft.client.particle;

public interface ParticleRenderType {
    /** TERRAIN_SHEET */
    ParticleRenderType f_107429_ = () -> "TERRAIN_SHEET";
    /** PARTICLE_SHEET_OPAQUE */
    ParticleRenderType f_107430_ = () -> "PARTICLE_SHEET_OPAQUE";
    /** PARTICLE_SHEET_TRANSLUCENT */
    ParticleRenderType f_107431_ = () -> "PARTICLE_SHEET_TRANSLUCENT";

    String name();
}
