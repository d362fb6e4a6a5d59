// Stand-in for Forge's net.minecraftforge.event.level.ChunkWatchEvent (Forge is not served here): a chunk sent to a
// player.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

public class ChunkWatchEvent extends Event {
    private final ServerLevel level;

    public ChunkWatchEvent(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Watch extends ChunkWatchEvent {
        private final LevelChunk chunk;

        /**
         * Forge's Watch also names the player the chunk is sent to, but this stub keeps no player.
         */
        public Watch(LevelChunk chunk, ServerLevel level) {
            super(level);
            this.chunk = chunk;
        }

        public LevelChunk getChunk() {
            return chunk;
        }
    }
}
