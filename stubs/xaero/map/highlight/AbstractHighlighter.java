// Stand-in for Xaero's World Map xaero.map.highlight.AbstractHighlighter (the map mod is not served here): a layer of chunk
// colours and tooltips that other mods add to the world map.
package xaero.map.highlight;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class AbstractHighlighter {
    /** True when the layer is drawn over chunks the map has not explored as well. */
    protected final boolean coveringOutsideDiscovered;

    protected AbstractHighlighter(boolean coveringOutsideDiscovered) {
        this.coveringOutsideDiscovered = coveringOutsideDiscovered;
    }

    public abstract boolean regionHasHighlights(ResourceKey<Level> dimension, int regionX, int regionZ);

    /** 256 colours of the chunk, row by row (index z * 16 + x), each 0xRRGGBBAA; null for none. */
    public abstract int[] getChunkHighlitColor(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public abstract int calculateRegionHash(ResourceKey<Level> dimension, int regionX, int regionZ);

    public abstract boolean chunkIsHighlit(ResourceKey<Level> dimension, int chunkX, int chunkZ);

    public abstract Component getBlockHighlightSubtleTooltip(ResourceKey<Level> dimension, int blockX, int blockZ);

    public abstract Component getBlockHighlightBluntTooltip(ResourceKey<Level> dimension, int blockX, int blockZ);

    public abstract void addMinimapBlockHighlightTooltips(List<Component> tooltips, ResourceKey<Level> dimension, int blockX, int blockZ, int width);

    public boolean isCoveringOutsideDiscovered() {
        return coveringOutsideDiscovered;
    }
}
