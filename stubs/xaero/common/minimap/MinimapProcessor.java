// Stand-in for Xaero's Minimap xaero.common.minimap.MinimapProcessor (the minimap mod is not served here): the minimap's
// size (GUI units) and zoom, and its writer.
package xaero.common.minimap;

import xaero.common.minimap.write.MinimapWriter;

public class MinimapProcessor {
    private final MinimapWriter minimapWriter = new MinimapWriter();
    private int minimapSize = 150;
    private double minimapZoom = 1.0D;

    public MinimapWriter getMinimapWriter() {
        return minimapWriter;
    }

    public int getMinimapSize() {
        return minimapSize;
    }

    public double getMinimapZoom() {
        return minimapZoom;
    }
}
