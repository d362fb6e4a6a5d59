// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.model.MapPolygon (JourneyMap is not served here): a closed
// outline of block positions.
package journeymap.api.v2.client.model;

import java.util.List;

import net.minecraft.core.BlockPos;

public class MapPolygon {
    private final List<BlockPos> points;

    public MapPolygon(List<BlockPos> points) {
        this.points = List.copyOf(points);
    }

    public List<BlockPos> getPoints() {
        return points;
    }
}
