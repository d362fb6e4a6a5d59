// Stand-in for Xaero's Minimap xaero.common.minimap.highlight.DimensionHighlighterHandler (the minimap mod is not served
// here): asks the registry's highlighters for chunk colours and caches them per dimension and chunk; the cache is
// only dropped by requestRefresh (all of it, or one 512-block region in every dimension), so the minimap shows new
// colours only after a refresh.
package xaero.common.minimap.highlight;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionHighlighterHandler {
    private final HighlighterRegistry registry;
    private final Map<ResourceKey<Level>, Map<Long, int[]>> cache = new HashMap<>();

    public DimensionHighlighterHandler(HighlighterRegistry registry) {
        this.registry = registry;
    }

    public void requestRefresh() {
        cache.clear();
    }

    public void requestRefresh(int regionX, int regionZ) {
        for (Map<Long, int[]> chunks : cache.values()) {
            chunks.keySet().removeIf(key -> (int) (key >> 32) >> 5 == regionX && (int) (long) key >> 5 == regionZ);
        }
    }

    /** The chunk's colours (0xRRGGBBAA, 0 for none), from the cache or asked of the highlighters; null for none. */
    public int[] chunkColours(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        int[] colours = cache.computeIfAbsent(dimension, d -> new HashMap<>()).computeIfAbsent(((long) chunkX << 32) ^ (chunkZ & 0xFFFFFFFFL), key -> {
            int[] result = null;
            for (AbstractHighlighter highlighter : registry.getHighlighters()) {
                if (highlighter.regionHasHighlights(dimension, chunkX >> 5, chunkZ >> 5) && highlighter.chunkIsHighlit(dimension, chunkX, chunkZ)) {
                    int[] layer = highlighter.getChunkHighlitColor(dimension, chunkX, chunkZ);
                    for (int i = 0; layer != null && i < 256; i++) {
                        if ((layer[i] & 0xFF) != 0) {
                            result = result == null ? new int[256] : result;
                            result[i] = layer[i];
                        }
                    }
                }
            }
            return result == null ? new int[0] : result;
        });
        return colours.length == 0 ? null : colours;
    }
}
