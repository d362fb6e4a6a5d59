// Stand-in for Minecraft's net.minecraft.server.level.ThreadedLevelLightEngine (the game is not served here): no light
// is computed; cleared sections and relit chunks are counted, and relighting marks the chunk's light correct.
package net.minecraft.server.level;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.DataLayer;
import net.minecraft.world.level.lighting.LevelLightEngine;

import java.util.concurrent.CompletableFuture;

public class ThreadedLevelLightEngine extends LevelLightEngine {
    public int sectionsCleared;
    public int chunksLit;

    /** queueSectionData */
    public void m_284126_(LightLayer layer, SectionPos pos, DataLayer data) {
        sectionsCleared++;
    }

    /** initializeLight */
    public CompletableFuture<ChunkAccess> m_284138_(ChunkAccess chunk, boolean lightEnabled) {
        return CompletableFuture.completedFuture(chunk);
    }

    /** lightChunk */
    public CompletableFuture<ChunkAccess> m_9353_(ChunkAccess chunk, boolean isLighted) {
        chunk.m_8094_(true);
        chunksLit++;
        return CompletableFuture.completedFuture(chunk);
    }
}
