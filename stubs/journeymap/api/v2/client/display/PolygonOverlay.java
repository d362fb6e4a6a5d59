// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.display.PolygonOverlay (JourneyMap is not served here): a filled
// polygon (with holes) in one dimension, with its shape properties, group, title and label.
package journeymap.api.v2.client.display;

import java.util.List;

import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.MapPolygonWithHoles;
import journeymap.api.v2.client.model.ShapeProperties;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class PolygonOverlay extends Displayable {
    private final ResourceKey<Level> dimension;
    private final ShapeProperties shapeProperties;
    private final MapPolygonWithHoles polygon;
    private String overlayGroupName;
    private String title;
    private String label;

    public PolygonOverlay(String modId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygon polygon) {
        this(modId, dimension, shapeProperties, new MapPolygonWithHoles(polygon, List.of()));
    }

    public PolygonOverlay(String modId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygonWithHoles polygon) {
        super(modId);
        this.dimension = dimension;
        this.shapeProperties = shapeProperties;
        this.polygon = polygon;
    }

    public PolygonOverlay setOverlayGroupName(String overlayGroupName) {
        this.overlayGroupName = overlayGroupName;
        return this;
    }

    public PolygonOverlay setTitle(String title) {
        this.title = title;
        return this;
    }

    public PolygonOverlay setLabel(String label) {
        this.label = label;
        return this;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public ShapeProperties getShapeProperties() {
        return shapeProperties;
    }

    public MapPolygonWithHoles getOuterArea() {
        return polygon;
    }

    public String getOverlayGroupName() {
        return overlayGroupName;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }
}
