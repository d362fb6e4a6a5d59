// Stand-in for Xaero's World Map xaero.map.world.MapDimension (the map mod is not served here): one dimension of the map
// with its highlighter handler.
package xaero.map.world;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import xaero.map.highlight.DimensionHighlighterHandler;
import xaero.map.highlight.HighlighterRegistry;

public class MapDimension {
    private final DimensionHighlighterHandler highlightHandler;

    public MapDimension(ResourceKey<Level> dimension, HighlighterRegistry registry) {
        this.highlightHandler = new DimensionHighlighterHandler(dimension, registry);
    }

    public DimensionHighlighterHandler getHighlightHandler() {
        return highlightHandler;
    }
}
