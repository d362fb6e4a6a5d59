package com.ixtaren.extremedisasters.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * A short-lived ember left behind by volcanic bombs: it drifts up slowly, fades and shrinks, and
 * steps through the fire_trail sprite set as it ages.
 */
public class FireTrailParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected FireTrailParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        // The sender's motion is kept as given instead of the base constructor's jittered one.
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
        // Negative gravity makes the ember rise; friction slows it quickly so the trail stays
        // close to the bomb's path.
        this.f_107226_ = -0.1F;
        this.f_172258_ = 0.86F;
        this.f_107219_ = false;
        // 6 to 13 ticks: gone well before the bomb is far away.
        this.f_107225_ = 6 + this.f_107223_.m_188503_(8);
        this.f_107663_ *= 1.25F + this.f_107223_.m_188501_() * 0.5F;
        this.m_108339_(sprites);
    }

    @Override
    public void m_5989_() {
        super.m_5989_();
        // Fades from opaque to clear over the lifetime.
        this.f_107230_ = 1.0F - (float) this.f_107224_ / this.f_107225_;
        this.m_108339_(this.sprites);
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Half of the size is lost over the lifetime, e.g. size 0.2 at half its life draws at 0.15.
     */
    @Override
    public float m_5902_(float partialTick) {
        float life = (this.f_107224_ + partialTick) / this.f_107225_;
        return this.f_107663_ * (1.0F - 0.5F * Math.min(1.0F, life));
    }

    /**
     * Embers glow on their own, so they draw at full brightness whatever the light around them.
     */
    @Override
    protected int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            return new FireTrailParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
