// Stand-in for Minecraft's net.minecraft.server.level.ChunkMap (the game is not served here): the loaded chunks of a
// level, listed by getChunks(), which the mods reach by reflection.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

public class ChunkMap {
    private final ServerLevel level;

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    protected Iterable<ChunkHolder> getChunks() {
        List<ChunkHolder> holders = new ArrayList<>();
        level.loadedChunks().forEach(c -> holders.add(new ChunkHolder(c)));
        return holders;
    }
}
