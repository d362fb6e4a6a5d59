// Stand-in for Xaero's World Map xaero.map.WorldMapSession (the map mod is not served here): the map session that exists
// while the client is in a world (and the world map is among the loaded mods).
package xaero.map;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

public class WorldMapSession {
    private static WorldMapSession current;
    private final MapProcessor mapProcessor;

    private WorldMapSession(String worldId) {
        this.mapProcessor = new MapProcessor(worldId);
    }

    public static WorldMapSession getCurrentSession() {
        Minecraft mc = Minecraft.m_91087_();
        if (!ModList.get().isLoaded("xaeroworldmap") || mc.f_91073_ == null) {
            current = null;
            return null;
        }
        if (current == null || !current.mapProcessor.getCurrentWorldId().equals(mc.worldName())) {
            current = new WorldMapSession(mc.worldName());
        }
        return current;
    }

    public boolean isUsable() {
        return true;
    }

    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }

    /** The map's client tick (called by the stand-in Minecraft's tick): maps the loaded chunks. */
    public static void clientTick() {
        WorldMapSession session = getCurrentSession();
        if (session != null) {
            session.mapProcessor.updateExplored();
        }
    }

    /** For the host: writes the world map's colours around a chunk to a PNG; -1 when there is no map session. */
    public static int writeChunkColoursPng(int centreChunkX, int centreChunkZ, int radiusChunks, Path file) throws IOException {
        WorldMapSession session = getCurrentSession();
        return session == null ? -1 : session.mapProcessor.writeChunkColoursPng(centreChunkX, centreChunkZ, radiusChunks, file);
    }
}
