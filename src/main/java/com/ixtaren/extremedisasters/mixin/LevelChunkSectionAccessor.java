package com.ixtaren.extremedisasters.mixin;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainerRO;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link LevelChunkSection}'s biome palette field for swapping in a new
 * {@link PalettedContainerRO}.
 */
@Mixin(LevelChunkSection.class)
public interface LevelChunkSectionAccessor {
    /**
     * Mixin generates this setter for the biomes field. The prefixed name keeps it from clashing
     * with other accessors.
     */
    @Accessor("biomes")
    void extremeDisasters$setBiomes(PalettedContainerRO<Holder<Biome>> biomes);
}
