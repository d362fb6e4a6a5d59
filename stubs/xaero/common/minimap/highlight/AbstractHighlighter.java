// Stand-in for Xaero's Minimap xaero.common.minimap.highlight.AbstractHighlighter (the minimap mod is not served here): a
// layer of chunk colours other mods add to the minimap.
package xaero.common.minimap.highlight;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

public abstract class AbstractHighlighter {
    /** True when the layer is drawn over chunks the map has not explored as well. */
    protected final boolean coveringOutsideDiscovered;

    protected AbstractHighlighter(boolean coveringOutsideDiscovered) {
        this.coveringOutsideDiscovered = coveringOutsideDiscovered;
    }

    public abstract boolean regionHasHighlights(ResourceKey<Level> dimension, int regionX, int regionZ);

    /** 256 colours of the chunk, row by row (index z * 16 + x), each 0xRRGGBBAA; null for none. */
    public abstract int[] getChunkHighlitColor(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public abstract boolean chunkIsHighlit(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public abstract void addBlockHighlightTooltips(InfoDisplayCompiler compiler, ResourceKey<Level> dimension, int blockX, int blockZ, int width);
}
