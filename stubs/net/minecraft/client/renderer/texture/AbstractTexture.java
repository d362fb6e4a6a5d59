// Stand-in for Minecraft's net.minecraft.client.renderer.texture.AbstractTexture (the game is not served here): the
// filter flags a texture is given (there is no GPU here).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    protected boolean blur;
    protected boolean mipmap;

    /** setFilter */
    public void m_117960_(boolean blur, boolean mipmap) {
        this.blur = blur;
        this.mipmap = mipmap;
    }

    @Override
    public void close() {
    }
}
