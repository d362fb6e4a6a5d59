// Stand-in for Xaero's Minimap xaero.common.minimap.write.MinimapWriter (the minimap mod is not served here): writes the
// minimap's chunks, with its highlighter handler.
package xaero.common.minimap.write;

import xaero.common.minimap.highlight.DimensionHighlighterHandler;
import xaero.common.minimap.highlight.HighlighterRegistry;

public class MinimapWriter {
    private final DimensionHighlighterHandler dimensionHighlightHandler = new DimensionHighlighterHandler(new HighlighterRegistry());

    public DimensionHighlighterHandler getDimensionHighlightHandler() {
        return dimensionHighlightHandler;
    }
}
