// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.model.ShapeProperties (JourneyMap is not served here): the
// colours, opacities, stroke and texture of a shape, kept as set.
package journeymap.api.v2.client.model;

import com.mojang.blaze3d.platform.NativeImage;

public class ShapeProperties {
    private int strokeColor;
    private int fillColor;
    private float strokeOpacity = 1.0f;
    private float fillOpacity = 0.5f;
    private float strokeWidth = 2.0f;
    private NativeImage image;
    private double texturePositionX;
    private double texturePositionY;
    private double textureScaleX = 1.0;
    private double textureScaleY = 1.0;

    public ShapeProperties setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public ShapeProperties setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public ShapeProperties setStrokeOpacity(float strokeOpacity) {
        this.strokeOpacity = strokeOpacity;
        return this;
    }

    public ShapeProperties setFillOpacity(float fillOpacity) {
        this.fillOpacity = fillOpacity;
        return this;
    }

    public ShapeProperties setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public ShapeProperties setImage(NativeImage image) {
        this.image = image;
        return this;
    }

    public ShapeProperties setTexturePositionX(double texturePositionX) {
        this.texturePositionX = texturePositionX;
        return this;
    }

    public ShapeProperties setTexturePositionY(double texturePositionY) {
        this.texturePositionY = texturePositionY;
        return this;
    }

    public ShapeProperties setTextureScaleX(double textureScaleX) {
        this.textureScaleX = textureScaleX;
        return this;
    }

    public ShapeProperties setTextureScaleY(double textureScaleY) {
        this.textureScaleY = textureScaleY;
        return this;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getFillOpacity() {
        return fillOpacity;
    }

    public NativeImage getImage() {
        return image;
    }
}
