// Stand-in for Xaero's World Map xaero.map.highlight.DimensionHighlighterHandler (the map mod is not served here): for one
// dimension, asks the registry's highlighters for chunk colours and caches each 512-block region's highlight
// colours under the region hash it had when drawn. A cached hash is kept until it is cleared, so a region is only
// redrawn after clearCachedHash (or MapWorld.clearAllCachedHighlightHashes).
package xaero.map.highlight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionHighlighterHandler {
    private final ResourceKey<Level> dimension;
    private final HighlighterRegistry registry;
    private final Map<Long, Integer> cachedHashes = new HashMap<>();
    private final Map<Long, RegionColours> regions = new HashMap<>();

    public DimensionHighlighterHandler(ResourceKey<Level> dimension, HighlighterRegistry registry) {
        this.dimension = dimension;
        this.registry = registry;
    }

    public void clearCachedHash(int regionX, int regionZ) {
        cachedHashes.remove(key(regionX, regionZ));
    }

    public void clearCachedHashes() {
        cachedHashes.clear();
    }

    /** The region's highlight hash: kept once computed, until cleared. */
    public int getRegionHash(int regionX, int regionZ) {
        return cachedHashes.computeIfAbsent(key(regionX, regionZ), k -> {
            int hash = 0;
            for (AbstractHighlighter highlighter : registry.getHighlighters()) {
                if (highlighter.regionHasHighlights(dimension, regionX, regionZ)) {
                    hash = 31 * hash + highlighter.calculateRegionHash(dimension, regionX, regionZ);
                }
            }
            return hash;
        });
    }

    /**
     * The highlight colours (0xRRGGBBAA, 0 for none) of one chunk as the map draws them, from the region drawn under
     * its current hash; a region whose hash changed is drawn again. explored says which chunks the map has explored:
     * only highlighters covering outside the explored area colour the others.
     */
    public int[] chunkColours(int chunkX, int chunkZ, boolean explored) {
        int regionX = chunkX >> 5;
        int regionZ = chunkZ >> 5;
        int hash = getRegionHash(regionX, regionZ);
        RegionColours region = regions.get(key(regionX, regionZ));
        if (region == null || region.hash != hash) {
            region = new RegionColours(hash);
            regions.put(key(regionX, regionZ), region);
        }
        long chunk = key(chunkX, chunkZ);
        int[] colours = region.chunks.get(chunk);
        if (colours == null) {
            colours = new int[256];
            for (AbstractHighlighter highlighter : registry.getHighlighters()) {
                if ((explored || highlighter.isCoveringOutsideDiscovered())
                        && highlighter.regionHasHighlights(dimension, regionX, regionZ)
                        && highlighter.chunkIsHighlit(dimension, chunkX, chunkZ)) {
                    int[] layer = highlighter.getChunkHighlitColor(dimension, chunkX, chunkZ);
                    for (int i = 0; layer != null && i < 256; i++) {
                        if ((layer[i] & 0xFF) != 0) {
                            colours[i] = layer[i];
                        }
                    }
                }
            }
            region.chunks.put(chunk, colours);
        }
        return colours;
    }

    /** The tooltips the map shows with the cursor on a block: each highlighter's subtle tooltip, then its blunt one. */
    public List<Component> blockTooltips(int blockX, int blockZ) {
        List<Component> tooltips = new ArrayList<>();
        for (AbstractHighlighter highlighter : registry.getHighlighters()) {
            if (highlighter.chunkIsHighlit(dimension, blockX >> 4, blockZ >> 4)) {
                Component subtle = highlighter.getBlockHighlightSubtleTooltip(dimension, blockX, blockZ);
                Component blunt = highlighter.getBlockHighlightBluntTooltip(dimension, blockX, blockZ);
                if (subtle != null) {
                    tooltips.add(subtle);
                }
                if (blunt != null) {
                    tooltips.add(blunt);
                }
            }
        }
        return tooltips;
    }

    private static long key(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private static final class RegionColours {
        final int hash;
        final Map<Long, int[]> chunks = new HashMap<>();

        RegionColours(int hash) {
            this.hash = hash;
        }
    }
}
