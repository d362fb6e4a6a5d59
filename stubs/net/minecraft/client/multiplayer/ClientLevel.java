// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the game is not served here): the client's
// level. In this one-process host it is a view over the server level of the player's dimension: the same chunks and
// blocks, only the chunks the server has loaded.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final ServerLevel source;
    private final ClientChunkCache chunkSource;

    public ClientLevel(ServerLevel source) {
        super(source.m_46472_(), true, source.m_7328_() ^ 0x5DEECE66DL);
        this.source = source;
        this.chunkSource = new ClientChunkCache(source);
    }

    /** The server level this view shows, for the host. */
    public ServerLevel source() {
        return source;
    }

    /** getChunkSource */
    public ClientChunkCache m_7726_() {
        return chunkSource;
    }

    /** getServer: a client level has none. */
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return source.m_7232_(chunkX, chunkZ);
    }

    /** getChunk: only what the server has loaded; the client never generates chunks. */
    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        if (!source.m_7232_(chunkX, chunkZ)) {
            throw new IllegalStateException("Chunk " + chunkX + ", " + chunkZ + " is not loaded on the client");
        }
        return source.m_6325_(chunkX, chunkZ);
    }

    @Override
    public long m_46467_() {
        return source.m_46467_();
    }
}
