// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.util.PolygonHelper (JourneyMap is not served
// here): converts polygons to java.awt areas on the x/z plane, and sorts loose contours into hulls with holes.
package journeymap.api.v2.client.util;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.MapPolygonWithHoles;
import net.minecraft.core.BlockPos;

public final class PolygonHelper {
    private PolygonHelper() {
    }

    public static Area toArea(MapPolygon polygon) {
        return new Area(path(polygon));
    }

    /**
     * A contour inside an even number of others is a hull; one inside an odd number is a hole of the
     * innermost hull around it.
     */
    public static List<MapPolygonWithHoles> classifyAndGroup(List<MapPolygon> contours) {
        int count = contours.size();
        Path2D.Double[] paths = new Path2D.Double[count];
        int[] depth = new int[count];
        for (int i = 0; i < count; i++) {
            paths[i] = path(contours.get(i));
        }
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count; j++) {
                if (i != j && contains(paths[j], contours.get(i))) {
                    depth[i]++;
                }
            }
        }
        List<Integer> hullIndices = new ArrayList<>();
        List<List<MapPolygon>> holes = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (depth[i] % 2 == 0) {
                hullIndices.add(i);
                holes.add(new ArrayList<>());
            }
        }
        for (int i = 0; i < count; i++) {
            if (depth[i] % 2 == 1) {
                for (int h = 0; h < hullIndices.size(); h++) {
                    int hull = hullIndices.get(h);
                    if (depth[hull] == depth[i] - 1 && contains(paths[hull], contours.get(i))) {
                        holes.get(h).add(contours.get(i));
                        break;
                    }
                }
            }
        }
        List<MapPolygonWithHoles> result = new ArrayList<>();
        for (int h = 0; h < hullIndices.size(); h++) {
            result.add(new MapPolygonWithHoles(contours.get(hullIndices.get(h)), holes.get(h)));
        }
        return result;
    }

    /** True when every point of the inner contour lies inside or on the outer one. */
    private static boolean contains(Path2D.Double outer, MapPolygon inner) {
        Area outerArea = new Area(outer);
        Area innerArea = new Area(path(inner));
        Area rest = new Area(innerArea);
        rest.subtract(outerArea);
        return !innerArea.isEmpty() && rest.isEmpty() && !outerArea.equals(innerArea);
    }

    private static Path2D.Double path(MapPolygon polygon) {
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        List<BlockPos> points = polygon.getPoints();
        for (int i = 0; i < points.size(); i++) {
            BlockPos point = points.get(i);
            if (i == 0) {
                path.moveTo(point.m_123341_(), point.m_123343_());
            } else {
                path.lineTo(point.m_123341_(), point.m_123343_());
            }
        }
        path.closePath();
        return path;
    }
}
