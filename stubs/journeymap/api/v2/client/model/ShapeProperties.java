// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.model.ShapeProperties (JourneyMap is not served here): the
// colours, opacities, stroke and texture of a shape; nothing here reads them back, so none is kept.
package journeymap.api.v2.client.model;

import com.mojang.blaze3d.platform.NativeImage;

public class ShapeProperties {
    public ShapeProperties setStrokeColor(int strokeColor) {
        return this;
    }

    public ShapeProperties setFillColor(int fillColor) {
        return this;
    }

    public ShapeProperties setStrokeOpacity(float strokeOpacity) {
        return this;
    }

    public ShapeProperties setFillOpacity(float fillOpacity) {
        return this;
    }

    public ShapeProperties setStrokeWidth(float strokeWidth) {
        return this;
    }

    public ShapeProperties setImage(NativeImage image) {
        return this;
    }

    public ShapeProperties setTexturePositionX(double texturePositionX) {
        return this;
    }

    public ShapeProperties setTexturePositionY(double texturePositionY) {
        return this;
    }

    public ShapeProperties setTextureScaleX(double textureScaleX) {
        return this;
    }

    public ShapeProperties setTextureScaleY(double textureScaleY) {
        return this;
    }
}
