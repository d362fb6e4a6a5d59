/*
 * Draws tectonic plate boundaries, unstable aquifers, hotspots and active disasters as polygon
 * overlays on JourneyMap's fullscreen map and minimap. The fullscreen render event records the
 * live camera center and keeps a toggle button in sync. tick() picks a detail level from the zoom
 * and snaps the visible extents to a 512-block grid. It rebuilds only when the data version, grid
 * cells, detail level or marker radius change, or when a refresh was requested. A rebuild removes
 * every overlay under the mod id, stores the snapped bounds in renderBounds and renderClip, builds
 * shapes with java.awt.geom areas and paths clipped to those bounds, and shows them as JourneyMap
 * polygons, so the clipping helpers depend on a rebuild having set both fields first.
 */
package com.ixtaren.extremedisasters.client;

import com.ixtaren.extremedisasters.ExtremeDisasters;
import com.ixtaren.extremedisasters.TectonicManager;
import com.ixtaren.extremedisasters.network.TectonicMapPayload;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.BasicStroke;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.fullscreen.IThemeButton;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.MapPolygonWithHoles;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.util.PolygonHelper;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.FullscreenEventRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

@JourneyMapPlugin(apiVersion = "2.0.0")
public final class JourneyMapOverlayProvider implements IClientPlugin, MapOverlayProvider {
    /**
     * Extra blocks added on every side of the visible extents before they are snapped, so shapes
     * reach past the screen edge.
     */
    private static final int RENDER_MARGIN = 128;
    /**
     * Cell size of the snapping grid; the rebuilt bounds are always whole multiples of this many
     * blocks.
     */
    private static final int CAMERA_GRID = 512;
    private static final int FAR_MIN_ZOOM = 2;
    private static final int FAR_MAX_ZOOM = 31;
    private static final int MID_MIN_ZOOM = 32;
    private static final int MID_MAX_ZOOM = 255;
    private static final int NEAR_MIN_ZOOM = 256;
    private static final int NEAR_MAX_ZOOM = 16384;
    /**
     * Fullscreen zooms from this value up to MID_MIN_ZOOM - 1 use detail level 2; lower zooms use
     * level 3, which draws nothing.
     */
    private static final int STRAIGHT_MIN_ZOOM = 8;
    /**
     * Pattern codes passed to shape(): RANGE and DISASTER add a striped texture, BOUNDARY_STYLE
     * draws the stroke in the fill color, and NO_PATTERN does neither.
     */
    private static final int NO_PATTERN = 0;
    private static final int RANGE_PATTERN = 1;
    private static final int DISASTER_PATTERN = 2;
    private static final int BOUNDARY_STYLE = 3;
    /**
     * Striped textures cached by pattern type and color and reused by every overlay that asks for
     * the same pair; static, so all instances share it.
     */
    private static final ConcurrentHashMap<Integer, NativeImage> PATTERNS = new ConcurrentHashMap<>();

    /**
     * Stays null until initialize runs, and tick() does nothing while it is null.
     */
    private IClientAPI api;
    /**
     * Starts true so the first usable tick always rebuilds.
     */
    private boolean refreshRequested = true;
    /**
     * The rendered* fields hold the parameters of the last rebuild; tick() compares against them,
     * and their initial sentinel values never match real values, so the first comparison fails.
     */
    private int renderedVersion = -1;
    private int renderedRegionX = Integer.MIN_VALUE;
    private int renderedRegionZ = Integer.MIN_VALUE;
    private int renderedMaxRegionX = Integer.MIN_VALUE;
    private int renderedMaxRegionZ = Integer.MIN_VALUE;
    private int renderedLod = -1;
    private int renderedMarkerRadius = -1;
    /**
     * Set at the start of each rebuild and intersected into shapes by clipped() and showArea();
     * while it is null those helpers leave shapes unclipped.
     */
    private Area renderClip;
    /**
     * Rectangle form of the same bounds, used by clippedPaths() to cut waypoint lists before they
     * are stroked.
     */
    private Rectangle2D.Double renderBounds;
    /**
     * Written on the render thread by the fullscreen render event and read by tick(), hence
     * volatile; NaN until the first render event, which makes tick() fall back to the UI state's
     * map center.
     */
    private volatile double liveFullscreenCenterX = Double.NaN;
    private volatile double liveFullscreenCenterZ = Double.NaN;
    private volatile long lastFullscreenMotionNanos;
    /**
     * Null until JourneyMap fires the add-on button event; the render event skips its toggle
     * syncing until then.
     */
    private IThemeButton journeyMapToggleButton;
    /**
     * Last screen instance the button was positioned on, compared by identity so positioning
     * happens once per new screen.
     */
    private Screen positionedScreen;

    /**
     * The same literal is used as the overlay namespace in removeAll and in every PolygonOverlay.
     */
    public String getModId() {
        return "extremenaturaldisasters";
    }

    @Override
    public void initialize(IClientAPI clientApi) {
        this.api = clientApi;
        MapOverlaySupport.register(this);

        // Runs each time JourneyMap builds its fullscreen add-on buttons; the toggle's initial
        // state comes from MapOverlaySupport.isEnabled().
        FullscreenEventRegistry.ADDON_BUTTON_DISPLAY_EVENT.subscribe(getModId(), event -> {
            journeyMapToggleButton = event.getThemeButtonDisplay().addThemeToggleButton(
                "Show Tectonic Map",
                "Show Tectonic Map",
                XaeroOverlayToggle.JOURNEYMAP_ICON,
                MapOverlaySupport.isEnabled(),
                button -> {
                    // Boolean.TRUE.equals treats a null toggle state as off, so a click from null
                    // turns the overlay on.
                    boolean enable = !Boolean.TRUE.equals(button.getToggled());
                    button.setToggled(enable);
                    XaeroOverlayToggle.setEnabled(enable);
                    if (!enable) {
                        // Removing the overlays at once clears the map without waiting for the
                        // next tick; rebuildLightweight would also clear them, because it removes
                        // everything before checking the enabled flag.
                        api.removeAll("extremenaturaldisasters");
                    }
                    // Forces the next tick to rebuild even though nothing else changed, so turning
                    // the overlay on redraws immediately.
                    requestRefresh();
                    updateToggleTooltip(button);
                });
            updateToggleTooltip(journeyMapToggleButton);
            // Placed relative to the fullscreen screen's own buttons as soon as it is created.
            positionToggleButton(event.getFullscreen().getScreen());
        });
        FullscreenEventRegistry.FULLSCREEN_RENDER_EVENT.subscribe(getModId(), event -> {
            double nextX = event.getFullscreen().getCenterBlockX(true);
            double nextZ = event.getFullscreen().getCenterBlockZ(true);
            // Track live camera motion so the tick-updated extents follow the moving fullscreen center.
            if (Double.isFinite(liveFullscreenCenterX)
                    && (Math.abs(nextX - liveFullscreenCenterX) > 0.01 || Math.abs(nextZ - liveFullscreenCenterZ) > 0.01)) {
                // Motion is only recorded once a previous center exists; the first event just
                // seeds the NaN fields. Moves of 0.01 blocks or less on both axes are ignored.
                lastFullscreenMotionNanos = System.nanoTime();
            }
            // Stored every frame; when the fullscreen map is active, tick() prefers these values
            // over the UI state's map center.
            liveFullscreenCenterX = nextX;
            liveFullscreenCenterZ = nextZ;

            // Reflect the persistent toggle and re-position the button when the screen changes.
            if (journeyMapToggleButton != null) {
                // The enabled flag can change outside this button, so the button is re-synced each
                // frame; Objects.equals copes with a null toggle state.
                boolean enabled = MapOverlaySupport.isEnabled();
                if (!Objects.equals(journeyMapToggleButton.getToggled(), enabled)) {
                    journeyMapToggleButton.setToggled(enabled);
                }
                Screen screen = event.getFullscreen().getScreen();
                // Identity comparison: a reopened fullscreen map is a new screen instance and gets
                // the button moved again.
                if (screen != positionedScreen) {
                    positionedScreen = screen;
                    positionToggleButton(screen);
                }
            }
        });
    }

    /**
     * The labels and the two-line tooltip are identical whichever state the toggle is in.
     */
    private static void updateToggleTooltip(IThemeButton button) {
        button.setLabels("Show Tectonic Map", "Show Tectonic Map");
        button.setTooltip(new String[]{"Show Tectonic Map", "Tectonic plates and related disasters are shown on the map"});
    }

    /**
     * getDeclaredField searches only the screen's exact runtime class, so a screen type without
     * both fields throws and the button keeps its default place. Any reflective failure is caught
     * and ignored, and the button is also left alone if either field does not hold an
     * AbstractWidget.
     */
    private void positionToggleButton(Screen screen) {
        if (journeyMapToggleButton == null) {
            return;
        }
        try {
            Field dayField = screen.getClass().getDeclaredField("buttonDay");
            Field nightField = screen.getClass().getDeclaredField("buttonNight");
            dayField.setAccessible(true);
            nightField.setAccessible(true);
            if (dayField.get(screen) instanceof AbstractWidget day && nightField.get(screen) instanceof AbstractWidget night) {
                Button button = journeyMapToggleButton.getButton();
                // Gap is night.m_252754_() minus (day.m_252754_() + day.m_5711_()), floored at 0.
                // For example, day at 100 with m_5711_() 20 and night at 125 gives 5, and the
                // button's m_252865_ becomes 100 - button.m_5711_() - 5.
                int themedGap = Math.max(0, night.m_252754_() - (day.m_252754_() + day.m_5711_()));
                button.m_252865_(day.m_252754_() - button.m_5711_() - themedGap);
                button.m_253211_(day.m_252907_());
            }
        } catch (ReflectiveOperationException ignored) {
        }
    }

    /**
     * Only sets a flag; the work happens on the next tick(), which also clears the flag.
     */
    @Override
    public void requestRefresh() {
        refreshRequested = true;
    }

    @Override
    public void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn until initialize has stored the API and both client fields are
        // non-null.
        if (api == null || mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        // A changed data version from XaeroTectonicOverlayData is one of the triggers for a
        // rebuild.
        int version = XaeroTectonicOverlayData.version();
        UIState fullscreen = api.getUIState(Context.UI.Fullscreen);
        // Fullscreen state wins when it is active; otherwise the minimap state supplies bounds and
        // center.
        UIState view = fullscreen.active ? fullscreen : api.getUIState(Context.UI.Minimap);
        // Detail levels: minimap or fullscreen zoom 256 and up gives 0, 32 to 255 gives 1, 8 to 31
        // gives 2, and below 8 gives 3. For example, fullscreen zoom 64 gives 1.
        int lod = fullscreen.active && fullscreen.zoom < NEAR_MIN_ZOOM ? (fullscreen.zoom >= MID_MIN_ZOOM ? 1 : fullscreen.zoom >= STRAIGHT_MIN_ZOOM ? 2 : 3) : 0;
        if (fullscreen.active && lod == 3) {
            // Farthest fullscreen zoom draws no overlays; clear them once on entry or refresh.
            if (renderedLod != 3 || refreshRequested) {
                api.removeAll("extremenaturaldisasters");
            }
            // The refresh flag is consumed here, so a refresh at this level only clears the map.
            // Recording level 3 makes the first tick at any other level mismatch and rebuild.
            refreshRequested = false;
            renderedLod = 3;
            return;
        }
        // Level 0 uses a fixed radius of 3. Other levels use ceil(4 / blockSize) clamped to
        // 8..512, with blockSize floored at 0.0001 to avoid dividing by zero; blockSize 0.25 gives
        // 16 and 0.02 gives 200.
        int markerRadius = lod == 0 ? 3 : Math.max(8, Math.min(512, (int) Math.ceil(4.0 / Math.max(0.0001, fullscreen.blockSize))));
        // Without active bounds from the UI state, the extents fall back to a 512-block square,
        // ±256 around the coordinates read from mc.f_91074_.
        int visibleMinX = view.active && view.blockBounds != null ? (int) Math.floor(view.blockBounds.f_82288_) : mc.f_91074_.m_146903_() - 256;
        int visibleMaxX = view.active && view.blockBounds != null ? (int) Math.ceil(view.blockBounds.f_82291_) : mc.f_91074_.m_146903_() + 256;
        int visibleMinZ = view.active && view.blockBounds != null ? (int) Math.floor(view.blockBounds.f_82290_) : mc.f_91074_.m_146907_() - 256;
        int visibleMaxZ = view.active && view.blockBounds != null ? (int) Math.ceil(view.blockBounds.f_82293_) : mc.f_91074_.m_146907_() + 256;
        // Center choice: the live fullscreen center rounded to a block while it is finite, then
        // the UI state's mapCenter, then the same fallback coordinates as the extents.
        int centerX = (fullscreen.active && Double.isFinite(liveFullscreenCenterX)) ? (int) Math.round(liveFullscreenCenterX) : (view.mapCenter != null ? view.mapCenter.m_123341_() : mc.f_91074_.m_146903_());
        int centerZ = (fullscreen.active && Double.isFinite(liveFullscreenCenterZ)) ? (int) Math.round(liveFullscreenCenterZ) : (view.mapCenter != null ? view.mapCenter.m_123343_() : mc.f_91074_.m_146907_());
        // The reported extents are re-centered on the chosen center while keeping their half size,
        // so they follow the live fullscreen center. Bounds -100..299 give a half width of 401 / 2
        // = 200, and a center of 50 then gives -150..250.
        if (view.active && view.blockBounds != null) {
            int halfWidth = Math.max(1, (visibleMaxX - visibleMinX + 1) / 2);
            int halfHeight = Math.max(1, (visibleMaxZ - visibleMinZ + 1) / 2);
            visibleMinX = centerX - halfWidth;
            visibleMaxX = centerX + halfWidth;
            visibleMinZ = centerZ - halfHeight;
            visibleMaxZ = centerZ + halfHeight;
        }

        // Snap the visible extents plus margin to a 512-block grid.
        // floorDiv rounds toward negative infinity, so negative coordinates snap correctly.
        // visibleMinX = -100 gives floorDiv(-228, 512) = -1, so minX becomes -512.
        int regionX = Math.floorDiv(visibleMinX - RENDER_MARGIN, CAMERA_GRID);
        int regionZ = Math.floorDiv(visibleMinZ - RENDER_MARGIN, CAMERA_GRID);
        // Max cells are inclusive: visibleMaxX 300 plus 128 is 428, floorDiv gives 0, and maxX
        // later becomes (0 + 1) * 512 = 512.
        int maxRegionX = Math.floorDiv(visibleMaxX + RENDER_MARGIN, CAMERA_GRID);
        int maxRegionZ = Math.floorDiv(visibleMaxZ + RENDER_MARGIN, CAMERA_GRID);

        // Panning or zooming within the same grid cells, level and marker radius changes none of
        // these values, so no overlays are rebuilt.
        if (!refreshRequested && version == renderedVersion && regionX == renderedRegionX && regionZ == renderedRegionZ &&
                maxRegionX == renderedMaxRegionX && maxRegionZ == renderedMaxRegionZ && lod == renderedLod && markerRadius == renderedMarkerRadius) {
            return;
        }
        // The parameters are recorded before rebuilding; failures inside the rebuild are caught
        // and logged, so the same parameters are not retried until something changes.
        refreshRequested = false;
        renderedVersion = version;
        renderedRegionX = regionX;
        renderedRegionZ = regionZ;
        renderedMaxRegionX = maxRegionX;
        renderedMaxRegionZ = maxRegionZ;
        renderedLod = lod;
        renderedMarkerRadius = markerRadius;

        // Min bounds are the start of the first cell and max bounds one past the last cell, so
        // each span is a positive multiple of 512.
        int minX = regionX * CAMERA_GRID;
        int maxX = (maxRegionX + 1) * CAMERA_GRID;
        int minZ = regionZ * CAMERA_GRID;
        int maxZ = (maxRegionZ + 1) * CAMERA_GRID;
        // Rebuild the overlays clipped to the snapped area.
        rebuild(minX, maxX, minZ, maxZ, lod, markerRadius);
    }

    /**
     * Tick-driven rebuilds go through rebuildLightweight with the snapped bounds unchanged.
     */
    private void rebuild(int minX, int maxX, int minZ, int maxZ, int lod, int markerRadius) {
        rebuildLightweight(minX, maxX, minZ, maxZ, lod, markerRadius);
    }

    /**
     * All overlays under the mod id are removed before the early-exit checks, so disabling the
     * overlay or losing the data also clears the map.
     */
    private void rebuildLightweight(int minX, int maxX, int minZ, int maxZ, int lod, int markerRadius) {
        api.removeAll("extremenaturaldisasters");
        if (!MapOverlaySupport.isEnabled() || !XaeroTectonicOverlayData.isReady() || lod == 3) {
            return;
        }
        TectonicMapPayload payload = XaeroTectonicOverlayData.snapshot();
        try {
            // Width and height are floored at 1; both bounds fields must be set before
            // clippedPaths, clipped or showArea run below.
            renderBounds = new Rectangle2D.Double(minX, minZ, Math.max(1, maxX - minX), Math.max(1, maxZ - minZ));
            renderClip = new Area(renderBounds);
            var boundaries = com.ixtaren.extremedisasters.TectonicManager.getBoundariesInArea(minX, maxX, minZ, maxZ);
            // Point thinning per level: level 0 keeps every 2nd waypoint, level 1 every 6th, and
            // level 2 keeps only the two endpoints. With 13 points and step 6, indices 0, 6 and 12
            // remain.
            int detailStep = lod == 0 ? 2 : lod == 1 ? 6 : Integer.MAX_VALUE;

            Map<String, Area> joinedBoundaryAreas = new LinkedHashMap<>();
            Map<String, Integer> boundaryColors = new LinkedHashMap<>();
            // Keys pack an endpoint's x into the high 32 bits and z into the low 32 bits, so only
            // endpoints with exactly the same block coordinates share a node.
            Map<Long, List<JunctionBranch>> junctions = new LinkedHashMap<>();
            // At level 1 every boundary's unclipped endpoints are gathered first, so all triple
            // junctions are known before any boundary is cut.
            if (lod == 1) {
                for (var boundary : boundaries) {
                    List<int[]> waypoints = boundary.waypoints;
                    int color = switch (boundary.type) {
                        case CONVERGENT -> payload.convergentColor();
                        case DIVERGENT -> payload.divergentColor();
                        case TRANSFORM -> payload.transformColor();
                    };
                    String title = switch (boundary.type) {
                        case CONVERGENT -> "Convergent plate boundary";
                        case DIVERGENT -> "Divergent plate boundary";
                        case TRANSFORM -> "Transform plate boundary";
                    };
                    collectJunctionBranches(junctions, waypoints, color, title);
                }
            }
            for (var boundary : boundaries) {
                int color = switch (boundary.type) {
                    case CONVERGENT -> payload.convergentColor();
                    case DIVERGENT -> payload.divergentColor();
                    case TRANSFORM -> payload.transformColor();
                };
                String title = switch (boundary.type) {
                    case CONVERGENT -> "Convergent plate boundary";
                    case DIVERGENT -> "Divergent plate boundary";
                    case TRANSFORM -> "Transform plate boundary";
                };
                // Each boundary is cut into the pieces that lie inside renderBounds and only then
                // thinned; pieces left with fewer than 2 points are skipped.
                for (List<int[]> clippedPath : clippedPaths(boundary.waypoints)) {
                    List<int[]> path = simplifyPath(clippedPath, detailStep);
                    if (path.size() < 2) {
                        continue;
                    }
                    if (lod == 0) {
                        // Semi-transparent trigger range around the boundary.
                        show(ribbonPoints(path, payload.proximityRadius(), payload.proximityRadius()), 0xa8a8a8, 0.10f,
                                "Tectonic disaster range", false, NO_PATTERN,
                                FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                    }
                    if (lod == 0) {
                        // Joined per boundary type; the tooltip is added after the areas are joined.
                        joinedBoundaryAreas.computeIfAbsent(title, ignored -> new Area())
                                .add(strokedArea(path, 3.0 + 3.0, 8.0));
                    } else if (lod == 1) {
                        // Cut the boundary at triple junctions; the junction sectors are drawn separately.
                        Area branchArea = strokedArea(path, 3.0);
                        // Removes a 9-block disc at every node shared by three or more branch
                        // ends, checking all nodes against every piece; showJunctions later
                        // refills those discs with colored sectors.
                        cutTripleJunctions(branchArea, junctions);
                        // Boundaries are drawn with BOUNDARY_STYLE, so the stroke has the same
                        // color as the fill.
                        showArea(clipped(branchArea), color, 0.90f, title, false, BOUNDARY_STYLE, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                    } else {
                        // Level 2 draws a plain 3-block-wide offset ribbon with no area operations
                        // and no junction cuts.
                        show(ribbonPoints(path, 1.5, 1.5), color, 0.90f, title, false, BOUNDARY_STYLE, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                    }
                }
                // Color and title both come from the boundary type, so each title always maps to
                // the same color.
                boundaryColors.put(title, color);
            }

            // Each type's joined area is shown once; its tooltip lists every type whose joined
            // area links to it through a chain of overlaps.
            if (lod == 0) {
                for (var entry : joinedBoundaryAreas.entrySet()) {
                    showArea(clipped(entry.getValue()), boundaryColors.get(entry.getKey()), 0.90f,
                        connectedBoundaryTooltip(entry.getKey(), joinedBoundaryAreas), false, BOUNDARY_STYLE, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                }
            }
            if (lod == 1) {
                // Fills each triple-junction hole with one sector per branch, in that branch's
                // color.
                showJunctions(junctions);
            }

            var aquifers = com.ixtaren.extremedisasters.TectonicManager.getAquifersInArea(minX, maxX, minZ, maxZ);
            // Aquifers are thinned on a grid: level 0 uses 1-block cells, so only exact duplicates
            // merge, while other levels use cells one marker diameter wide. With markerRadius 16
            // the cell is 32, so aquifers at x 5 and x 20 on the same z cell collapse to the first
            // one listed.
            int aquiferCell = lod == 0 ? 1 : markerRadius * 2;
            Map<Long, com.ixtaren.extremedisasters.TectonicManager.TectonicAquifer> visibleAquifers = new LinkedHashMap<>();
            for (var aquifer : aquifers) {
                // The z cell is masked to 32 bits so a negative value does not sign-extend into
                // the x half. Cells (1, -1) give 0x1_FFFFFFFF.
                visibleAquifers.putIfAbsent(((long) Math.floorDiv(aquifer.x, aquiferCell) << 32) ^ (Math.floorDiv(aquifer.z, aquiferCell) & 0xffffffffL), aquifer);
            }
            for (var aquifer : visibleAquifers.values()) {
                // Circles get 12 vertices at level 0 and 8 at coarser levels.
                addCircle(aquifer.x, aquifer.z, markerRadius, payload.aquiferColor(), 0.94f,
                        "Unstable aquifer", false, lod == 0 ? 12 : 8, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
            }
            // Hotspots are drawn only at the closest level, with a fixed radius of 8.
            if (lod == 0) {
                for (var hotspot : com.ixtaren.extremedisasters.TectonicManager.getHotspotsInArea(minX, maxX, minZ, maxZ)) {
                    addCircle(hotspot.x, hotspot.z, 8, payload.hotspotColor(), 0.94f,
                            "Tectonic hotspot", false, 12, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                }
            }

            // Active disasters are only drawn at the two closest levels.
            if (lod < 2) {
                for (var active : XaeroTectonicOverlayData.activeSnapshot()) {
                    // Faults with at least two waypoints become ribbons of half their width on
                    // each side, minimum 1; every other active disaster becomes a 20-vertex circle
                    // of radius at least 1. Passing label true makes addCircle use the striped
                    // disaster pattern.
                    if (active.fault() && active.waypoints().size() >= 2) {
                        for (List<int[]> clippedPath : clippedPaths(active.waypoints())) {
                            if (clippedPath.size() >= 2) {
                                show(ribbonPoints(simplifyPath(clippedPath, 2), Math.max(1.0, active.width() * 0.5),
                                        Math.max(1.0, active.width() * 0.5)), active.color(), 0.25f,
                                        active.name(), true, NO_PATTERN, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                            }
                        }
                    } else {
                        addCircle(active.x(), active.z(), Math.max(1, active.radius()), active.color(), 0.25f,
                                active.name(), true, 20, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                    }
                }
            }

        } catch (Exception exception) {
            // Overlays already shown before an exception stay on the map; the rest of this rebuild
            // is skipped.
            ExtremeDisasters.LOGGER.warn("Could not refresh JourneyMap tectonic overlays", exception);
        }
    }

    /**
     * Same flow as rebuildLightweight, with these differences: boundaries are deduplicated by key,
     * one striped trigger-range area is drawn, aquifer and disaster tooltips list what overlaps
     * them, and faults are merged into one area per color.
     */
    private void rebuildLegacy(int minX, int maxX, int minZ, int maxZ, int lod, int markerRadius) {
        api.removeAll("extremenaturaldisasters");
        if (!MapOverlaySupport.isEnabled() || !XaeroTectonicOverlayData.isReady() || lod == 3) {
            return;
        }
        TectonicMapPayload payload = XaeroTectonicOverlayData.snapshot();
        try {
            renderBounds = new Rectangle2D.Double(minX, minZ, Math.max(1, maxX - minX), Math.max(1, maxZ - minZ));
            renderClip = new Area(renderBounds);
            // Duplicate keys keep the first boundary listed.
            Map<Long, com.ixtaren.extremedisasters.TectonicManager.TectonicBoundary> boundaries = new LinkedHashMap<>();
            for (var boundary : com.ixtaren.extremedisasters.TectonicManager.getBoundariesInArea(minX, maxX, minZ, maxZ)) {
                boundaries.putIfAbsent(boundary.key, boundary);
            }
            var aquifers = com.ixtaren.extremedisasters.TectonicManager.getAquifersInArea(minX, maxX, minZ, maxZ);
            int boundaryDetailStep = lod == 0 ? 2 : lod == 1 ? 6 : Integer.MAX_VALUE;
            if (lod == 0) {
                // A single union of every boundary's proximity band and every aquifer's range
                // ring, drawn with the striped disaster texture.
                showArea(triggerArea(boundaries.values(), aquifers, payload.proximityRadius(), boundaryDetailStep), 0xa8a8a8, 0.14f,
                        "Tectonic disaster range", true, DISASTER_PATTERN, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
            }

            Map<String, Area> boundaryAreas = new LinkedHashMap<>();
            Map<String, Integer> boundaryColors = new LinkedHashMap<>();
            Map<Long, List<JunctionBranch>> junctions = new LinkedHashMap<>();
            if (lod == 1) {
                for (var boundary : boundaries.values()) {
                    List<int[]> waypoints = boundary.waypoints;
                    int color = switch (boundary.type) {
                        case CONVERGENT -> payload.convergentColor();
                        case DIVERGENT -> payload.divergentColor();
                        case TRANSFORM -> payload.transformColor();
                    };
                    String title = switch (boundary.type) {
                        case CONVERGENT -> "Convergent plate boundary";
                        case DIVERGENT -> "Divergent plate boundary";
                        case TRANSFORM -> "Transform plate boundary";
                    };
                    collectJunctionBranches(junctions, waypoints, color, title);
                }
            }
            for (var boundary : boundaries.values()) {
                int color = switch (boundary.type) {
                    case CONVERGENT -> payload.convergentColor();
                    case DIVERGENT -> payload.divergentColor();
                    case TRANSFORM -> payload.transformColor();
                };
                String title = switch (boundary.type) {
                    case CONVERGENT -> "Convergent plate boundary";
                    case DIVERGENT -> "Divergent plate boundary";
                    case TRANSFORM -> "Transform plate boundary";
                };
                // At level 0 the whole thinned path is stroked and clipped, and not cut into
                // pieces first. At level 2 the junction map is empty, so the cut below removes
                // nothing.
                if (lod == 0) {
                    boundaryAreas.computeIfAbsent(title, ignored -> new Area())
                            .add(clipped(strokedArea(simplifyPath(boundary.waypoints, boundaryDetailStep), 3.0 + 3.0, 8.0)));
                } else {
                    for (List<int[]> visiblePath : clippedPaths(boundary.waypoints)) {
                        List<int[]> displayPath = simplifyPath(visiblePath, boundaryDetailStep);
                        if (displayPath.size() >= 2) {
                            Area branchArea = strokedArea(displayPath, 3.0);
                            cutTripleJunctions(branchArea, junctions);
                            showArea(clipped(branchArea), color, 0.90f, title, false, BOUNDARY_STYLE, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                        }
                    }
                }
                boundaryColors.put(title, color);
            }
            if (lod == 0) {
                for (var entry : boundaryAreas.entrySet()) {
                    showArea(entry.getValue(), boundaryColors.get(entry.getKey()), 0.90f,
                            connectedBoundaryTooltip(entry.getKey(), boundaryAreas), false, BOUNDARY_STYLE, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                }
            }
            if (lod == 1) {
                showJunctions(junctions);
            }

            // One snapshot is taken and used for the tooltips, the circles and the fault areas, so
            // all three see the same disasters.
            List<TectonicMapPayload.ActiveDisaster> activeDisasters = XaeroTectonicOverlayData.activeSnapshot();
            Map<TectonicMapPayload.ActiveDisaster, Area> disasterAreas = new LinkedHashMap<>();
            for (var active : activeDisasters) {
                disasterAreas.put(active, disasterArea(active));
            }
            Map<Long, com.ixtaren.extremedisasters.TectonicManager.TectonicAquifer> visibleAquifers = new LinkedHashMap<>();
            int aquiferCell = lod == 0 ? 1 : markerRadius * 2;
            for (var aquifer : aquifers) {
                visibleAquifers.putIfAbsent(((long) Math.floorDiv(aquifer.x, aquiferCell) << 32)
                        ^ (Math.floorDiv(aquifer.z, aquiferCell) & 0xffffffffL), aquifer);
            }
            for (var aquifer : visibleAquifers.values()) {
                // The tooltip names each joined boundary type area and each disaster area that
                // contains the aquifer's block coordinates.
                addCircle(aquifer.x, aquifer.z, markerRadius, payload.aquiferColor(), 0.94f,
                        aquiferTooltip(aquifer.x, aquifer.z, boundaryAreas, disasterAreas), false, lod == 0 ? 16 : 8,
                        FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
            }

            if (lod == 0) {
                for (var hotspot : com.ixtaren.extremedisasters.TectonicManager.getHotspotsInArea(minX, maxX, minZ, maxZ)) {
                    addCircle(hotspot.x, hotspot.z, 8, payload.hotspotColor(), 0.94f,
                            "Tectonic hotspot", false, 16, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                }
            }
            // Fault disasters are skipped here and drawn as merged areas below; every other
            // disaster gets a 32-vertex circle titled with all the disasters overlapping it.
            if (lod < 2) {
                for (var active : activeDisasters) {
                    if (active.fault() && active.waypoints().size() >= 2) {
                        continue;
                    }
                    int radius = Math.max(1, active.radius());
                    addCircle(active.x(), active.z(), radius, active.color(), 0.25f,
                            overlappingDisasterTitle(active, disasterAreas), true, 32, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                }
            }
            if (lod < 2) {
                // Detail step 1 keeps every fault waypoint.
                showFaultAreas(activeDisasters, 1, DISASTER_PATTERN, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
            }
        } catch (Exception exception) {
            ExtremeDisasters.LOGGER.warn("Could not refresh JourneyMap tectonic overlays", exception);
        }
    }

    /**
     * angle is atan2 of the direction from the junction node toward the neighbouring waypoint, in
     * radians; color and title style that branch's sector.
     */
    private record JunctionBranch(double angle, int color, String title) {}

    /**
     * Node keys are unpacked by shifting out the high half for x and casting to int for z, the
     * reverse of the packing in addJunctionBranch. The 9-block radius matches the sectors drawn by
     * showJunctions.
     */
    private static void cutTripleJunctions(Area area, Map<Long, List<JunctionBranch>> nodes) {
        double radius = 9.0;
        for (var entry : nodes.entrySet()) {
            if (entry.getValue().size() < 3) {
                continue;
            }
            int x = (int) (entry.getKey() >> 32);
            int z = (int) (long) entry.getKey();
            area.subtract(new Area(new Ellipse2D.Double(x - radius, z - radius, radius * 2.0, radius * 2.0)));
        }
    }

    /**
     * Each path contributes one branch at each end; three or more ends meeting at one node make it
     * a triple junction. A path whose two ends coincide adds two branches to the same node, and
     * paths with fewer than 2 points add nothing.
     */
    private static void collectJunctionBranches(Map<Long, List<JunctionBranch>> nodes, List<int[]> points, int color, String title) {
        if (points.size() < 2) {
            return;
        }
        addJunctionBranch(nodes, points.get(0), points.get(1), color, title);
        addJunctionBranch(nodes, points.get(points.size() - 1), points.get(points.size() - 2), color, title);
    }

    private static void addJunctionBranch(Map<Long, List<JunctionBranch>> nodes, int[] node, int[] inward, int color, String title) {
        long key = ((long) node[0] << 32) ^ (node[1] & 0xffffffffL);
        nodes.computeIfAbsent(key, ignored -> new ArrayList<>())
                .add(new JunctionBranch(Math.atan2(inward[1] - node[1], inward[0] - node[0]), color, title));
    }

    /**
     * halfAngle is atan2(4, 9), about 0.418 rad, so each sector spans about 0.837 rad. That gives
     * ceil(0.837 / (π/12)) = 4 steps, which is 5 rim points plus the center. Stroke opacity is 0
     * and fill opacity is 1, so the sectors show as solid wedges inside the discs that
     * cutTripleJunctions removed.
     */
    private void showJunctions(Map<Long, List<JunctionBranch>> nodes) throws Exception {
        double radius = 9.0;
        for (var entry : nodes.entrySet()) {
            List<JunctionBranch> branches = entry.getValue();
            if (branches.size() < 3) {
                continue;
            }
            int x = (int) (entry.getKey() >> 32);
            int z = (int) (long) entry.getKey();
            double halfAngle = Math.atan2(4.0, radius);
            for (JunctionBranch branch : branches) {
                double start = branch.angle - halfAngle;
                double end = branch.angle + halfAngle;
                List<BlockPos> sector = new ArrayList<>();
                sector.add(pos(x, z));
                int steps = Math.max(2, (int) Math.ceil((end - start) / (Math.PI / 12.0)));
                for (int step = 0; step <= steps; step++) {
                    double angle = start + (end - start) * step / steps;
                    sector.add(pos(x + Math.cos(angle) * radius, z + Math.sin(angle) * radius));
                }
                ShapeProperties properties = new ShapeProperties()
                        .setStrokeColor(branch.color)
                        .setFillColor(branch.color & 0xffffff)
                        .setStrokeOpacity(0.0f)
                        .setFillOpacity(1.0f)
                        .setStrokeWidth(0.0f);
                PolygonOverlay overlay = new PolygonOverlay("extremenaturaldisasters", Level.f_46428_, properties, new MapPolygon(sector));
                decorate(overlay, branch.title, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
                api.show(overlay);
            }
        }
    }

    /**
     * Width is floored at 1. faultSide 0 splits it evenly; a positive side puts the full width on
     * the left (the +normal side of segmentNormal) and a negative side puts it on the right. Width
     * 10 with side 1 gives left 10 and right 0.
     */
    private static Area faultArea(TectonicMapPayload.ActiveDisaster active, int detailStep) {
        double reach = Math.max(1, active.width());
        double left = active.faultSide() == 0 ? reach * 0.5 : active.faultSide() > 0 ? reach : 0.0;
        double right = active.faultSide() == 0 ? reach * 0.5 : active.faultSide() < 0 ? reach : 0.0;
        return PolygonHelper.toArea(new MapPolygon(ribbonPoints(simplifyPath(active.waypoints(), detailStep), left, right)));
    }

    /**
     * Stroke width is twice the radius, so the band reaches radius blocks on each side, and the
     * ends are extended by max(8, radius / 4). Radius 64 gives a width of 128 and an extension of
     * 16. Each piece is clipped before the union.
     */
    private Area triggerArea(Iterable<com.ixtaren.extremedisasters.TectonicManager.TectonicBoundary> boundaries,
                             List<com.ixtaren.extremedisasters.TectonicManager.TectonicAquifer> aquifers,
                             int radius, int detailStep) {
        Area area = new Area();
        for (var boundary : boundaries) {
            area.add(clipped(strokedArea(simplifyPath(boundary.waypoints, detailStep), radius * 2.0, Math.max(8.0, radius * 0.25))));
        }
        for (var aquifer : aquifers) {
            area.add(clipped(rangeRingArea(aquifer.x, aquifer.z, radius)));
        }
        return area;
    }

    /**
     * Intersects the argument in place and returns the same object; with no renderClip it is
     * returned unchanged.
     */
    private Area clipped(Area area) {
        if (renderClip != null) {
            area.intersect(renderClip);
        }
        return area;
    }

    /**
     * Faults are unioned per color and their names collected per color. Colors are then shown in
     * first-seen order, each minus the union of earlier colors, so an overlap is drawn once in the
     * earliest color. Opacity is 0.20 without a pattern and 0.25 with one.
     */
    private void showFaultAreas(List<TectonicMapPayload.ActiveDisaster> disasters, int detailStep, int pattern, int minZoom, int maxZoom) throws Exception {
        Map<Integer, Area> areas = new LinkedHashMap<>();
        Map<Integer, List<String>> names = new LinkedHashMap<>();
        for (var active : disasters) {
            if (!active.fault() || active.waypoints().size() < 2) {
                continue;
            }
            areas.computeIfAbsent(active.color(), ignored -> new Area()).add(faultArea(active, detailStep));
            names.computeIfAbsent(active.color(), ignored -> new ArrayList<>()).add(active.name());
        }
        Area occupied = new Area();
        for (var entry : areas.entrySet()) {
            Area visible = new Area(entry.getValue());
            visible.subtract(occupied);
            occupied.add(entry.getValue());
            showArea(visible, entry.getKey(), pattern == NO_PATTERN ? 0.20f : 0.25f, String.join("\n", names.get(entry.getKey())), true, pattern, minZoom, maxZoom);
        }
    }

    /**
     * Lists the name of every disaster whose area intersects the hovered one's, in map order and
     * deduplicated by name. The hovered disaster matches itself unless its area is empty, and in
     * that case the result is an empty string.
     */
    private static String overlappingDisasterTitle(TectonicMapPayload.ActiveDisaster hovered, Map<TectonicMapPayload.ActiveDisaster, Area> disasterAreas) {
        Area hoveredArea = disasterAreas.get(hovered);
        List<String> lines = new ArrayList<>();
        for (var entry : disasterAreas.entrySet()) {
            Area intersection = new Area(hoveredArea);
            intersection.intersect(entry.getValue());
            if (!intersection.isEmpty() && !lines.contains(entry.getKey().name())) {
                lines.add(entry.getKey().name());
            }
        }
        return String.join("\n", lines);
    }

    /**
     * Area.contains tests the exact point; boundary titles are map keys and cannot repeat, while
     * disaster names are deduplicated.
     */
    private static String aquiferTooltip(int x, int z, Map<String, Area> boundaryAreas,
                                         Map<TectonicMapPayload.ActiveDisaster, Area> disasterAreas) {
        List<String> lines = new ArrayList<>();
        lines.add("Unstable aquifer");
        for (var boundary : boundaryAreas.entrySet()) {
            if (boundary.getValue().contains(x, z)) {
                lines.add(boundary.getKey());
            }
        }
        for (var entry : disasterAreas.entrySet()) {
            if (entry.getValue().contains(x, z) && !lines.contains(entry.getKey().name())) {
                lines.add(entry.getKey().name());
            }
        }
        return String.join("\n", lines);
    }

    /**
     * Repeats passes over all titles, adding any whose area overlaps one already collected, until
     * a pass adds nothing. The result is ordered by map insertion, not discovery. Example: if A
     * overlaps B and B overlaps C, starting from C adds B in the first pass and A in the second,
     * giving "A\nB\nC".
     */
    private static String connectedBoundaryTooltip(String start, Map<String, Area> areas) {
        List<String> connected = new ArrayList<>();
        connected.add(start);
        boolean changed;
        do {
            changed = false;
            for (var candidate : areas.entrySet()) {
                if (connected.contains(candidate.getKey())) {
                    continue;
                }
                // Iterates a snapshot, so adding to connected inside the loop cannot disturb the
                // iteration.
                for (String existing : List.copyOf(connected)) {
                    Area overlap = new Area(areas.get(existing));
                    overlap.intersect(candidate.getValue());
                    if (!overlap.isEmpty()) {
                        connected.add(candidate.getKey());
                        changed = true;
                        break;
                    }
                }
            }
        } while (changed);
        List<String> ordered = new ArrayList<>();
        for (String name : areas.keySet()) {
            if (connected.contains(name)) {
                ordered.add(name);
            }
        }
        return String.join("\n", ordered);
    }

    /**
     * Faults with two or more waypoints use the full-detail fault ribbon; any other disaster is a
     * 32-vertex circle of radius at least 1.
     */
    private static Area disasterArea(TectonicMapPayload.ActiveDisaster disaster) {
        if (disaster.fault() && disaster.waypoints().size() >= 2) {
            return faultArea(disaster, 1);
        }
        return PolygonHelper.toArea(new MapPolygon(circlePoints(disaster.x(), disaster.z(), Math.max(1, disaster.radius()))));
    }

    private void addRibbon(List<int[]> points, double leftWidth, double rightWidth, int color, float opacity,
            String title, boolean active, int pattern) throws Exception {
        addRibbon(points, leftWidth, rightWidth, color, opacity, title, active, pattern, FAR_MIN_ZOOM, NEAR_MAX_ZOOM);
    }

    /**
     * Equal widths use a stroked area with round joins and 8-block end extensions; unequal widths
     * fall back to an offset polygon. Fewer than 2 points draws nothing.
     */
    private void addRibbon(List<int[]> points, double leftWidth, double rightWidth, int color, float opacity,
            String title, boolean active, int pattern, int minZoom, int maxZoom) throws Exception {
        if (points.size() < 2) {
            return;
        }
        if (Math.abs(leftWidth - rightWidth) < 0.001) {
            showArea(strokedArea(points, leftWidth + rightWidth, 8.0), color, opacity, title, active, pattern, minZoom, maxZoom);
        } else {
            show(ribbonPoints(points, leftWidth, rightWidth), color, opacity, title, active, pattern, minZoom, maxZoom);
        }
    }

    /** Strokes the path into an area with round caps and joins. */
    private static Area strokedArea(List<int[]> points, double width) {
        // With no extension, only the round caps reach past the endpoints, by half the width.
        return strokedArea(points, width, 0.0);
    }

    /**
     * Needs at least 2 points, or points.get(1) throws. A path from (0,0) to (10,0) with extension
     * 8 starts at (-8,0). The 0.001 length floor avoids dividing by zero; a zero-length end
     * segment simply gets no extension.
     */
    private static Area strokedArea(List<int[]> points, double width, double endExtension) {
        // Extend both ends by endExtension along the direction of the end segments.
        Path2D.Double path = new Path2D.Double();
        int[] first = points.get(0);
        int[] second = points.get(1);
        int[] last = points.get(points.size() - 1);
        int[] beforeLast = points.get(points.size() - 2);
        double firstLength = Math.max(0.001, Math.hypot(second[0] - first[0], second[1] - first[1]));
        double lastLength = Math.max(0.001, Math.hypot(last[0] - beforeLast[0], last[1] - beforeLast[1]));
        path.moveTo(first[0] - (second[0] - first[0]) * endExtension / firstLength,
                    first[1] - (second[1] - first[1]) * endExtension / firstLength);
        // Interior points are copied unchanged; with exactly two points the loop does not run.
        for (int i = 1; i < points.size() - 1; i++) {
            path.lineTo(points.get(i)[0], points.get(i)[1]);
        }
        path.lineTo(last[0] + (last[0] - beforeLast[0]) * endExtension / lastLength,
                    last[1] + (last[1] - beforeLast[1]) * endExtension / lastLength);
        return new Area(new BasicStroke((float) width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(path));
    }

    /**
     * Returns the input list itself when it has at most two points or the step is 1 or less. A
     * step of Integer.MAX_VALUE keeps only the endpoints; otherwise every step-th interior index
     * is kept plus the last point.
     */
    private static List<int[]> simplifyPath(List<int[]> points, int step) {
        if (points.size() <= 2 || step <= 1) {
            return points;
        }
        List<int[]> result = new ArrayList<>();
        result.add(points.get(0));
        if (step == Integer.MAX_VALUE) {
            result.add(points.get(points.size() - 1));
            return result;
        }
        for (int i = step; i < points.size() - 1; i += step) {
            result.add(points.get(i));
        }
        result.add(points.get(points.size() - 1));
        return result;
    }

    /**
     * Clips each segment to renderBounds and chains consecutive results while each new segment
     * starts where the current piece ends. A segment fully outside ends the piece, so a path that
     * leaves and re-enters yields two pieces. Without bounds the whole path is returned as one
     * piece.
     */
    private List<List<int[]>> clippedPaths(List<int[]> points) {
        List<List<int[]>> paths = new ArrayList<>();
        List<int[]> current = null;
        if (renderBounds == null) {
            return List.of(points);
        }
        for (int i = 0; i + 1 < points.size(); i++) {
            int[][] segment = clipSegment(points.get(i), points.get(i + 1), renderBounds);
            if (segment == null) {
                current = null;
                continue;
            }
            if (current == null || !samePoint(current.get(current.size() - 1), segment[0])) {
                current = new ArrayList<>();
                current.add(segment[0]);
                paths.add(current);
            }
            // A segment clipped down to a single point adds nothing; pieces still under two points
            // are removed afterwards.
            if (!samePoint(current.get(current.size() - 1), segment[1])) {
                current.add(segment[1]);
            }
        }
        paths.removeIf(path -> path.size() < 2);
        return paths;
    }

    /**
     * Liang–Barsky clipping: the parameter interval [0, 1] is narrowed by each of the four edges,
     * and the endpoints at t0 and t1 are rounded to blocks. From (-10,0) to (10,0) against x
     * 0..100, the left edge gives t0 = 0.5, so the result runs from (0,0) to (10,0).
     */
    private static int[][] clipSegment(int[] a, int[] b, Rectangle2D.Double bounds) {
        double dx = b[0] - a[0];
        double dz = b[1] - a[1];
        double[] t = {0.0, 1.0};
        if (!clipTest(-dx, a[0] - bounds.getMinX(), t) || !clipTest(dx, bounds.getMaxX() - a[0], t)
                || !clipTest(-dz, a[1] - bounds.getMinY(), t) || !clipTest(dz, bounds.getMaxY() - a[1], t)) {
            return null;
        }
        return new int[][]{
                {(int) Math.round(a[0] + t[0] * dx), (int) Math.round(a[1] + t[0] * dz)},
                {(int) Math.round(a[0] + t[1] * dx), (int) Math.round(a[1] + t[1] * dz)}
        };
    }

    /**
     * p near zero means the segment is parallel to this edge, and it survives only if it lies
     * inside (q ≥ 0). A negative p raises t0, a positive p lowers t1, and the segment is rejected
     * once the interval would be empty.
     */
    private static boolean clipTest(double p, double q, double[] t) {
        if (Math.abs(p) < 1.0e-6) {
            return q >= 0.0;
        }
        double r = q / p;
        if (p < 0.0) {
            if (r > t[1]) {
                return false;
            }
            if (r > t[0]) {
                t[0] = r;
            }
        } else {
            if (r < t[0]) {
                return false;
            }
            if (r < t[1]) {
                t[1] = r;
            }
        }
        return true;
    }

    private static boolean samePoint(int[] a, int[] b) {
        return a[0] == b[0] && a[1] == b[1];
    }

    /**
     * Produces 2n vertices; a positive width offsets along segmentNormal and the negated right
     * width offsets to the other side.
     */
    private static List<BlockPos> ribbonPoints(List<int[]> points, double leftWidth, double rightWidth) {
        List<BlockPos> polygon = new ArrayList<>(points.size() * 2);
        // Left offsets forward, then right offsets in reverse, closing the ribbon outline.
        for (int i = 0; i < points.size(); i++) {
            polygon.add(offsetPoint(points, i, leftWidth));
        }
        for (int i = points.size() - 1; i >= 0; i--) {
            polygon.add(offsetPoint(points, i, -rightWidth));
        }
        return polygon;
    }

    /**
     * Averages the normals of the segments before and after the point; endpoints reuse their
     * single segment. If the two normals cancel on a full reversal, the next segment's normal is
     * used. The offset is width divided by the cosine between the averaged and next normals, with
     * the cosine floored at 0.34: a 90° turn gives 0.707, so width 4 becomes about 5.66.
     */
    private static BlockPos offsetPoint(List<int[]> points, int index, double width) {
        int[] point = points.get(index);
        double[] before = segmentNormal(points, Math.max(0, index - 1));
        double[] after = segmentNormal(points, Math.min(points.size() - 2, index));
        double mx = before[0] + after[0];
        double mz = before[1] + after[1];
        double length = Math.hypot(mx, mz);
        if (length < 0.001) {
            mx = after[0];
            mz = after[1];
            length = 1.0;
        }
        mx /= length;
        mz /= length;
        // Miter scale, capped at three times the width.
        double denominator = Math.max(0.34, Math.abs(mx * after[0] + mz * after[1]));
        double scale = Math.min(Math.abs(width) * 3.0, Math.abs(width) / denominator) * Math.signum(width);
        return pos(point[0] + mx * scale, point[1] + mz * scale);
    }

    /**
     * Rotates the segment direction 90°: (0,0) to (10,0) gives (0, 1). A zero-length segment
     * yields (0, 0) because of the 0.001 length floor.
     */
    private static double[] segmentNormal(List<int[]> points, int segment) {
        int[] a = points.get(segment);
        int[] b = points.get(segment + 1);
        double dx = b[0] - a[0];
        double dz = b[1] - a[1];
        double length = Math.max(0.001, Math.hypot(dx, dz));
        return new double[]{-dz / length, dx / length};
    }

    /**
     * Vertices start at angle π and are rounded to whole blocks, so small radii with many segments
     * repeat positions. label selects both the active stroke styling and the striped disaster
     * texture.
     */
    private void addCircle(int x, int z, int radius, int color, float opacity,
                           String title, boolean label, int segments, int minZoom, int maxZoom) throws Exception {
        List<BlockPos> points = new ArrayList<>(segments);
        for (int i = 0; i < segments; i++) {
            double angle = Math.PI + (Math.PI * 2.0 * i) / segments;
            points.add(pos(x + Math.cos(angle) * radius, z + Math.sin(angle) * radius));
        }
        show(points, color, opacity, title, label, label ? DISASTER_PATTERN : NO_PATTERN, minZoom, maxZoom);
    }

    /**
     * A ring two blocks wide between radius - 1 and radius + 1; radius 64 gives 63..65, and the
     * outer and inner radii never drop below 2 and 1.
     */
    private static Area rangeRingArea(int x, int z, int radius) {
        int outerRadius = Math.max(2, radius + 1);
        int innerRadius = Math.max(1, radius - 1);
        Area ring = PolygonHelper.toArea(new MapPolygon(circlePoints(x, z, outerRadius)));
        ring.subtract(PolygonHelper.toArea(new MapPolygon(circlePoints(x, z, innerRadius))));
        return ring;
    }

    /**
     * Always 32 vertices starting at angle π, rounded to whole blocks by pos().
     */
    private static List<BlockPos> circlePoints(int x, int z, int radius) {
        List<BlockPos> points = new ArrayList<>(32);
        for (int i = 0; i < 32; i++) {
            double angle = Math.PI + (Math.PI * 2.0 * i) / 32.0;
            points.add(pos(x + Math.cos(angle) * radius, z + Math.sin(angle) * radius));
        }
        return points;
    }

    private void show(List<BlockPos> points, int color, float opacity,
                      String title, boolean active, int pattern, int minZoom, int maxZoom) throws Exception {
        PolygonOverlay overlay = new PolygonOverlay("extremenaturaldisasters", Level.f_46428_,
                shape(color, opacity, active, pattern), new MapPolygon(points));
        decorate(overlay, title, minZoom, maxZoom);
        api.show(overlay);
    }

    /**
     * Copies the area before clipping so the caller's Area is not changed; both empty checks skip
     * overlays that would have no shape. Each polygon with holes becomes its own overlay, and all
     * of them share one ShapeProperties instance.
     */
    private void showArea(Area area, int color, float opacity,
                          String title, boolean active, int pattern, int minZoom, int maxZoom) throws Exception {
        if (area.isEmpty()) {
            return;
        }

        area = new Area(area);
        if (renderClip != null) {
            // Clip to the current render bounds.
            area.intersect(renderClip);
        }
        if (area.isEmpty()) {
            return;
        }

        ShapeProperties shape = shape(color, opacity, active, pattern);
        for (MapPolygonWithHoles polygon : safePolygonsFromArea(area, 64)) {
            PolygonOverlay overlay = new PolygonOverlay("extremenaturaldisasters", Level.f_46428_, shape, polygon);
            decorate(overlay, title, minZoom, maxZoom);
            api.show(overlay);
        }
    }

    /**
     * Converts an area into polygons with holes using JourneyMap's contour grouping,
     * skipping degenerate contours.
     */
    private static List<MapPolygonWithHoles> safePolygonsFromArea(Area area, int y) {
        List<MapPolygon> contours = new ArrayList<>();
        List<BlockPos> current = new ArrayList<>();
        // Flatness 1.0 turns the curves from round caps and joins into line segments, so only
        // move, line and close segments are handled. Points are rounded to blocks and consecutive
        // repeats are dropped.
        PathIterator iterator = area.getPathIterator(null, 1.0);
        double[] coordinates = new double[6];
        while (!iterator.isDone()) {
            int type = iterator.currentSegment(coordinates);
            if (type == PathIterator.SEG_MOVETO) {
                addContour(contours, current);
                current = new ArrayList<>();
                addUnique(current, new BlockPos((int) Math.round(coordinates[0]), y, (int) Math.round(coordinates[1])));
            } else if (type == PathIterator.SEG_LINETO) {
                addUnique(current, new BlockPos((int) Math.round(coordinates[0]), y, (int) Math.round(coordinates[1])));
            } else if (type == PathIterator.SEG_CLOSE) {
                addContour(contours, current);
                current = new ArrayList<>();
            }
            iterator.next();
        }
        // Flushes a final contour that ended without a close segment.
        addContour(contours, current);
        return PolygonHelper.classifyAndGroup(contours);
    }

    private static void addUnique(List<BlockPos> points, BlockPos point) {
        if (points.isEmpty() || !points.get(points.size() - 1).equals(point)) {
            points.add(point);
        }
    }

    /**
     * Drops a closing point equal to the first, then needs three points. The shoelace sum,
     * computed in long to avoid int overflow, rejects contours with zero area. (0,0), (5,0),
     * (10,0) sums to 0 and is skipped. Note that the list passed in is modified.
     */
    private static void addContour(List<MapPolygon> contours, List<BlockPos> points) {
        if (points.size() > 1 && points.get(0).equals(points.get(points.size() - 1))) {
            points.remove(points.size() - 1);
        }
        if (points.size() < 3) {
            return;
        }
        long twiceArea = 0;
        BlockPos previous = points.get(points.size() - 1);
        for (BlockPos point : points) {
            twiceArea += (long) previous.m_123341_() * point.m_123343_() - (long) point.m_123341_() * previous.m_123343_();
            previous = point;
        }
        if (twiceArea != 0) {
            contours.add(new MapPolygon(points));
        }
    }

    private static ShapeProperties shape(int color, float opacity, boolean active, int pattern) {
        // Stroke color is the fill color for boundaries, the fill darkened to 25% for active
        // shapes, and near-black otherwise. For example, active 0xff8040 strokes 0x3f2010.
        int stroke = pattern == BOUNDARY_STYLE ? color : active ? shade(color, 0.25) : 0x101010;
        float strokeWidth = pattern == BOUNDARY_STYLE ? 5.0f : active ? 5.0f : pattern == RANGE_PATTERN ? 4.0f : 2.5f;
        ShapeProperties shape = new ShapeProperties()
                .setStrokeColor(stroke)
                .setFillColor(color & 0xffffff)
                .setStrokeOpacity(active ? 0.92f : 0.90f)
                .setFillOpacity(opacity)
                .setStrokeWidth(strokeWidth);
        // Only the two striped patterns get a texture; every texture is placed at offset 0,0 with
        // scale 6.25 on both axes.
        if (pattern == RANGE_PATTERN || pattern == DISASTER_PATTERN) {
            // Striped texture fill for range and disaster patterns.
            shape.setImage(pattern(pattern, color))
                    .setTexturePositionX(0.0)
                    .setTexturePositionY(0.0)
                    .setTextureScaleX(6.25)
                    .setTextureScaleY(6.25);
        }
        return shape;
    }

    private static void decorate(PolygonOverlay overlay, String title, int minZoom, int maxZoom) {
        // Every overlay goes into one group, carries the title as its hover text, and has its
        // label cleared.
        overlay.setOverlayGroupName("Extreme Disasters").setTitle(title).setLabel(null);
    }

    /**
     * 16×16 diagonal stripes repeating every 8 pixels. For the range pattern, 5 of 8 diagonals are
     * 0x666666 and the rest 0xa8a8a8; for the disaster pattern, 4 of 8 are the color shaded to 58%
     * and the rest the color itself.
     */
    private static NativeImage pattern(int type, int color) {
        int key = 31 * type + (color & 0xffffff);
        return PATTERNS.computeIfAbsent(key, ignored -> {
            NativeImage image = new NativeImage(16, 16, true);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) {
                    boolean stripe = Math.floorMod(x + y, 8) < (type == RANGE_PATTERN ? 5 : 4);
                    int rgb = type == RANGE_PATTERN
                            ? (stripe ? 0x666666 : 0xa8a8a8)
                            : (stripe ? shade(color, 0.58) : color);
                    // Red and blue are swapped when packing with full alpha: rgb 0x112233 is
                    // written as 0xff332211.
                    image.m_84988_(x, y, 0xff000000 | ((rgb & 0xff) << 16) | (rgb & 0xff00) | ((rgb >> 16) & 0xff));
                }
            }
            return image;
        });
    }

    /**
     * Scales each channel by amount with truncation and drops any alpha bits: 0x8040ff at 0.5
     * gives 0x40207f. Amounts above 1 could push a channel past 255 into its neighbour.
     */
    private static int shade(int rgb, double amount) {
        int r = (int) (((rgb >> 16) & 0xff) * amount);
        int g = (int) (((rgb >> 8) & 0xff) * amount);
        int b = (int) ((rgb & 0xff) * amount);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Rounds to the nearest block with Math.round, so -2.5 becomes -2, and places every vertex at
     * y 64.
     */
    private static BlockPos pos(double x, double z) {
        return new BlockPos((int) Math.round(x), 64, (int) Math.round(z));
    }
}
