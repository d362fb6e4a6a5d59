/*
 * Feeds Xaero's world-map highlight system from XaeroTectonicOverlayData and gates every pixel
 * query on XaeroOverlayToggle. A chunk is drawn only if the toggle is on and the chunk is either
 * discovered or holds an always-visible disaster. The tooltip methods skip both checks.
 */
package com.ixtaren.extremedisasters.client;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.highlight.AbstractHighlighter;

/** Xaero highlighter backed by cached tectonic overlay pixels. */
public final class XaeroTectonicHighlighter extends AbstractHighlighter {

    public XaeroTectonicHighlighter() {
        super(true);
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> dimId, int regionX, int regionZ) {
        // This coarse region test does not check discovery; the per-chunk methods below apply it.
        return XaeroOverlayToggle.isEnabled() && XaeroTectonicOverlayData.regionHasPixels(dimId, regionX, regionZ);
    }

    @Override
    public int[] getChunkHighlitColor(ResourceKey<Level> dimId, int chunkX, int chunkZ) {
        // Returns null whenever the chunk is hidden, using the same visibility rule as
        // chunkIsHighlit.
        return (XaeroOverlayToggle.isEnabled())
            && (XaeroWorldMapCompat.isChunkDiscovered(chunkX, chunkZ)
                || XaeroTectonicOverlayData.hasAlwaysVisibleDisaster(dimId, chunkX, chunkZ))
            ? XaeroTectonicOverlayData.colorsForChunk(dimId, chunkX, chunkZ)
            : null;
    }

    @Override
    public int calculateRegionHash(ResourceKey<Level> dimId, int regionX, int regionZ) {
        // Changing either version changes every region's hash. For example, data version 2,
        // visibility 3 and region (1,4) give 31*(31*2+3)+31*1+4 = 2050.
        return 31 * (31 * XaeroTectonicOverlayData.version() + XaeroOverlayToggle.visibilityVersion()) + 31 * regionX + regionZ;
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> dimId, int chunkX, int chunkZ) {
        return XaeroOverlayToggle.isEnabled()
            && (XaeroWorldMapCompat.isChunkDiscovered(chunkX, chunkZ)
                || XaeroTectonicOverlayData.hasAlwaysVisibleDisaster(dimId, chunkX, chunkZ))
            && XaeroTectonicOverlayData.chunkHasPixels(dimId, chunkX, chunkZ);
    }

    @Override
    public Component getBlockHighlightSubtleTooltip(ResourceKey<Level> dimId, int x, int z) {
        return XaeroTectonicOverlayData.tooltipAtPosition(dimId, x, z);
    }

    @Override
    public Component getBlockHighlightBluntTooltip(ResourceKey<Level> dimId, int x, int z) {
        // Only the subtle tooltip is supplied.
        return null;
    }

    @Override
    public void addMinimapBlockHighlightTooltips(List<Component> tooltips, ResourceKey<Level> dimId, int x, int z, int width) {
        // Appends to the caller's list rather than replacing it.
        tooltips.addAll(XaeroTectonicOverlayData.tooltipsAtPosition(dimId, x, z));
    }
}
