// Stand-in for Minecraft's net.minecraft.server.level.ChunkHolder (the game is not served here): holds a loaded chunk.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.LevelChunk;

public class ChunkHolder {
    private final LevelChunk chunk;

    public ChunkHolder(LevelChunk chunk) {
        this.chunk = chunk;
    }

    /** getTickingChunk */
    public LevelChunk m_140085_() {
        return chunk;
    }
}
