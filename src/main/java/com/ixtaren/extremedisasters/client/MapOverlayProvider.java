/*
 * Callback for map overlays: refreshing is required, per-tick work optional.
 */
package com.ixtaren.extremedisasters.client;

public interface MapOverlayProvider {
    void requestRefresh();

    default void tick() {
    }
}
