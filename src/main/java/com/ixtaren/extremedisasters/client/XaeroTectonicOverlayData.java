/*
 * Turns the latest tectonic map payload into map overlay data: a highlight colour and tooltip per
 * chunk, 256 pixel colours per chunk, and a yes/no presence flag per 512-block region. accept or
 * resumeUpdates hands a payload to apply, which rebuilds the active-disaster map and regenerates
 * TectonicManager's features when base settings change. apply then evicts either every cache or
 * only the regions touched by changed disasters, bumps version and notifies MapOverlaySupport.
 * Lookups fill the three caches lazily from payload, ACTIVE and TectonicManager queries, and
 * answer only for the dimension key Level.f_46428_ once a payload has been applied.
 */
package com.ixtaren.extremedisasters.client;

import com.ixtaren.extremedisasters.TectonicManager;
import com.ixtaren.extremedisasters.network.TectonicMapPayload;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Holds only static state; the private constructor keeps it from being instantiated.
 */
public final class XaeroTectonicOverlayData {
    /**
     * The colour is already packed by argb with its alpha, and the tooltip is the single line
     * shown for the chunk.
     */
    private record Highlight(int color, Component tooltip) {}
    /**
     * Sentinel cached for chunks with no highlight, because computeIfAbsent stores nothing when
     * its function returns null; the public getters turn it back into null.
     */
    private static final Highlight NONE = new Highlight(0, null);
    /**
     * Chunk key to highlight, filled by highlightAt; keys hold chunk X in the high 32 bits and
     * chunk Z in the low 32.
     */
    private static final ConcurrentHashMap<Long, Highlight> CACHE = new ConcurrentHashMap<>();
    /**
     * Chunk key to 256 pixel colours from calculatePixels, or an empty array meaning nothing is
     * drawn, so empty chunks are cached too.
     */
    private static final ConcurrentHashMap<Long, int[]> PIXEL_CACHE = new ConcurrentHashMap<>();
    /**
     * Region key, packed the same way from 512-block region coordinates, to whether anything may
     * draw inside that region.
     */
    private static final ConcurrentHashMap<Long, Boolean> REGION_CACHE = new ConcurrentHashMap<>();
    /**
     * One shared mask returned by hoverMaskForChunk for every highlighted chunk.
     */
    private static final int[] HOVER_CHUNK = new int[16 * 16];
    /**
     * Last applied payload; null until the first apply, and every lookup returns an empty answer
     * while it is null.
     */
    private static volatile TectonicMapPayload payload;
    /**
     * Keyed by name@x,z. Two disasters with the same name and position collapse into one entry,
     * and the later one in the payload wins. apply builds a new map and swaps it in whole, so a
     * lookup on another thread reads either the old map or the new one, never one half rebuilt.
     */
    private static volatile java.util.Map<String, TectonicMapPayload.ActiveDisaster> ACTIVE = new java.util.HashMap<>();
    /**
     * Newest payload received while the overlay was disabled; a later one overwrites it, so only
     * the latest is applied on resume.
     */
    private static volatile TectonicMapPayload pendingPayload;
    /**
     * Bumped once per apply that gets past the sameGeometry check; written only under the class
     * lock, read without it.
     */
    private static volatile int version;

    static {
        // Filled once at class load; nothing here modifies the array afterwards.
        java.util.Arrays.fill(HOVER_CHUNK, 16 * 16 + 1);
    }

    private XaeroTectonicOverlayData() {}

    /**
     * Synchronized with resumeUpdates so two payloads are never applied at once. While
     * MapOverlaySupport reports the overlay disabled, the update is parked and the caches stay as
     * they are.
     */
    public static synchronized void accept(TectonicMapPayload update) {
        if (!MapOverlaySupport.isEnabled()) {
            pendingPayload = update;
            return;
        }
        apply(update);
    }

    /**
     * Clears the parked payload before applying it, so a second call does nothing.
     */
    public static synchronized void resumeUpdates() {
        if (pendingPayload == null) return;
        TectonicMapPayload update = pendingPayload;
        pendingPayload = null;
        apply(update);
    }

    /**
     * Runs under the class lock. An identical payload returns before touching anything. A missing
     * previous payload or any changed base setting forces a full refresh; otherwise only regions
     * covered by added, removed or changed disasters are evicted. For example, the same disasters
     * sent in a different order fail sameGeometry but give an empty region set, so only version
     * moves and dataChanged receives an empty set.
     */
    private static void apply(TectonicMapPayload update) {
        if (sameGeometry(update, payload)) return;
        boolean fullRefresh = !sameBase(update, payload);
        // Must be computed before payload is overwritten, since it diffs the old payload against
        // the new one.
        java.util.Set<Long> changedRegions = fullRefresh ? java.util.Set.of()
                : changedDisasterRegions(payload, update);
        payload = update;
        // Built off to the side and published with one volatile write.
        java.util.Map<String, TectonicMapPayload.ActiveDisaster> rebuilt = new java.util.HashMap<>();
        for (TectonicMapPayload.ActiveDisaster active : update.activeDisasters()) {
            rebuilt.put(active.name() + "@" + active.x() + "," + active.z(), active);
        }
        ACTIVE = rebuilt;
        if (fullRefresh) {
            // Regenerates the feature layout that the TectonicManager queries read, then drops
            // every cached answer, since all of them were derived from the old layout or colours.
            TectonicManager.generate(update.seed(), update.cellSize(), update.aquiferCount(),
                    update.hotspotCount());
            CACHE.clear();
            PIXEL_CACHE.clear();
            REGION_CACHE.clear();
        } else {
            clearRegionCaches(changedRegions);
        }
        // Incremented after eviction and before dataChanged is called.
        version++;
        MapOverlaySupport.dataChanged(fullRefresh, changedRegions);
    }

    /**
     * True only when both payloads exist and every setting other than the active-disaster list
     * matches; colours are included because cached pixels and highlights bake them in.
     */
    private static boolean sameBase(TectonicMapPayload a, TectonicMapPayload b) {
        return a != null && b != null
                && a.seed() == b.seed()
                && a.cellSize() == b.cellSize()
                && a.proximityRadius() == b.proximityRadius()
                && a.aquiferCount() == b.aquiferCount()
                && a.hotspotCount() == b.hotspotCount()
                && a.convergentColor() == b.convergentColor()
                && a.divergentColor() == b.divergentColor()
                && a.transformColor() == b.transformColor()
                && a.aquiferColor() == b.aquiferColor()
                && a.hotspotColor() == b.hotspotColor();
    }

    /**
     * Diffs two payloads by name@x,z key: a key present on one side only, or whose entry differs
     * in any drawn field, contributes the regions of both its old and new versions, so the area a
     * disaster left is redrawn as well as the one it entered.
     */
    private static java.util.Set<Long> changedDisasterRegions(TectonicMapPayload oldPayload,
                                                              TectonicMapPayload newPayload) {
        java.util.Map<String, TectonicMapPayload.ActiveDisaster> oldMap = disasterMap(oldPayload);
        java.util.Map<String, TectonicMapPayload.ActiveDisaster> newMap = disasterMap(newPayload);
        java.util.Set<Long> result = new java.util.HashSet<>();
        java.util.Set<String> ids = new java.util.HashSet<>(oldMap.keySet());
        ids.addAll(newMap.keySet());
        for (String id : ids) {
            TectonicMapPayload.ActiveDisaster oldActive = oldMap.get(id);
            TectonicMapPayload.ActiveDisaster newActive = newMap.get(id);
            if (!activeGeometryEquals(oldActive, newActive)) {
                addCoveredRegions(result, oldActive);
                addCoveredRegions(result, newActive);
            }
        }
        return result;
    }

    /**
     * Same keying as ACTIVE, so duplicates collapse the same way; a null payload yields an empty
     * map, which makes every new disaster count as added.
     */
    private static java.util.Map<String, TectonicMapPayload.ActiveDisaster> disasterMap(
            TectonicMapPayload source) {
        java.util.Map<String, TectonicMapPayload.ActiveDisaster> result = new java.util.HashMap<>();
        if (source != null) {
            for (TectonicMapPayload.ActiveDisaster active : source.activeDisasters()) {
                result.put(active.name() + "@" + active.x() + "," + active.z(), active);
            }
        }
        return result;
    }

    /**
     * Field-by-field equality over everything that affects drawing; waypoints are compared by
     * array content, since int arrays have identity equality. Two nulls are equal through the
     * first check; one null is unequal.
     */
    private static boolean activeGeometryEquals(TectonicMapPayload.ActiveDisaster x,
                                                TectonicMapPayload.ActiveDisaster y) {
        if (x == y) return true;
        if (x == null || y == null
                || !x.name().equals(y.name())
                || x.x() != y.x()
                || x.z() != y.z()
                || x.color() != y.color()
                || x.fault() != y.fault()
                || x.radius() != y.radius()
                || x.width() != y.width()
                || x.faultSide() != y.faultSide()
                || x.alwaysVisible() != y.alwaysVisible()
                || x.waypoints().size() != y.waypoints().size()) return false;
        for (int i = 0; i < x.waypoints().size(); i++) {
            if (!java.util.Arrays.equals(x.waypoints().get(i), y.waypoints().get(i))) return false;
        }
        return true;
    }

    /**
     * Adds every 512-block region overlapping the disaster's bounding box. Faults use the
     * waypoints' box grown by max(2, width); everything else uses a square of max(1, radius)
     * around x,z. A circle at x 500, z -10 with radius 20 spans x 480..520 and z -30..10, giving
     * region x 0 and 1 and region z -1 and 0, four regions in all.
     */
    private static void addCoveredRegions(java.util.Set<Long> result,
                                          TectonicMapPayload.ActiveDisaster active) {
        // Null stands for the missing side of an added or removed disaster.
        if (active == null) return;
        int minX;
        int maxX;
        int minZ;
        int maxZ;
        if (active.fault() && !active.waypoints().isEmpty()) {
            minX = maxX = active.waypoints().get(0)[0];
            minZ = maxZ = active.waypoints().get(0)[1];
            for (int[] point : active.waypoints()) {
                minX = Math.min(minX, point[0]);
                maxX = Math.max(maxX, point[0]);
                minZ = Math.min(minZ, point[1]);
                maxZ = Math.max(maxZ, point[1]);
            }
            int reach = Math.max(2, active.width());
            minX -= reach; maxX += reach; minZ -= reach; maxZ += reach;
        } else {
            int radius = Math.max(1, active.radius());
            minX = active.x() - radius; maxX = active.x() + radius;
            minZ = active.z() - radius; maxZ = active.z() + radius;
        }
        // floorDiv keeps negative blocks in the right region: block -1 lies in region -1, not 0.
        for (int rz = Math.floorDiv(minZ, 512); rz <= Math.floorDiv(maxZ, 512); rz++) {
            for (int rx = Math.floorDiv(minX, 512); rx <= Math.floorDiv(maxX, 512); rx++) {
                // Region X goes in the high 32 bits and region Z, masked to unsigned, in the low
                // 32, the same layout as chunk keys.
                result.add((((long) rx) << 32) ^ (rz & 0xFFFFFFFFL));
            }
        }
    }

    /**
     * REGION_CACHE keys are already region keys; the two chunk-keyed caches are mapped to their
     * region first. Each removeIf scans its whole cache.
     */
    private static void clearRegionCaches(java.util.Set<Long> regions) {
        REGION_CACHE.keySet().removeIf(regions::contains);
        PIXEL_CACHE.keySet().removeIf(key -> regions.contains(regionKeyForChunk(key)));
        CACHE.keySet().removeIf(key -> regions.contains(regionKeyForChunk(key)));
    }

    /**
     * Unpacks a chunk key and returns the key of the 32-by-32-chunk region holding it; chunk (-1,
     * 3) maps to region (-1, 0).
     */
    private static long regionKeyForChunk(long chunkKey) {
        int chunkX = (int) (chunkKey >> 32);
        int chunkZ = (int) chunkKey;
        int regionX = Math.floorDiv(chunkX, 32);
        int regionZ = Math.floorDiv(chunkZ, 32);
        return (((long) regionX) << 32) ^ (regionZ & 0xFFFFFFFFL);
    }

    /**
     * Stricter than sameBase: also requires the same disasters in the same order with identical
     * drawn fields. Two null payloads count as the same.
     */
    private static boolean sameGeometry(TectonicMapPayload a, TectonicMapPayload b) {
        if (a == b) return true;
        if (a == null || b == null
                || a.seed() != b.seed()
                || a.cellSize() != b.cellSize()
                || a.proximityRadius() != b.proximityRadius()
                || a.aquiferCount() != b.aquiferCount()
                || a.hotspotCount() != b.hotspotCount()
                || a.convergentColor() != b.convergentColor()
                || a.divergentColor() != b.divergentColor()
                || a.transformColor() != b.transformColor()
                || a.aquiferColor() != b.aquiferColor()
                || a.hotspotColor() != b.hotspotColor()
                || a.activeDisasters().size() != b.activeDisasters().size()) {
            return false;
        }
        for (int i = 0; i < a.activeDisasters().size(); i++) {
            TectonicMapPayload.ActiveDisaster x = a.activeDisasters().get(i);
            TectonicMapPayload.ActiveDisaster y = b.activeDisasters().get(i);
            if (!x.name().equals(y.name()) || x.x() != y.x() || x.z() != y.z()
                    || x.color() != y.color() || x.fault() != y.fault()
                    || x.radius() != y.radius() || x.width() != y.width()
                    || x.faultSide() != y.faultSide()
                    || x.alwaysVisible() != y.alwaysVisible()
                    || x.waypoints().size() != y.waypoints().size()) return false;
            for (int p = 0; p < x.waypoints().size(); p++) {
                if (!java.util.Arrays.equals(x.waypoints().get(p), y.waypoints().get(p))) return false;
            }
        }
        return true;
    }

    /**
     * Returns the current payload reference without copying.
     */
    public static TectonicMapPayload snapshot() {
        return payload;
    }

    /**
     * Copies the values so callers can iterate while a later apply replaces ACTIVE.
     */
    public static synchronized List<TectonicMapPayload.ActiveDisaster> activeSnapshot() {
        return List.copyOf(ACTIVE.values());
    }

    public static boolean isReady() {
        return payload != null;
    }

    /**
     * Lets callers notice that an apply happened without comparing payloads.
     */
    public static int version() {
        return version;
    }

    /**
     * Uses the exact per-block test, so for faults the result follows the drawn band rather than
     * the looser rectangle test; order follows HashMap iteration and repeated names are kept.
     */
    public static synchronized List<String> activeNamesAt(int blockX, int blockZ) {
        if (payload == null) return List.of();
        List<String> names = new ArrayList<>();
        for (TectonicMapPayload.ActiveDisaster active : ACTIVE.values()) {
            if (affectsPoint(active, blockX, blockZ)) names.add(active.name());
        }
        return List.copyOf(names);
    }

    /**
     * Null when the dimension doesn't match, no payload is applied, or the chunk has no highlight.
     */
    public static Integer colorAt(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        Highlight h = highlightAt(dimension, chunkX, chunkZ);
        return h != null && h != NONE ? h.color() : null;
    }

    /**
     * Same cached lookup as colorAt, returning the highlight's single tooltip line.
     */
    public static Component tooltipAt(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        Highlight h = highlightAt(dimension, chunkX, chunkZ);
        return h != null && h != NONE ? h.tooltip() : null;
    }

    /** Takes block coordinates, not chunk coordinates. */
    public static Component tooltipAtPosition(ResourceKey<Level> dimension, int blockX, int blockZ) {
        // Joins the lines with newline separators into one component; null when there are none.
        List<Component> lines = tooltipsAtPosition(dimension, blockX, blockZ);
        if (lines.isEmpty()) return null;
        Component result = lines.get(0).m_6881_();
        for (int i = 1; i < lines.size(); i++) {
            result = result.m_6881_().m_130946_("\n").m_7220_(lines.get(i));
        }
        return result;
    }

    /** Names of active disasters and the nearest tectonic feature for the chunk holding the block. */
    public static List<Component> tooltipsAtPosition(ResourceKey<Level> dimension, int blockX, int blockZ) {
        if (dimension != Level.f_46428_ || payload == null) return List.of();
        int chunkX = Math.floorDiv(blockX, 16);
        int chunkZ = Math.floorDiv(blockZ, 16);
        int minX = chunkX << 4, minZ = chunkZ << 4;
        int maxX = minX + 15, maxZ = minZ + 15;
        // LinkedHashSet drops repeated names while keeping disaster names ahead of the single
        // feature label added below.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (TectonicMapPayload.ActiveDisaster active : ACTIVE.values()) {
            if (affectsRect(active, minX, maxX, minZ, maxZ)) names.add(active.name());
        }
        // Feature lookups use the chunk's centre block, as calculate does, so the tooltip and the
        // highlight name the same feature.
        int centerX = minX + 8, centerZ = minZ + 8;
        int radiusSq = payload.proximityRadius() * payload.proximityRadius();
        TectonicManager.TectonicBoundary b = TectonicManager.nearestBoundary(
                centerX, centerZ, radiusSq);
        // At most one feature is named, in the priority boundary, aquifer, hotspot.
        if (b != null) names.add(boundaryName(b));
        else if (TectonicManager.nearestAquifer(centerX, centerZ, radiusSq) != null)
            names.add("Unstable aquifer");
        else if (TectonicManager.nearestHotspot(centerX, centerZ, radiusSq) != null)
            names.add("Tectonic hotspot");
        List<Component> result = new ArrayList<>(names.size());
        for (String name : names) result.add(Component.m_237113_(name));
        return result;
    }

    /**
     * Cached per chunk; NONE stands in for no highlight so empty chunks aren't recomputed.
     */
    private static Highlight highlightAt(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        if (dimension != Level.f_46428_ || payload == null) return null;
        long key = (((long) chunkX) << 32) ^ (chunkZ & 0xFFFFFFFFL);
        return CACHE.computeIfAbsent(key, ignored -> {
            Highlight result = calculate(chunkX, chunkZ);
            return result == null ? NONE : result;
        });
    }

    /**
     * Picks the first match in this priority: any active disaster touching the chunk rectangle,
     * then the nearest plate boundary, aquifer or hotspot within proximityRadius of the chunk
     * centre; null when nothing matches. When several disasters overlap, HashMap iteration order
     * decides which one is shown.
     */
    private static Highlight calculate(int chunkX, int chunkZ) {
        // Shifting by 4 multiplies by 16 and holds for negative chunks: chunk -1 starts at block
        // -16.
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        int maxX = minX + 15;
        int maxZ = minZ + 15;
        int centerX = minX + 8;
        int centerZ = minZ + 8;
        for (TectonicMapPayload.ActiveDisaster active : ACTIVE.values()) {
            if (affectsRect(active, minX, maxX, minZ, maxZ)) {
                return new Highlight(argb(active.color(), 0x88),
                        Component.m_237113_("Active " + active.name()));
            }
        }
        int radiusSq = payload.proximityRadius() * payload.proximityRadius();
        TectonicManager.TectonicBoundary b = TectonicManager.nearestBoundary(
                centerX, centerZ, radiusSq);
        if (b != null) {
            return new Highlight(argb(switch (b.type) {
                case CONVERGENT -> payload.convergentColor();
                case DIVERGENT -> payload.divergentColor();
                case TRANSFORM -> payload.transformColor();
            }, 0x70), Component.m_237113_(boundaryName(b)));
        }
        if (TectonicManager.nearestAquifer(centerX, centerZ, radiusSq) != null) {
            return new Highlight(argb(payload.aquiferColor(), 0x88),
                    Component.m_237113_("Unstable aquifer"));
        }
        if (TectonicManager.nearestHotspot(centerX, centerZ, radiusSq) != null) {
            return new Highlight(argb(payload.hotspotColor(), 0x88),
                    Component.m_237113_("Tectonic hotspot"));
        }
        return null;
    }

    /**
     * Returns the cached 256 colours in row-major order, index z * 16 + x, or null when the chunk
     * draws nothing; the cached array itself is returned.
     */
    public static int[] colorsForChunk(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        if (dimension != Level.f_46428_ || payload == null) return null;
        long key = (((long) chunkX) << 32) ^ (chunkZ & 0xFFFFFFFFL);
        int[] colors = PIXEL_CACHE.computeIfAbsent(key, ignored -> calculatePixels(chunkX, chunkZ));
        return colors.length == 0 ? null : colors;
    }

    public static boolean chunkHasPixels(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return colorsForChunk(dimension, chunkX, chunkZ) != null;
    }

    /**
     * Checks only disasters flagged alwaysVisible, with the coarse rectangle test, so a fault near
     * the chunk may count even if its band misses every block.
     */
    public static synchronized boolean hasAlwaysVisibleDisaster(
            ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        if (dimension != Level.f_46428_ || payload == null) return false;
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        for (TectonicMapPayload.ActiveDisaster active : ACTIVE.values()) {
            if (active.alwaysVisible()
                    && affectsRect(active, minX, minX + 15, minZ, minZ + 15)) return true;
        }
        return false;
    }

    /**
     * Cached per 512-block region; computeIfAbsent stores both true and false results.
     */
    public static boolean regionHasPixels(ResourceKey<Level> dimension, int regionX, int regionZ) {
        if (dimension != Level.f_46428_ || payload == null) return false;
        long key = (((long) regionX) << 32) ^ (regionZ & 0xFFFFFFFFL);
        return REGION_CACHE.computeIfAbsent(key, ignored -> calculateRegionPresence(regionX, regionZ));
    }

    /**
     * A coarse, padded test of whether anything calculatePixels could colour lies in the region.
     * Boundaries and aquifers get proximityRadius + 2 blocks of margin, since their range stripes
     * reach that far; hotspots get 8, the reach of the hotspot cross border.
     */
    private static boolean calculateRegionPresence(int regionX, int regionZ) {
        // Shifting by 9 gives the region's first block: region -1 starts at block -512.
        int minX = regionX << 9;
        int minZ = regionZ << 9;
        int maxX = minX + 511;
        int maxZ = minZ + 511;
        for (TectonicMapPayload.ActiveDisaster active : ACTIVE.values()) {
            if (affectsRect(active, minX, maxX, minZ, maxZ)) return true;
        }
        int reach = payload.proximityRadius() + 2;
        for (TectonicManager.TectonicBoundary boundary : TectonicManager.getBoundariesInArea(
                minX - reach, maxX + reach, minZ - reach, maxZ + reach)) {
            if (polylineMayTouchRect(boundary.waypoints,
                    minX - reach, maxX + reach, minZ - reach, maxZ + reach)) return true;
        }
        for (TectonicManager.TectonicAquifer aquifer : TectonicManager.getAquifersInArea(
                minX - reach, maxX + reach, minZ - reach, maxZ + reach)) {
            // Keeps only aquifers whose centre falls inside the padded box.
            if (aquifer.x >= minX - reach && aquifer.x <= maxX + reach
                    && aquifer.z >= minZ - reach && aquifer.z <= maxZ + reach) return true;
        }
        for (TectonicManager.TectonicHotspot hotspot : TectonicManager.getHotspotsInArea(
                minX - 8, maxX + 8, minZ - 8, maxZ + 8)) {
            if (hotspot.x >= minX - 8 && hotspot.x <= maxX + 8
                    && hotspot.z >= minZ - 8 && hotspot.z <= maxZ + 8) return true;
        }
        return false;
    }

    /**
     * Returns the shared mask for any chunk with a highlight and null otherwise.
     */
    public static int[] hoverMaskForChunk(ResourceKey<Level> dimension, int chunkX, int chunkZ) {
        return colorAt(dimension, chunkX, chunkZ) == null ? null : HOVER_CHUNK;
    }

    private static String boundaryName(TectonicManager.TectonicBoundary boundary) {
        return switch (boundary.type) {
            case CONVERGENT -> "Convergent plate boundary";
            case DIVERGENT -> "Divergent plate boundary";
            case TRANSFORM -> "Transform plate boundary";
        };
    }

    /**
     * Builds per-block colours for one chunk. Boundaries and aquifers are fetched with a window of
     * proximityRadius plus a couple of blocks around the chunk, and boundaries are trimmed further
     * by the segment bounding-box test; hotspots use an 8-block margin, the reach of their cross.
     */
    private static int[] calculatePixels(int chunkX, int chunkZ) {
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        int[] result = new int[16 * 16];
        boolean any = false;
        int spawnRange = payload.proximityRadius();
        ArrayList<TectonicManager.TectonicBoundary> boundaries =
                new ArrayList<>(TectonicManager.getBoundariesInArea(
                minX - spawnRange - 2, minX + 16 + 1 + spawnRange,
                minZ - spawnRange - 2, minZ + 16 + 1 + spawnRange));
        boundaries.removeIf(boundary -> !polylineMayTouchRect(boundary.waypoints,
                minX - spawnRange - 1, minX + 16 + spawnRange,
                minZ - spawnRange - 1, minZ + 16 + spawnRange));
        List<TectonicManager.TectonicAquifer> aquifers = TectonicManager.getAquifersInArea(
                minX - spawnRange - 2, minX + 16 + 1 + spawnRange,
                minZ - spawnRange - 2, minZ + 16 + 1 + spawnRange);
        List<TectonicManager.TectonicHotspot> hotspots = TectonicManager.getHotspotsInArea(
                minX - 8, minX + 16 + 7, minZ - 8, minZ + 16 + 7);
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int color = pixelColor(minX + lx, minZ + lz, boundaries, aquifers, hotspots);
                // For values below 16, lz << 4 | lx equals lz * 16 + lx.
                result[(lz << 4) | lx] = color;
                any |= color != 0;
            }
        }
        // An empty array instead of null lets PIXEL_CACHE remember chunks with nothing to draw.
        return any ? result : new int[0];
    }

    /** Bounding-box test of each polyline segment against a rectangle. */
    private static boolean polylineMayTouchRect(List<int[]> points,
                                                int minX, int maxX, int minZ, int maxZ) {
        // Needs at least two points; a single point or empty list never touches. Only boxes are
        // compared, so a long diagonal segment can pass even when the line itself misses the
        // rectangle.
        for (int i = 0; i + 1 < points.size(); i++) {
            int[] a = points.get(i), b = points.get(i + 1);
            if (Math.max(a[0], b[0]) >= minX && Math.min(a[0], b[0]) <= maxX
                    && Math.max(a[1], b[1]) >= minZ && Math.min(a[1], b[1]) <= maxZ) return true;
        }
        return false;
    }

    /**
     * Colour for one block, first match winning: active disaster fill, hotspot cross, aquifer
     * square and range ring, boundary line within 3 blocks, then the range stripe within
     * proximityRadius of a boundary. Zero means transparent.
     */
    private static int pixelColor(int x, int z,
                                  List<TectonicManager.TectonicBoundary> boundaries,
                                  List<TectonicManager.TectonicAquifer> aquifers,
                                  List<TectonicManager.TectonicHotspot> hotspots) {
        // Disasters are checked in ACTIVE's iteration order, so where two overlap the first one
        // found paints the block.
        for (TectonicMapPayload.ActiveDisaster active : ACTIVE.values()) {
            int dx = x - active.x();
            int dz = z - active.z();
            if (!active.fault()) {
                // Flat circular fill with an outer edge marking the disaster boundary.
                long radius = Math.max(1, active.radius());
                // Long arithmetic keeps squared distances from overflowing int for far-apart
                // coordinates.
                long distanceSq = (long) dx * dx + (long) dz * dz;
                if (distanceSq <= radius * radius) {
                    // The outermost two blocks of the circle form the outline: with radius 10, a
                    // block at distance 9 lies outside the inner radius 8 and is drawn darker.
                    long innerRadius = Math.max(0L, radius - 2L);
                    boolean outline = distanceSq > innerRadius * innerRadius;
                    return patternedDisasterColor(active.color(), x, z, outline);
                }
            } else if (active.waypoints().size() >= 2) {
                double interiorDepth = faultInteriorDepth(active, x, z);
                if (interiorDepth >= 0) {
                    // Blocks less than two blocks deep into the band form its outline.
                    boolean outline = interiorDepth < 2.0;
                    return patternedDisasterColor(active.color(), x, z, outline);
                }
            }
        }
        for (TectonicManager.TectonicHotspot hotspot : hotspots) {
            int dx = Math.abs(x - hotspot.x);
            int dz = Math.abs(z - hotspot.z);
            // A plus-shaped cross with arms three blocks wide and 15 long in the hotspot colour;
            // dx 0, dz 7 is coloured.
            if ((dx <= 1 && dz <= 7) || (dz <= 1 && dx <= 7)) return argb(payload.hotspotColor(), 0xF0);
            // A one-block dark border around the cross: dx 2, dz 5 is dark, and dx 3 is neither.
            if ((dx <= 2 && dz <= 8) || (dz <= 2 && dx <= 8)) return argb(0x000000, 0xD8);
        }
        for (TectonicManager.TectonicAquifer aquifer : aquifers) {
            int dx = Math.abs(x - aquifer.x);
            int dz = Math.abs(z - aquifer.z);
            // A 5-by-5 square in the aquifer colour, ringed by a dark 7-by-7 border whose corners
            // at dx = dz = 3 are left out.
            if (dx <= 2 && dz <= 2) return argb(payload.aquiferColor(), 0xF0);
            if (dx <= 3 && dz <= 3 && (dx != 3 || dz != 3)) return argb(0x000000, 0xD8);
            // Then a two-block-wide ring at proximityRadius: with radius 32, a block 31.4 away is
            // striped and one 30.5 away is not.
            double rangeDistance = Math.hypot(x - aquifer.x, z - aquifer.z);
            if (Math.abs(rangeDistance - payload.proximityRadius()) <= 1.0) {
                return tectonicRangeColor(x, z);
            }
        }
        // Finds the single closest boundary among those kept for this chunk.
        TectonicManager.TectonicBoundary closest = null;
        double closestSq = Double.MAX_VALUE;
        for (TectonicManager.TectonicBoundary boundary : boundaries) {
            double d = distanceToPolylineSq(x, z, boundary.waypoints);
            if (d < closestSq) {
                closestSq = d;
                closest = boundary;
            }
        }
        // Within 3 blocks the block takes the boundary type's colour at alpha 0xE6.
        if (closest != null && closestSq <= 3.0 * 3.0) {
            int rgb = switch (closest.type) {
                case CONVERGENT -> payload.convergentColor();
                case DIVERGENT -> payload.divergentColor();
                case TRANSFORM -> payload.transformColor();
            };
            return argb(rgb, 0xE6);
        }
        // Further out but within proximityRadius the neutral range stripe is used, whatever the
        // boundary type.
        if (closest != null && closestSq <= (double) payload.proximityRadius() * payload.proximityRadius()) {
            return tectonicRangeColor(x, z);
        }
        return 0;
    }

    /**
     * Squared distance to the closest point on any segment, found by projecting onto each segment
     * and clamping to its ends. For segment (0,0)-(10,0) and point (15,3), t = 1.5 clamps to 1,
     * giving (10,0) and 25 + 9 = 34. Lists with fewer than two points give Double.MAX_VALUE.
     */
    private static double distanceToPolylineSq(int x, int z, List<int[]> points) {
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < points.size(); i++) {
            int[] a = points.get(i);
            int[] b = points.get(i + 1);
            double vx = b[0] - a[0];
            double vz = b[1] - a[1];
            double lengthSq = vx * vx + vz * vz;
            // A zero-length segment is treated as its start point, avoiding division by zero.
            double t = lengthSq == 0 ? 0 : ((x - a[0]) * vx + (z - a[1]) * vz) / lengthSq;
            t = Math.max(0, Math.min(1, t));
            double dx = x - (a[0] + t * vx);
            double dz = z - (a[1] + t * vz);
            best = Math.min(best, dx * dx + dz * dz);
        }
        return best;
    }

    /** Squared distance to the polyline, signed by the side of the nearest segment. */
    private static double signedDistanceToPolylineSq(int x, int z, List<int[]> points) {
        double bestSq = Double.MAX_VALUE;
        double signed = Double.MAX_VALUE;
        for (int i = 0; i + 1 < points.size(); i++) {
            int[] a = points.get(i), b = points.get(i + 1);
            double vx = b[0] - a[0], vz = b[1] - a[1];
            double lengthSq = vx * vx + vz * vz;
            if (lengthSq == 0) continue;
            double t = Math.max(0, Math.min(1,
                    ((x - a[0]) * vx + (z - a[1]) * vz) / lengthSq));
            double dx = x - (a[0] + t * vx), dz = z - (a[1] + t * vz);
            double dSq = dx * dx + dz * dz;
            if (dSq < bestSq) {
                bestSq = dSq;
                signed = Math.copySign(dSq, (x - a[0]) * -vz + (z - a[1]) * vx);
            }
        }
        return signed;
    }

    /**
     * Interior depth of a point within a fault's band. A nonzero faultSide places
     * the whole band on one side of the line; zero centres it on the line.
     * Returns -1 outside the band.
     */
    private static double faultInteriorDepth(TectonicMapPayload.ActiveDisaster active,
                                             int x, int z) {
        // Stays -1 unless a segment or joint below admits the point; the largest depth from any of
        // them wins.
        double bestDepth = -1;
        // A centred band spans half the width on each side, a one-sided band the full width on its
        // side: width 6 gives reach 3 or 6.
        double reach = active.faultSide() == 0
                ? Math.max(0.5, active.width() * 0.5)
                : Math.max(1.0, active.width());
        List<int[]> points = active.waypoints();
        for (int i = 0; i + 1 < points.size(); i++) {
            int[] a = points.get(i), b = points.get(i + 1);
            double vx = b[0] - a[0], vz = b[1] - a[1];
            double len = Math.hypot(vx, vz);
            // Segments shorter than half a block are skipped to avoid dividing by a near-zero
            // length.
            if (len < 0.5) continue;
            // Projection of the point onto the segment direction, in blocks from a; more than one
            // block before a or past b is outside.
            double along = ((x - a[0]) * vx + (z - a[1]) * vz) / len;
            if (along < -1 || along > len + 1) continue;
            // Perpendicular offset in blocks; its sign flips when the point crosses the line,
            // which lets faultSide pick a side.
            double perp = ((x - a[0]) * -vz + (z - a[1]) * vx) / len;
            double sideDepth;
            if (active.faultSide() == 0) {
                if (Math.abs(perp) > reach) continue;
                // Centred: depth is the distance to the outer edge, deepest on the line. Width 6
                // with perp 2.5 gives 0.5, an outline block.
                sideDepth = reach - Math.abs(perp);
            } else {
                // One-sided: the band lies where perp * faultSide is between 0 and reach, and
                // depth is the distance to the nearer edge, so the line itself is also an edge.
                // Width 6 with sided 3 gives depth 3; sided 1 gives 1, an outline block.
                double sided = perp * active.faultSide();
                if (sided < 0 || sided > reach) continue;
                sideDepth = Math.min(sided, reach - sided);
            }
            // Depth also shrinks toward the segment ends, allowing one block past each end.
            double endDepth = Math.min(along + 1, len + 1 - along);
            bestDepth = Math.max(bestDepth, Math.min(sideDepth, endDepth));
        }
        // Second pass over interior waypoints fills the wedge at each bend with a disc of radius
        // reach, which the per-segment bands leave uncovered on the outer side of the bend.
        for (int i = 1; i + 1 < points.size(); i++) {
            int[] prev = points.get(i - 1), cur = points.get(i), next = points.get(i + 1);
            double dx = x - cur[0], dz = z - cur[1];
            double radial = Math.hypot(dx, dz);
            if (radial > reach) continue;
            // For one-sided bands the disc is kept only on the banded side of at least one
            // adjacent segment, so the fill doesn't spill across the fault.
            if (active.faultSide() != 0) {
                double pvx = cur[0] - prev[0], pvz = cur[1] - prev[1];
                double plen = Math.hypot(pvx, pvz);
                double nvx = next[0] - cur[0], nvz = next[1] - cur[1];
                double nlen = Math.hypot(nvx, nvz);
                if (plen < 0.5 || nlen < 0.5) continue;
                double prevSide = (dx * -pvz + dz * pvx) / plen * active.faultSide();
                double nextSide = (dx * -nvz + dz * nvx) / nlen * active.faultSide();
                if (prevSide < 0 && nextSide < 0) continue;
            }
            // Depth here is measured from the disc's rim.
            bestDepth = Math.max(bestDepth, reach - radial);
        }
        return bestDepth;
    }

    /** Whether a disaster may reach the given block rectangle. */
    private static boolean affectsRect(TectonicMapPayload.ActiveDisaster active,
                                       int minX, int maxX, int minZ, int maxZ) {
        // Faults: the rectangle is treated as a circle around its centre, so it counts when the
        // polyline comes within the band reach plus half the diagonal of that centre. For a
        // 16-block chunk the half diagonal is hypot(15, 15) / 2, about 10.6 blocks.
        if (active.fault() && active.waypoints().size() >= 2) {
            double halfWidth = active.faultSide() == 0
                    ? Math.max(0.5, active.width() * 0.5)
                    : Math.max(1.0, active.width());
            int centerX = (minX + maxX) / 2;
            int centerZ = (minZ + maxZ) / 2;
            double chunkReach = Math.hypot(maxX - minX, maxZ - minZ) * 0.5;
            return distanceToPolylineSq(centerX, centerZ, active.waypoints())
                    <= (halfWidth + chunkReach) * (halfWidth + chunkReach);
        } else {
            // Circles, and faults with fewer than two waypoints, clamp the disaster centre into
            // the rectangle to find its nearest block. For rectangle 0..15 and a disaster at (20,
            // 8) with radius 5, the nearest block is (15, 8), and 25 <= 25, so it counts.
            int radius = Math.max(1, active.radius());
            int nearestX = Math.max(minX, Math.min(maxX, active.x()));
            int nearestZ = Math.max(minZ, Math.min(maxZ, active.z()));
            long dx = active.x() - nearestX;
            long dz = active.z() - nearestZ;
            return dx * dx + dz * dz <= (long) radius * radius;
        }
    }

    /**
     * Exact per-block test matching what pixelColor paints, rather than the coarse rectangle test.
     */
    private static boolean affectsPoint(TectonicMapPayload.ActiveDisaster active, int x, int z) {
        if (active.fault() && active.waypoints().size() >= 2) {
            return faultInteriorDepth(active, x, z) >= 0;
        }
        long dx = x - active.x();
        long dz = z - active.z();
        long radius = Math.max(1, active.radius());
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * Translucent disaster fill: a darker outline, and darker diagonal stripes
     * inside the area.
     */
    private static int patternedDisasterColor(int rgb, int x, int z, boolean outline) {
        // Four of every sixteen diagonals, where x + z mod 16 is below 4, are stripes; floorMod
        // keeps negative coordinates in the same pattern.
        boolean stripe = Math.floorMod(x + z, 16) < 4;
        // The outline takes precedence over stripes and is darkened more.
        if (outline) rgb = shade(rgb, 0.32);
        else if (stripe) rgb = shade(rgb, 0.58);
        return argb(rgb, 0x40);
    }

    private static int tectonicRangeColor(int x, int z) {
        // A monochrome diagonal stripe.
        int rgb = Math.floorMod(x + z, 16) < 5 ? 0x666666 : 0xA8A8A8;
        return argb(rgb, 0x40);
    }

    /**
     * Scales each channel and truncates: shade(0xFF8040, 0.5) gives 0x7F4020. Bits above the low
     * 24 are dropped.
     */
    private static int shade(int rgb, double amount) {
        int r = (int) (((rgb >> 16) & 0xFF) * amount);
        int g = (int) (((rgb >> 8) & 0xFF) * amount);
        int b = (int) ((rgb & 0xFF) * amount);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Places the 24-bit colour in the top three bytes and alpha in the lowest byte: argb(0xFF0000,
     * 0x88) gives 0xFF000088. Alpha bits above eight are masked off.
     */
    private static int argb(int rgb, int alpha) {
        return ((rgb & 0xFFFFFF) << 8) | (alpha & 0xFF);
    }
}
