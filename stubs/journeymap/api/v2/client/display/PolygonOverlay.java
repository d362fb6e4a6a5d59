// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.display.PolygonOverlay (JourneyMap is not served here): a filled
// polygon (with holes) in one dimension and its title; nothing here reads its shape, group or label back.
package journeymap.api.v2.client.display;

import java.util.List;

import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.MapPolygonWithHoles;
import journeymap.api.v2.client.model.ShapeProperties;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class PolygonOverlay extends Displayable {
    private final ResourceKey<Level> dimension;
    private String title;

    public PolygonOverlay(String modId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygon polygon) {
        this(modId, dimension, shapeProperties, new MapPolygonWithHoles(polygon, List.of()));
    }

    public PolygonOverlay(String modId, ResourceKey<Level> dimension, ShapeProperties shapeProperties, MapPolygonWithHoles polygon) {
        super(modId);
        this.dimension = dimension;
    }

    public PolygonOverlay setOverlayGroupName(String overlayGroupName) {
        return this;
    }

    public PolygonOverlay setTitle(String title) {
        this.title = title;
        return this;
    }

    public PolygonOverlay setLabel(String label) {
        return this;
    }

    public ResourceKey<Level> getDimension() {
        return dimension;
    }

    public String getTitle() {
        return title;
    }
}
