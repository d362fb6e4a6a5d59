// Stand-in for Minecraft's net.minecraft.server.level.ServerChunkCache (the game is not served here): the level's
// loaded chunks, light engine and block change notices.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;
    /** chunkMap */
    public final ChunkMap f_8325_;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    public int blockChanges;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
    }

    /** getChunkNow: null unless loaded */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return level.m_7232_(chunkX, chunkZ) ? level.m_6325_(chunkX, chunkZ) : null;
    }

    /** getLightEngine */
    public ThreadedLevelLightEngine m_7827_() {
        return lightEngine;
    }

    /** blockChanged: the client reads the same blocks; the notices are counted */
    public void m_8450_(BlockPos pos) {
        blockChanges++;
    }
}
