package com.ixtaren.extremedisasters;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Parses and holds one bomb-type config entry.
 *
 * Entry format (14 comma-separated fields):
 * bombBlock, weight,
 * debrisBlock, debrisMin, debrisMax, debrisMaxHorizVel, debrisMaxVertVel,
 * explosionSize,
 * minHorizVel, maxHorizVel, minVertVel, maxVertVel,
 * trailParticle, trailCount
 *
 * Example:
 * minecraft:tnt,1,minecraft:podzol,10,20,0.5,0.3,4.0,0.3,0.9,0.5,1.5,minecraft:flame,4
 *
 * Use an empty string for trailParticle to disable the trail.
 */
public class BombTypeConfig {

    /** Block ID of the flying block (e.g. "minecraft:tnt"). */
    public final String bombBlockName;
    /** Weighted random selection weight. */
    public final int weight;
    /** Block ID of the debris block. */
    public final String debrisBlockName;
    /** Minimum number of debris blocks. */
    public final int debrisMin;
    /** Maximum number of debris blocks. */
    public final int debrisMax;
    /** Maximum horizontal debris scatter speed. */
    public final double debrisMaxHorizVel;
    /** Maximum vertical debris scatter speed. */
    public final double debrisMaxVertVel;
    /** Explosion power/size. */
    public final float explosionSize;
    /** Minimum horizontal launch speed. */
    public final double minHorizVel;
    /** Maximum horizontal launch speed. */
    public final double maxHorizVel;
    /** Minimum upward launch speed. */
    public final double minVertVel;
    /** Maximum upward launch speed. */
    public final double maxVertVel;
    /**
     * Particle type registry ID for the flight-trail particle (e.g.
     * "minecraft:flame"),
     * or {@code ""} to disable.
     */
    public final String trailParticleName;
    /** Number of trail particles. */
    public final int trailCount;

    // ---- Cached resolved objects (populated lazily on first use) ----
    private Block bombBlockCached;
    private Block debrisBlockCached;
    private SimpleParticleType trailParticleCached;
    private boolean trailParticleResolved = false;

    /**
     * Values are stored as given; neither this constructor nor parse checks ranges or ordering,
     * such as debrisMin <= debrisMax.
     */
    public BombTypeConfig(String bombBlockName, int weight,
            String debrisBlockName, int debrisMin, int debrisMax,
            double debrisMaxHorizVel, double debrisMaxVertVel,
            float explosionSize,
            double minHorizVel, double maxHorizVel,
            double minVertVel, double maxVertVel,
            String trailParticleName, int trailCount) {
        this.bombBlockName = bombBlockName;
        this.weight = weight;
        this.debrisBlockName = debrisBlockName;
        this.debrisMin = debrisMin;
        this.debrisMax = debrisMax;
        this.debrisMaxHorizVel = debrisMaxHorizVel;
        this.debrisMaxVertVel = debrisMaxVertVel;
        this.explosionSize = explosionSize;
        this.minHorizVel = minHorizVel;
        this.maxHorizVel = maxHorizVel;
        this.minVertVel = minVertVel;
        this.maxVertVel = maxVertVel;
        this.trailParticleName = trailParticleName;
        this.trailCount = trailCount;
    }

    /** Resolves the configured bomb block, falling back to a default block. */
    public Block getBombBlock() {
        // The fallback is never null, so each block is resolved once and cached; an unknown ID
        // caches the fallback.
        if (bombBlockCached == null)
            bombBlockCached = parseBlock(bombBlockName, Blocks.f_50080_);
        return bombBlockCached;
    }

    /** Resolves the configured debris block, falling back to a default block. */
    public Block getDebrisBlock() {
        if (debrisBlockCached == null)
            debrisBlockCached = parseBlock(debrisBlockName, Blocks.f_50137_);
        return debrisBlockCached;
    }

    /**
     * Returns the resolved trail particle, or {@code null} if none / invalid.
     * Accepts any SimpleParticleType (e.g. {@code minecraft:flame},
     * {@code minecraft:lava},
     * {@code minecraft:smoke}).
     */
    public SimpleParticleType getTrailParticle() {
        if (!trailParticleResolved) {
            // Set before the lookup, so a blank, malformed or unknown name is tried only once and
            // then keeps returning null.
            trailParticleResolved = true;
            if (trailParticleName != null && !trailParticleName.isBlank()) {
                ResourceLocation rl = ResourceLocation.m_135820_(trailParticleName.trim());
                if (rl != null) {
                    var pt = BuiltInRegistries.f_257034_.m_7745_(rl);
                    // Particle types that are not a SimpleParticleType give null, the same as a
                    // missing one.
                    if (pt instanceof SimpleParticleType spt)
                        trailParticleCached = spt;
                }
            }
        }
        return trailParticleCached;
    }

    private static Block parseBlock(String name, Block fallback) {
        try {
            // A malformed ID (null result), an ID missing from the registry, or any exception all
            // yield the fallback.
            ResourceLocation rl = ResourceLocation.m_135820_(name);
            if (rl == null)
                return fallback;
            return BuiltInRegistries.f_256975_.m_6612_(rl).orElse(fallback);
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Parses a single config entry string. Returns {@code null} if the string is
     * invalid
     * (wrong field count or non-numeric values).
     */
    public static BombTypeConfig parse(String entry) {
        if (entry == null)
            return null;
        // limit=14 keeps empty fields, so an empty trailParticleName still counts
        String[] p = entry.split(",", 14);
        // With limit 14 the last field takes the rest of the string. A 15-field entry leaves "4,x"
        // in p[13], parseInt fails and null is returned; fewer fields also give null.
        if (p.length != 14)
            return null; // require exact field count
        try {
            // Every field is trimmed, so spaces after commas are accepted; only
            // NumberFormatException is caught here.
            return new BombTypeConfig(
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
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
