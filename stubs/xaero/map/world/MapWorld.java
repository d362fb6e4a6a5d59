// Stand-in for Xaero's World Map xaero.map.world.MapWorld (the map mod is not served here): the map's dimensions of one
// world, made as they are first asked for.
package xaero.map.world;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import xaero.map.highlight.HighlighterRegistry;

public class MapWorld {
    private final HighlighterRegistry registry;
    private final Map<ResourceKey<Level>, MapDimension> dimensions = new LinkedHashMap<>();

    public MapWorld(HighlighterRegistry registry) {
        this.registry = registry;
    }

    public MapDimension getDimension(ResourceKey<Level> dimension) {
        return dimensions.computeIfAbsent(dimension, key -> new MapDimension(key, registry));
    }

    public void clearAllCachedHighlightHashes() {
        for (MapDimension dimension : dimensions.values()) {
            dimension.getHighlightHandler().clearCachedHashes();
        }
    }
}
