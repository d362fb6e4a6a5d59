// Stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundChunksBiomesPacket (the game is not served
// here): the chunks whose biomes are sent.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import java.util.List;

public record ClientboundChunksBiomesPacket(List<ChunkPos> chunks) implements Packet<Object> {
    /** forChunks */
    public static ClientboundChunksBiomesPacket m_274415_(List<LevelChunk> chunks) {
        return new ClientboundChunksBiomesPacket(chunks.stream().map(LevelChunk::m_7697_).toList());
    }
}
