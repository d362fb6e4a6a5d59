// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientChunkCache (the game is not served here): the
// chunks the client has, which in this one-process host are the server level's loaded chunks.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientChunkCache {
    private final ServerLevel source;

    ClientChunkCache(ServerLevel source) {
        this.source = source;
    }

    /** getChunkNow: the chunk if the client has it, else null (never loads one). */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return source.m_7232_(chunkX, chunkZ) ? source.m_6325_(chunkX, chunkZ) : null;
    }
}
