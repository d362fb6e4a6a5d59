// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.util.UIState (JourneyMap is not served here): what one map
// view shows: whether it is open, its zoom, block size on screen, block bounds and centre.
package journeymap.api.v2.client.util;

import journeymap.api.v2.common.Context;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

public final class UIState {
    public final Context.UI ui;
    public final boolean active;
    public final int zoom;
    public final double blockSize;
    public final AABB blockBounds;
    public final BlockPos mapCenter;

    public UIState(Context.UI ui, boolean active, int zoom, double blockSize, AABB blockBounds, BlockPos mapCenter) {
        this.ui = ui;
        this.active = active;
        this.zoom = zoom;
        this.blockSize = blockSize;
        this.blockBounds = blockBounds;
        this.mapCenter = mapCenter;
    }
}
