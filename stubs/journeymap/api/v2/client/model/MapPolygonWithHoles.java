// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.model.MapPolygonWithHoles (JourneyMap is not served here): an
// outer hull and the holes cut out of it.
package journeymap.api.v2.client.model;

import java.util.List;

public class MapPolygonWithHoles {
    public final MapPolygon hull;
    public final List<MapPolygon> holes;

    public MapPolygonWithHoles(MapPolygon hull, List<MapPolygon> holes) {
        this.hull = hull;
        this.holes = List.copyOf(holes);
    }
}
