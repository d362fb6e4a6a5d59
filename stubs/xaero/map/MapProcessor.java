// Stand-in for Xaero's World Map xaero.map.MapProcessor (the map mod is not served here): the map of the current world. It
// maps the chunks the client has loaded (per dimension, in 64-block tile chunks of 4x4 chunks; a 512-block region
// holds 8x8 tile chunks), holds the highlighter registry and the map world with its per-dimension highlight
// handlers, and can write the map's colours to a PNG file.
package xaero.map;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import xaero.map.highlight.DimensionHighlighterHandler;
import xaero.map.highlight.HighlighterRegistry;
import xaero.map.region.MapTileChunk;
import xaero.map.world.MapWorld;

public class MapProcessor {
    /** How far around the player, in chunks, loaded chunks are mapped each tick. */
    private static final int MAPPING_RADIUS = 12;
    private final String worldId;
    private final HighlighterRegistry highlighterRegistry = new HighlighterRegistry();
    private final MapWorld mapWorld = new MapWorld(highlighterRegistry);
    private final Map<ResourceKey<Level>, Map<Long, MapTileChunk>> tiles = new HashMap<>();
    /** The top block colours of each mapped chunk (z * 16 + x), as last seen. */
    private final Map<ResourceKey<Level>, Map<Long, int[]>> mappedChunks = new HashMap<>();
    private int ticks;

    public MapProcessor(String worldId) {
        this.worldId = worldId;
    }

    public HighlighterRegistry getHighlighterRegistry() {
        return highlighterRegistry;
    }

    public String getCurrentWorldId() {
        return worldId;
    }

    public MapWorld getMapWorld() {
        return mapWorld;
    }

    /** The tile chunk (64-block tile coordinates) of the current dimension, or null when nothing of it is mapped. */
    public MapTileChunk getMapChunk(int caveLayer, int tileX, int tileZ) {
        return tiles(currentDimension()).get(key(tileX, tileZ));
    }

    /** True when the map holds anything of this 512-block region of the current dimension. */
    public boolean regionDetectionExists(int caveLayer, int regionX, int regionZ) {
        for (MapTileChunk tile : tiles(currentDimension()).values()) {
            if (tile.getX() >> 3 == regionX && tile.getZ() >> 3 == regionZ) {
                return true;
            }
        }
        return false;
    }

    /** Loads a region of the map; every mapped region stays loaded here, so there is nothing more to read. */
    public void getLeafMapRegion(int caveLayer, int regionX, int regionZ, boolean loadIfNeeded) {
    }

    /**
     * Maps the chunks the client has loaded around the player (what the map does as the player moves): new ones at
     * once, the others again every 20 ticks so changed blocks show.
     */
    public void updateExplored() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) {
            return;
        }
        int centreX = mc.f_91074_.m_146903_() >> 4;
        int centreZ = mc.f_91074_.m_146907_() >> 4;
        Map<Long, int[]> mapped = mappedChunks.computeIfAbsent(level.m_46472_(), k -> new HashMap<>());
        boolean refresh = ++ticks % 20 == 0;
        for (int cz = centreZ - MAPPING_RADIUS; cz <= centreZ + MAPPING_RADIUS; cz++) {
            for (int cx = centreX - MAPPING_RADIUS; cx <= centreX + MAPPING_RADIUS; cx++) {
                int tileX = cx >> 2;
                int tileZ = cz >> 2;
                if (level.m_7232_(cx, cz) && (refresh || !mapped.containsKey(key(cx, cz)))) {
                    int[] colours = new int[256];
                    for (int i = 0; i < 256; i++) {
                        colours[i] = terrainColour(level, (cx << 4) + (i & 15), (cz << 4) + (i >> 4));
                    }
                    mapped.put(key(cx, cz), colours);
                    tiles(level.m_46472_()).computeIfAbsent(key(tileX, tileZ), k -> new MapTileChunk(tileX, tileZ)).setHasHadTerrain();
                }
            }
        }
    }

    /**
     * Writes the current dimension's map around a chunk to a PNG, one pixel per block: the top block's map colour
     * as mapped (black where nothing is mapped), with the highlighters' colours blended over it by their alpha.
     * Returns how many of the chunks got a highlight colour.
     */
    public int writeChunkColoursPng(int centreChunkX, int centreChunkZ, int radiusChunks, Path file) throws IOException {
        ResourceKey<Level> dimension = currentDimension();
        DimensionHighlighterHandler handler = mapWorld.getDimension(dimension).getHighlightHandler();
        Map<Long, int[]> mapped = mappedChunks.getOrDefault(dimension, Map.of());
        int side = (2 * radiusChunks + 1) * 16;
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int highlighted = 0;
        for (int dz = -radiusChunks; dz <= radiusChunks; dz++) {
            for (int dx = -radiusChunks; dx <= radiusChunks; dx++) {
                int cx = centreChunkX + dx;
                int cz = centreChunkZ + dz;
                int[] terrain = mapped.get(key(cx, cz));
                MapTileChunk tile = getMapChunk(0, cx >> 2, cz >> 2);
                int[] colours = handler.chunkColours(cx, cz, tile != null && tile.hasHadTerrain());
                boolean any = false;
                for (int i = 0; i < 256; i++) {
                    int rgb = terrain == null ? 0 : terrain[i];
                    int alpha = colours[i] & 0xFF;
                    if (alpha != 0) {
                        any = true;
                        rgb = blend(rgb, colours[i] >>> 8, alpha);
                    }
                    image.setRGB((dx + radiusChunks) * 16 + (i & 15), (dz + radiusChunks) * 16 + (i >> 4), rgb);
                }
                if (any) {
                    highlighted++;
                }
            }
        }
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        ImageIO.write(image, "png", file.toFile());
        return highlighted;
    }

    private static int terrainColour(ClientLevel level, int x, int z) {
        BlockPos top = new BlockPos(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1, z);
        return level.m_8055_(top).m_284242_(level, top).col;
    }

    private static int blend(int under, int over, int alpha) {
        int r = (((under >> 16) & 0xFF) * (255 - alpha) + ((over >> 16) & 0xFF) * alpha) / 255;
        int g = (((under >> 8) & 0xFF) * (255 - alpha) + ((over >> 8) & 0xFF) * alpha) / 255;
        int b = ((under & 0xFF) * (255 - alpha) + (over & 0xFF) * alpha) / 255;
        return (r << 16) | (g << 8) | b;
    }

    private Map<Long, MapTileChunk> tiles(ResourceKey<Level> dimension) {
        return tiles.computeIfAbsent(dimension, k -> new HashMap<>());
    }

    private static ResourceKey<Level> currentDimension() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level == null ? Level.f_46428_ : level.m_46472_();
    }

    private static long key(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }
}
