/*
 * Holds registered overlay providers and passes data and visibility changes to every provider and
 * to both Xaero map integrations. Partial changes invalidate only the listed regions, and full
 * changes invalidate all highlights.
 */
package com.ixtaren.extremedisasters.client;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapOverlaySupport {
    /**
     * The copy-on-write list lets both loops run over a snapshot, so a registration during a tick
     * or refresh does not disturb them.
     */
    private static final CopyOnWriteArrayList<MapOverlayProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    private MapOverlaySupport() {
    }

    public static boolean isEnabled() {
        return XaeroOverlayToggle.isEnabled();
    }

    public static void register(MapOverlayProvider provider) {
        // addIfAbsent keeps a provider from being listed twice, and the immediate refresh request
        // lets a new provider draw the current data.
        PROVIDERS.addIfAbsent(provider);
        provider.requestRefresh();
    }

    /**
     * Every provider is refreshed in full; the Xaero maps re-scan only changedRegions, or every
     * region on a full refresh.
     */
    public static void dataChanged(boolean fullRefresh, Set<Long> changedRegions) {
        if (fullRefresh) {
            visibilityChanged();
            return;
        }
        XaeroWorldMapCompat.invalidateRegions(changedRegions);
        XaeroMinimapCompat.invalidateRegions(changedRegions);
        refreshAll();
    }

    public static void visibilityChanged() {
        XaeroWorldMapCompat.invalidateHighlights();
        XaeroMinimapCompat.invalidateHighlights();
        refreshAll();
    }

    public static void tick() {
        for (MapOverlayProvider provider : PROVIDERS) {
            provider.tick();
        }
    }

    private static void refreshAll() {
        for (MapOverlayProvider provider : PROVIDERS) {
            provider.requestRefresh();
        }
    }
}
