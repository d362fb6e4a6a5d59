// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection (the game is not served here): 16x16x16
// block states and the section's biome cells. No Mixin runtime runs here, so this class plays the mixin's part and
// implements the mod's accessor for its biomes field itself.
package net.minecraft.world.level.chunk;

import com.ixtaren.extremedisasters.mixin.LevelChunkSectionAccessor;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection implements LevelChunkSectionAccessor {
    private final BlockState[] states = new BlockState[4096];
    private PalettedContainerRO<Holder<Biome>> biomes;
    private int nonAir;

    public LevelChunkSection(PalettedContainerRO<Holder<Biome>> biomes) {
        this.biomes = biomes;
        java.util.Arrays.fill(states, Blocks.f_50016_.m_49966_());
    }

    /** getBlockState */
    public BlockState m_62982_(int x, int y, int z) {
        return states[(y << 8) | (z << 4) | x];
    }

    /** setBlockState: returns the state that was there */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) {
        int i = (y << 8) | (z << 4) | x;
        BlockState old = states[i];
        states[i] = state;
        nonAir += (state.m_60795_() ? 0 : 1) - (old.m_60795_() ? 0 : 1);
        return old;
    }

    /** hasOnlyAir */
    public boolean m_188008_() {
        return nonAir == 0;
    }

    /** getBiomes */
    public PalettedContainerRO<Holder<Biome>> m_187996_() {
        return biomes;
    }

    /** getNoiseBiome */
    public Holder<Biome> m_204433_(int x, int y, int z) {
        return biomes.m_63087_(x, y, z);
    }

    @Override
    public void extremeDisasters$setBiomes(PalettedContainerRO<Holder<Biome>> biomes) {
        this.biomes = biomes;
    }
}
