package com.ixtaren.extremedisasters;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Parsed representation of one meteor type.
 *
 * CSV fields (14 total):
 *   0  meteorBlockName    block id
 *   1  weight             int
 *   2  debrisBlockName    block id
 *   3  debrisMin          int
 *   4  debrisMax          int
 *   5  debrisMaxHorizVel  double
 *   6  debrisMaxVertVel   double
 *   7  explosionSize      float
 *   8  minHorizVel        double
 *   9  maxHorizVel        double
 *  10  minDownVel         double
 *  11  maxDownVel         double
 *  12  trailParticleName  particle id
 *  13  trailCount         int
 */
public class MeteorTypeConfig {
    /**
     * Fields are stored exactly as parsed, and min/max pairs are not checked against each other.
     */
    public final String meteorBlockName;
    public final int    weight;
    public final String debrisBlockName;
    public final int    debrisMin;
    public final int    debrisMax;
    public final double debrisMaxHorizVel;
    public final double debrisMaxVertVel;
    public final float  explosionSize;
    public final double minHorizVel;
    public final double maxHorizVel;
    public final double minDownVel;
    public final double maxDownVel;
    public final String trailParticleName;
    public final int    trailCount;

    // Cached block objects — populated lazily on first use.
    private Block meteorBlockCached;
    private Block debrisBlockCached;

    // Cached particle type — populated lazily, null if blank or not found.
    private SimpleParticleType trailParticleCached;
    /**
     * A separate flag is needed because null is a valid resolved result; without it a missing
     * particle would be looked up again on every call.
     */
    private boolean trailParticleResolved = false;

    public MeteorTypeConfig(
            String meteorBlockName, int weight,
            String debrisBlockName, int debrisMin, int debrisMax,
            double debrisMaxHorizVel, double debrisMaxVertVel,
            float explosionSize,
            double minHorizVel, double maxHorizVel,
            double minDownVel,  double maxDownVel,
            String trailParticleName, int trailCount) {
        this.meteorBlockName    = meteorBlockName;
        this.weight             = weight;
        this.debrisBlockName    = debrisBlockName;
        this.debrisMin          = debrisMin;
        this.debrisMax          = debrisMax;
        this.debrisMaxHorizVel  = debrisMaxHorizVel;
        this.debrisMaxVertVel   = debrisMaxVertVel;
        this.explosionSize      = explosionSize;
        this.minHorizVel        = minHorizVel;
        this.maxHorizVel        = maxHorizVel;
        this.minDownVel         = minDownVel;
        this.maxDownVel         = maxDownVel;
        this.trailParticleName  = trailParticleName;
        this.trailCount         = trailCount;
    }

    // ── Cached block accessors ─────────────────────────────────────────────────

    public Block getMeteorBlock() {
        // An unparseable or unregistered id yields the fallback block, and that result is cached,
        // so later registry changes are not picked up.
        if (meteorBlockCached == null) meteorBlockCached = parseBlock(meteorBlockName, Blocks.f_50069_);
        return meteorBlockCached;
    }

    public Block getDebrisBlock() {
        if (debrisBlockCached == null) debrisBlockCached = parseBlock(debrisBlockName, Blocks.f_49994_);
        return debrisBlockCached;
    }

    /**
     * Returns the resolved {@link SimpleParticleType}
     * for this type's trail particle, or {@code null} if the name is blank,
     * not found in the registry, or refers to a non-simple particle.
     */
    public SimpleParticleType getTrailParticle() {
        if (!trailParticleResolved) {
            // The flag is set before the lookup so that resolution happens once even when it ends
            // in null.
            trailParticleResolved = true;
            if (trailParticleName != null && !trailParticleName.isBlank()) {
                ResourceLocation rl =
                        ResourceLocation.m_135820_(trailParticleName.trim());
                if (rl != null) {
                    ParticleType<?> pt =
                            BuiltInRegistries.f_257034_.m_7745_(rl);
                    // Particle types that are not SimpleParticleType leave the trail null, the
                    // same as an unknown id.
                    if (pt instanceof SimpleParticleType spt) {
                        trailParticleCached = spt;
                    }
                }
            }
        }
        return trailParticleCached;
    }

    // ── Parsing ────────────────────────────────────────────────────────────────

    private static Block parseBlock(String name, Block fallback) {
        // Any exception from parsing or lookup, and a null parse result, both produce the fallback
        // rather than failing the caller.
        try {
            ResourceLocation rl =
                    ResourceLocation.m_135820_(name);
            if (rl == null) return fallback;
            return BuiltInRegistries.f_256975_
                    .m_6612_(rl).orElse(fallback);
        } catch (Exception e) { return fallback; }
    }

    /**
     * Parse a CSV string of the form
     * {@code "meteorBlock,weight,debrisBlock,debrisMin,debrisMax,
     *   horizVH,vertVH,explosionSize,minH,maxH,minDV,maxDV,
     *   trailParticle,trailCount"}.
     *
     * @return populated config, or {@code null} on malformed input
     */
    public static MeteorTypeConfig parse(String csv) {
        if (csv == null) return null;
        // The limit of 14 keeps extra commas inside the last field, where parseInt fails, so a
        // 15-field string returns null; 13 fields give length 13 and also return null.
        String[] p = csv.split(",", 14);
        if (p.length != 14) return null;
        // Only number errors reject the entry; block and particle ids stay as text and are
        // resolved lazily by the getters.
        try {
            return new MeteorTypeConfig(
                    p[0].trim(),
                    Integer.parseInt(p[1].trim()),
                    p[2].trim(),
                    Integer.parseInt(p[3].trim()),
                    Integer.parseInt(p[4].trim()),
                    Double.parseDouble(p[5].trim()),
                    Double.parseDouble(p[6].trim()),
                    Float.parseFloat(p[7].trim()),
                    Double.parseDouble(p[8].trim()),
                    Double.parseDouble(p[9].trim()),
                    Double.parseDouble(p[10].trim()),
                    Double.parseDouble(p[11].trim()),
                    p[12].trim(),
                    Integer.parseInt(p[13].trim()));
        } catch (NumberFormatException e) { return null; }
    }
}
