/*
 * Gives Xaero Minimap tectonic overlay highlights from XaeroTectonicOverlayData, only while
 * XaeroOverlayToggle is enabled. Region checks need only the toggle and the region data. Chunk
 * checks and colours also require XaeroWorldMapCompat.isChunkDiscovered, and colours are null
 * whenever the chunk is hidden.
 */
package com.ixtaren.extremedisasters.client;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.common.minimap.highlight.AbstractHighlighter;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

public final class XaeroMinimapTectonicHighlighter extends AbstractHighlighter {
    public XaeroMinimapTectonicHighlighter() {
        super(true);
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> dimension, int regionX, int regionZ) {
        return XaeroOverlayToggle.isEnabled() && XaeroTectonicOverlayData.regionHasPixels(dimension, regionX, regionZ);
    }

    @Override
    public int[] getChunkHighlitColor(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return XaeroOverlayToggle.isEnabled() && XaeroWorldMapCompat.isChunkDiscovered(chunkX, chunkZ)
                ? XaeroTectonicOverlayData.colorsForChunk(dimension, chunkX, chunkZ) : null;
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return XaeroOverlayToggle.isEnabled() && XaeroWorldMapCompat.isChunkDiscovered(chunkX, chunkZ)
                && XaeroTectonicOverlayData.chunkHasPixels(dimension, chunkX, chunkZ);
    }

    @Override
    public void addBlockHighlightTooltips(InfoDisplayCompiler compiler, ResourceKey<Level> dimension, int blockX, int blockZ, int width) {
    }
}
