// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk (the game is not served here): a loaded chunk of
// a level.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos, LevelChunkSection[] sections) {
        super(pos, sections);
        this.level = level;
    }

    /** removeBlockEntity */
    public void m_8114_(BlockPos pos) {
    }
}
