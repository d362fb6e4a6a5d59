package com.ixtaren.extremedisasters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Procedural plate-tectonics system using a Voronoi tessellation.
 * <p>
 * Each generation cell (defined by cellSize) contains exactly one "plate centre"
 * — a seeded pseudo-random world coordinate.  The plate centres are scattered
 * randomly around the cell centre (jitter spanning {@link #CENTRE_JITTER} of a cell)
 * so no visible grid is imposed.
 * <p>
 * Plate boundaries are NOT generated from individual cells locally.  Instead
 * all plate centres within the relevant view area are collected and a
 * Bowyer–Watson Delaunay triangulation is constructed over them.  Each Delaunay
 * edge connects exactly two plates whose Voronoi cells share a face — i.e. a
 * true plate boundary.
 * <p>
 * The two Voronoi vertices (circumcenters of the triangles sharing a Delaunay
 * edge) serve as the endpoints for the fractal midpoint-displacement curve, so
 * boundaries look geologically natural.
 * <p>
 * Tectonic aquifers and hotspots are placed at seeded positions within each cell.
 * All generation is deterministic — the same seed always produces the same geography.
 */
public class TectonicManager {

    // -----------------------------------------------------------------------
    // Public data types
    // -----------------------------------------------------------------------

    public enum BoundaryType { CONVERGENT, DIVERGENT, TRANSFORM }

    /**
     * A tectonic plate boundary — the shared edge between two Voronoi cells.
     * {@code waypoints} is a fractal polyline connecting the two endpoints so
     * the drawn line looks geologically natural.
     * {@code key} is a stable long for fast equality/hashing.
     */
    public static class TectonicBoundary {
        public final long key;
        public final BoundaryType type;
        /** Fractal polyline vertices from one Voronoi corner to the other. */
        public final List<int[]> waypoints;
        TectonicBoundary(long key, BoundaryType type, List<int[]> waypoints) {
            this.key = key;
            this.type = type;
            // The list is copied and wrapped, so later changes to the caller's list do not show
            // here.
            this.waypoints = Collections.unmodifiableList(new ArrayList<>(waypoints));
        }
    }

    /** A tectonic aquifer inside a generation cell. */
    public static class TectonicAquifer {
        public final long key;
        public final int x, z;
        TectonicAquifer(long key, int x, int z) { this.key = key; this.x = x; this.z = z; }
    }

    /** A tectonic lava hotspot inside a generation cell. */
    public static class TectonicHotspot {
        public final long key;
        public final int x, z;
        TectonicHotspot(long key, int x, int z) { this.key = key; this.x = x; this.z = z; }
    }

    // -----------------------------------------------------------------------
    // Global state
    // -----------------------------------------------------------------------

    private static boolean initialized = false;
    private static long worldSeed;
    private static int cellSize;

    private static int aquifersPerCell;
    /** Maximum aquifer slots probed per cell (2 × expected average); each slot is active with ~50% probability. */
    private static int maxAquiferSlotsPerCell;
    /** Probability [0..1] that a given cell has a lava hotspot. */
    private static double hotspotCellProbability;

    /** Upper bound on cached boundary query results before old entries are evicted. */
    private static final int MAX_BOUNDARY_CACHE_ENTRIES = 1024;
    private static final ConcurrentHashMap<BoundaryQuery, List<TectonicBoundary>> BOUNDARY_CACHE = new ConcurrentHashMap<>();

    /** Cell-range key for the boundary cache. */
    private record BoundaryQuery(int minCX, int maxCX, int minCZ, int maxCZ) {}

    // -----------------------------------------------------------------------
    // Fractal generation parameters
    // -----------------------------------------------------------------------

    /** How many times each boundary is recursively subdivided. */
    private static final int    FRACTAL_DEPTH      = 4;
    /** Maximum displacement of a midpoint relative to segment length. */
    private static final double FRACTAL_ROUGHNESS  = 0.38;
    /** Displacement scale decay per depth level (< 1 → smooth at fine scales). */
    private static final double FRACTAL_DECAY      = 0.60;
    /** Total jitter range of a plate centre around its cell's centre, as a fraction of cellSize. */
    private static final double CENTRE_JITTER      = 0.62;
    /** Extra padding (in cells) around the query area to catch boundaries at edges. */
    private static final int VORONOI_PAD = 2;

    // -----------------------------------------------------------------------
    // Bit-mixing constants (large constants that break periodicity in hashes)
    // -----------------------------------------------------------------------

    private static final long PRIME_CX = 0x9E3779B97F4A7C15L;
    private static final long PRIME_CZ = 7809847782465536322L;

    // -----------------------------------------------------------------------
    // Initialisation
    // -----------------------------------------------------------------------

    /**
     * Initialise the tectonic system.
     *
     * @param seed               world seed
     * @param cellSz             generation cell size in blocks
     * @param totalAquifers      target number of aquifers per 16-cell scan area
     * @param totalHotspots      target number of hotspots per 16-cell scan area
     */
    public static void generate(long seed, int cellSz,
                                int totalAquifers, int totalHotspots) {
        worldSeed    = seed;
        cellSize     = cellSz;

        // Total is distributed across all cells so clustering matches intent.
        aquifersPerCell = Math.max(1, (totalAquifers + 15) / 16);
        // Each slot is active with about 50% chance, so twice the slots gives about
        // aquifersPerCell active aquifers on average. With 3 per cell there are 6 slots and about
        // 3 active.
        maxAquiferSlotsPerCell = aquifersPerCell * 2; // 2x safety margin

        // Hotspots: use a probability so individual cells can have 0 or 1 hotspot,
        // making the distribution less uniform than aquifers.
        hotspotCellProbability = Math.min(1.0, totalHotspots / 16.0);

        // Cache keys hold only cell ranges, not the seed or cell size. Entries from a previous
        // seed or cell size must go before new queries.
        BOUNDARY_CACHE.clear();
        initialized = true;
        ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Tectonic system initialised " +
                "(seed={}, cellSize={}, aquifersPerCell={}, hotspotChance={})",
                seed, cellSz, aquifersPerCell,
                String.format("%.2f", hotspotCellProbability));
    }

    /**
     * Query methods need generate() first. While cellSize is still 0, Math.floorDiv throws
     * ArithmeticException.
     */
    public static boolean isGenerated() { return initialized; }

    // -----------------------------------------------------------------------
    // Internal cell hash
    // -----------------------------------------------------------------------

    /** Returns a unique per-cell seed from (cx, cz) and the world seed. */
    private static long cellSeed(int cx, int cz) {
        // The multiplications wrap modulo 2^64, so neighbouring cells get well-separated seeds.
        // Each of PRIME_CX and PRIME_CZ scales one axis, so (cx, cz) and (cz, cx) do not simply
        // collide.
        return worldSeed ^ (cx * PRIME_CX) ^ (cz * PRIME_CZ);
    }

    // -----------------------------------------------------------------------
    // Plate centres
    // -----------------------------------------------------------------------

    private record PlateInfo(int cx, int cz, int x, int z, double angle, double speed) {}

    /**
     * Compute the plate centre for cell (cx, cz).
     * The centre is placed at the cell's geometric centre plus a seeded jitter
     * spanning CENTRE_JITTER × cellSize in each axis, so neighbouring
     * plates do not end up on a regular grid.
     */
    private static PlateInfo plateForCell(int cx, int cz) {
        Random rng = new Random(cellSeed(cx, cz));
        int baseX = cx * cellSize + cellSize / 2;
        int baseZ = cz * cellSize + cellSize / 2;
        // nextDouble() - 0.5 lies in [-0.5, 0.5), so the jitter lies in [-0.31, 0.31) × cellSize.
        // For example, with cellSize 512 the jitter is at most ±158 blocks from 256, so the centre
        // always stays inside its own cell. The draw order x, z, angle, speed is part of the
        // geography: reordering it changes every plate.
        int jX = (int) ((rng.nextDouble() - 0.5) * cellSize * CENTRE_JITTER);
        int jZ = (int) ((rng.nextDouble() - 0.5) * cellSize * CENTRE_JITTER);
        double angle = rng.nextDouble() * 2 * Math.PI;
        // Speed lies in [0.35, 1.0). classifyFromHeadings compares relative speed against 0.18 on
        // this same scale.
        double speed = 0.35 + rng.nextDouble() * 0.65;
        return new PlateInfo(cx, cz, baseX + jX, baseZ + jZ, angle, speed);
    }

    // -----------------------------------------------------------------------
    // Stable key builders (encode cell coords, NOT world coords)
    // -----------------------------------------------------------------------

    /**
     * Encode a boundary between plates (cx1,cz1) and (cx2,cz2).
     * The encoding is order-independent: both argument orders give the same key.
     */
    private static long boundaryKey(int cx1, int cz1, int cx2, int cz2) {
        // Normalise so the lexicographically smaller pair comes first.
        if (cx1 > cx2 || (cx1 == cx2 && cz1 > cz2)) {
            int t; t = cx1; cx1 = cx2; cx2 = t; t = cz1; cz1 = cz2; cz2 = t;
        }
        // Each cell coordinate is offset by 32768 into its own 16-bit field, so keys stay distinct
        // only while cx and cz lie in [-32768, 32767]. Because the pair is sorted first,
        // boundaryKey(a, b) equals boundaryKey(b, a).
        return ((long)(cx1 + 32768) << 48)
                | ((long)(cz1 + 32768) << 32)
                | ((long)(cx2 + 32768) << 16)
                |  (long)(cz2 + 32768);
    }

    private static long aquiferKey(int cx, int cz, int index) {
        // The slot index takes the low 16 bits, so indices at or above 65536 wrap onto smaller
        // ones.
        return ((long)(cx + 32768) << 32) | ((long)(cz + 32768) << 16) | (index & 0xFFFFL);
    }

    private static long hotspotKey(int cx, int cz) {
        // The low 16 bits hold a fixed tag where aquiferKey stores a slot index.
        return ((long)(cx + 32768) << 32) | ((long)(cz + 32768) << 16) | 0xE0E0L;
    }

    // -----------------------------------------------------------------------
    // Fractal curve generation
    // -----------------------------------------------------------------------

    /**
     * Recursively subdivide the segment (x1,z1)→(x2,z2) by displacing the
     * midpoint perpendicular to the segment, producing a self-similar fractal
     * curve.  The collected interior points are appended to {@code out} in order.
     * The endpoints are NOT included — callers add them.
     */
    private static void subdivideWaypoints(List<int[]> out, Random rng,
                                           int x1, int z1, int x2, int z2,
                                           double roughness, int depth) {
        // With FRACTAL_DEPTH 4 this emits 2^4 - 1 = 15 interior points. Adding both endpoints
        // gives 17 waypoints and 16 segments.
        if (depth == 0) return;
        int midX = (x1 + x2) >> 1;
        int midZ = (z1 + z2) >> 1;
        double segDx = x2 - x1, segDz = z2 - z1;
        double len = Math.sqrt(segDx * segDx + segDz * segDz);
        // Segments shorter than one block have no stable perpendicular, so the midpoint is left
        // undisplaced and no random value is drawn.
        if (len >= 1.0) {
            double perpX =  -segDz / len;
            double perpZ =   segDx / len;
            // Displacement lies in [-roughness × len, roughness × len). Roughness shrinks by
            // FRACTAL_DECAY per level, giving 0.38, 0.228, 0.137, then 0.082.
            int disp = (int)((rng.nextDouble() - 0.5) * 2.0 * roughness * len);
            midX += (int)(perpX * disp);
            midZ += (int)(perpZ * disp);
        }
        // Left half, midpoint, then right half is an in-order walk, so points come out sorted from
        // (x1, z1) to (x2, z2). The order of random draws is fixed by this recursion.
        subdivideWaypoints(out, rng, x1, z1, midX, midZ, roughness * FRACTAL_DECAY, depth - 1);
        out.add(new int[]{midX, midZ});
        subdivideWaypoints(out, rng, midX, midZ, x2, z2, roughness * FRACTAL_DECAY, depth - 1);
    }

    // -----------------------------------------------------------------------
    // Boundary type classification
    // -----------------------------------------------------------------------

    private static BoundaryType classifyFromHeadings(PlateInfo p1, PlateInfo p2,
                                                     double dx, double dz, double sep) {
        // Centres closer than one block give no usable direction, so they are treated as TRANSFORM
        // instead of dividing by a near-zero separation.
        if (sep < 1.0) return BoundaryType.TRANSFORM;
        double nx = dx / sep, nz = dz / sep;
        double v1x = Math.cos(p1.angle()) * p1.speed();
        double v1z = Math.sin(p1.angle()) * p1.speed();
        double v2x = Math.cos(p2.angle()) * p2.speed();
        double v2z = Math.sin(p2.angle()) * p2.speed();
        double relVx = v1x - v2x, relVz = v1z - v2z;
        double relSpeed = Math.sqrt(relVx * relVx + relVz * relVz);
        if (relSpeed < 0.18) return BoundaryType.TRANSFORM;
        // n points from plate A toward plate B, and the relative velocity is A's motion seen from
        // B. A positive projection means the plates close on each other, and a negative one means
        // they separate.
        double approach = relVx * nx + relVz * nz;
        // This is |cos| of the angle between the relative motion and the line joining the centres.
        // The value 0.50 means the motion is within 60° of that line. Anything more sideways is
        // TRANSFORM.
        double approachFraction = Math.abs(approach) / relSpeed;
        if (approachFraction >= 0.50) {
            return approach > 0.0 ? BoundaryType.CONVERGENT : BoundaryType.DIVERGENT;
        }
        return BoundaryType.TRANSFORM;
    }

    // -----------------------------------------------------------------------
    // Aquifer placement
    // -----------------------------------------------------------------------

    /** Deterministic position for aquifer {@code index} within cell (cx, cz). */
    private static TectonicAquifer aquiferForCell(int cx, int cz, int index) {
        long key = aquiferKey(cx, cz, index);
        long rawX = mixBits(worldSeed ^ key ^ 0xFACEFEED12345678L);
        long rawZ = mixBits(worldSeed ^ key ^ 0xABCD1234ABCD1234L);
        // The unsigned shift makes the value non-negative before %, so the offset lies in [0,
        // cellSize) and the aquifer sits inside its own cell. Separate XOR constants keep x and z
        // independent.
        int x = cx * cellSize + (int)((rawX >>> 1) % cellSize);
        int z = cz * cellSize + (int)((rawZ >>> 1) % cellSize);
        return new TectonicAquifer(key, x, z);
    }

    /** Whether the aquifer slot at (cx, cz, index) is active (~50% probability). */
    private static boolean aquiferIsActive(int cx, int cz, int index) {
        long raw = mixBits(worldSeed ^ aquiferKey(cx, cz, index) ^ 0xDEADB00B00000000L);
        // The lowest mixed bit gives the roughly 50% gate. A third constant keeps it independent
        // of the position bits.
        return (raw & 1L) == 0L;
    }

    // -----------------------------------------------------------------------
    // Hotspot placement
    // -----------------------------------------------------------------------

    /** Whether cell (cx, cz) has a lava hotspot (probability gate based on totalHotspots). */
    private static boolean hotspotIsActive(int cx, int cz) {
        return new Random(worldSeed ^ hotspotKey(cx, cz) ^ 0x1234567890ABCDEFL).nextDouble()
                < hotspotCellProbability;
    }

    /** Deterministic hotspot position for cell (cx, cz): the point of a 7×7 sub-grid inside
     *  the cell that maximises its minimum distance to adjacent plate centres minus its
     *  distance to its own plate centre, i.e. candidates pushed toward the plate interior
     *  instead of the boundary. */
    private static TectonicHotspot hotspotForCell(int cx, int cz) {
        long key = hotspotKey(cx, cz);
        PlateInfo own = plateForCell(cx, cz);

        // Sample a grid of candidate points across the cell (leaving a 12.5% border pad
        // so the hotspot stays comfortably inside the cell bounds) and score each one.
        int pad = Math.max(1, cellSize / 8);
        int steps = 7;
        double stepX = (cellSize - 2.0 * pad) / (steps - 1);
        double stepZ = (cellSize - 2.0 * pad) / (steps - 1);
        double bestScore = Double.NEGATIVE_INFINITY;
        int bestX = own.x(), bestZ = own.z();

        for (int si = 0; si < steps; si++) {
            for (int sj = 0; sj < steps; sj++) {
                int candX = cx * cellSize + pad + (int)(si * stepX);
                int candZ = cz * cellSize + pad + (int)(sj * stepZ);

                // Distance to own plate center (closer is better, so it
                // still visually "belongs" to its plate).
                double dox = candX - own.x(), doz = candZ - own.z();
                double ownDist = Math.sqrt(dox * dox + doz * doz);

                // Min distance to the 8 adjacent plate centers (farther is better).
                double minNeighDist = Double.MAX_VALUE;
                for (int nx = cx - 1; nx <= cx + 1; nx++) {
                    for (int nz = cz - 1; nz <= cz + 1; nz++) {
                        if (nx == cx && nz == cz) continue;
                        // Each call recomputes 8 neighbour plates for each of 49 candidates, which
                        // is 392 plateForCell calls per hotspot.
                        PlateInfo n = plateForCell(nx, nz);
                        double dx = candX - n.x(), dz = candZ - n.z();
                        double d = Math.sqrt(dx * dx + dz * dz);
                        if (d < minNeighDist) minNeighDist = d;
                    }
                }

                // Far from the nearest neighbour plate, close to the own plate centre.
                double score = minNeighDist - ownDist;
                // The strict comparison keeps the first of equally scored candidates, so ties
                // resolve in scan order and stay deterministic.
                if (score > bestScore) {
                    bestScore = score;
                    bestX = candX;
                    bestZ = candZ;
                }
            }
        }
        return new TectonicHotspot(key, bestX, bestZ);
    }

    // -----------------------------------------------------------------------
    // Delaunay triangulation (Bowyer–Watson)
    // -----------------------------------------------------------------------

    /** A triangle in the Delaunay triangulation, stored as three point indices. */
    private record Triangle(int a, int b, int c) {}

    /**
     * Compute the circumcircle centre of triangle (ai, bi, ci).
     * Returns {@code null} when the three points are nearly collinear (degenerate).
     * Result is {@code double[]{cx, cz}}.
     */
    private static double[] circumcenter(double[] pts, int ai, int bi, int ci) {
        double ax = pts[ai * 2], ay = pts[ai * 2 + 1];
        double bx = pts[bi * 2], by = pts[bi * 2 + 1];
        double cx = pts[ci * 2], cy = pts[ci * 2 + 1];
        double denom = 2.0 * (ax * (by - cy) + bx * (cy - ay) + cx * (ay - by));
        if (Math.abs(denom) < 1e-8) return null;
        double aSq = ax * ax + ay * ay, bSq = bx * bx + by * by, cSq = cx * cx + cy * cy;
        double ux = (aSq * (by - cy) + bSq * (cy - ay) + cSq * (ay - by)) / denom;
        double uy = (aSq * (cx - bx) + bSq * (ax - cx) + cSq * (bx - ax)) / denom;
        return new double[]{ux, uy};
    }

    /** Returns {@code true} if triangle {@code t} contains the undirected edge {@code (a, b)}. */
    private static boolean hasEdge(Triangle t, int a, int b) {
        int ta = t.a(), tb = t.b(), tc = t.c();
        return (ta == a && tb == b) || (tb == a && tc == b) || (tc == a && ta == b)
                || (ta == b && tb == a) || (tb == b && tc == a) || (tc == b && ta == a);
    }

    /**
     * Bowyer–Watson incremental Delaunay triangulation.
     *
     * @param pts flat array of (x, z) coordinates; {@code pts[i*2]} = x, {@code pts[i*2+1]} = z
     * @param n   number of input points
     * @return interior triangles, each with indices into {@code pts}; empty if n < 3
     */
    private static List<Triangle> bowyerWatson(double[] pts, int n) {
        if (n < 3) return Collections.emptyList();

        double minX = pts[0], minZ = pts[1], maxX = pts[0], maxZ = pts[1];
        for (int i = 1; i < n; i++) {
            double x = pts[i * 2], z = pts[i * 2 + 1];
            if (x < minX) minX = x; if (x > maxX) maxX = x;
            if (z < minZ) minZ = z; if (z > maxZ) maxZ = z;
        }
        // The super-triangle must enclose every point with room to spare. Using 20× the larger
        // extent achieves this. The +1 keeps span positive when all points coincide.
        double span = Math.max(maxX - minX, maxZ - minZ) * 20.0 + 1.0;
        double midX = (minX + maxX) * 0.5, midZ = (minZ + maxZ) * 0.5;

        // Extended point array: original points + 3 super-triangle vertices.
        double[] ext = Arrays.copyOf(pts, (n + 3) * 2);
        ext[n * 2]         = midX - span; ext[n * 2 + 1]         = midZ - span * 2;
        ext[(n + 1) * 2]   = midX;        ext[(n + 1) * 2 + 1]   = midZ + span * 2;
        ext[(n + 2) * 2]   = midX + span; ext[(n + 2) * 2 + 1]   = midZ - span * 2;

        List<Triangle> tris = new ArrayList<>();
        List<Triangle> bad  = new ArrayList<>();
        List<long[]>   boundary = new ArrayList<>();
        tris.add(new Triangle(n, n + 1, n + 2));

        for (int pi = 0; pi < n; pi++) {
            double px = ext[pi * 2], pz = ext[pi * 2 + 1];

            // Find triangles whose circumcircle contains the new point.
            bad.clear();
            for (Triangle t : tris) {
                double[] cc = circumcenter(ext, t.a(), t.b(), t.c());
                // A triangle with collinear vertices has no circumcircle, so it is never marked
                // bad and survives this insertion unchanged.
                if (cc == null) continue;
                double rx = ext[t.a() * 2] - cc[0], rz = ext[t.a() * 2 + 1] - cc[1];
                double dx = px - cc[0],              dz = pz - cc[1];
                // The small tolerance counts points lying on a circumcircle as inside. Co-circular
                // points, common on near-regular grids, are then retriangulated consistently.
                if (dx * dx + dz * dz <= rx * rx + rz * rz + 1e-8) bad.add(t);
            }

            // Collect boundary edges of the "bad region" (edges not shared by two bad triangles).
            boundary.clear();
            for (Triangle bt : bad) {
                // An edge of a bad triangle that no other bad triangle shares lies on the rim of
                // the cavity. Edges shared between two bad triangles are interior and disappear
                // with them.
                int[][] edges = {{bt.a(), bt.b()}, {bt.b(), bt.c()}, {bt.c(), bt.a()}};
                for (int[] e : edges) {
                    boolean shared = false;
                    for (Triangle other : bad) {
                        if (other != bt && hasEdge(other, e[0], e[1])) { shared = true; break; }
                    }
                    if (!shared) boundary.add(new long[]{e[0], e[1]});
                }
            }

            tris.removeAll(bad);
            for (long[] e : boundary) {
                // The cavity is star-shaped around the new point, so fanning each rim edge to pi
                // re-fills it with Delaunay triangles. Vertex order is not kept consistent, which
                // is why circumcenter and hasEdge ignore orientation.
                tris.add(new Triangle((int) e[0], (int) e[1], pi));
            }
        }

        // Remove triangles that touch any super-triangle vertex.
        tris.removeIf(t -> t.a() >= n || t.b() >= n || t.c() >= n);
        return tris;
    }

    // -----------------------------------------------------------------------
    // Voronoi boundary computation via Delaunay dual
    // -----------------------------------------------------------------------

    /** Register a triangle under the canonical long key of undirected edge (a, b) (min index in upper 32 bits). */
    private static void addEdgeTriangle(Map<Long, List<Integer>> map, int a, int b, int triIdx) {
        // The smaller index goes into the upper 32 bits, so both triangles sharing an edge
        // register under the same key. The caller decodes that smaller index as siA.
        long key = a < b ? ((long) a << 32) | (b & 0xFFFFFFFFL)
                : ((long) b << 32) | (a & 0xFFFFFFFFL);
        map.computeIfAbsent(key, k -> new ArrayList<>(2)).add(triIdx);
    }

    /**
     * Compute all plate boundaries for the region covering cells
     * [queryCXMin..queryCXMax] × [queryCZMin..queryCZMax], padded by
     * {@link #VORONOI_PAD} cells on each side so boundaries through the region
     * edges are not missed.
     * <p>
     * The algorithm:
     * <ol>
     *   <li>Collect all plate centres in the padded area.</li>
     *   <li>Run Bowyer–Watson to get the Delaunay triangulation.</li>
     *   <li>Compute circumcenters of all triangles (= Voronoi vertices).</li>
     *   <li>For every Delaunay edge shared by exactly two triangles, create a
     *       boundary between those two plates using the two circumcenters as
     *       the fractal waypoint path.</li>
     * </ol>
     */
    private static List<TectonicBoundary> computeVoronoiBoundaries(
            int queryCXMin, int queryCXMax, int queryCZMin, int queryCZMax) {

        int pMinCX = queryCXMin - VORONOI_PAD, pMaxCX = queryCXMax + VORONOI_PAD;
        int pMinCZ = queryCZMin - VORONOI_PAD, pMaxCZ = queryCZMax + VORONOI_PAD;
        int cols = pMaxCX - pMinCX + 1, rows = pMaxCZ - pMinCZ + 1, n = cols * rows;

        // Collect plate centres.
        PlateInfo[] plates = new PlateInfo[n];
        double[] pts = new double[n * 2];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int idx = r * cols + c;
                PlateInfo p = plateForCell(pMinCX + c, pMinCZ + r);
                plates[idx] = p;
                pts[idx * 2] = p.x(); pts[idx * 2 + 1] = p.z();
            }
        }

        List<Triangle> triangles = bowyerWatson(pts, n);
        if (triangles.isEmpty()) return Collections.emptyList();

        // Precompute circumcenters for all triangles.
        double[][] cc = new double[triangles.size()][];
        for (int t = 0; t < triangles.size(); t++) {
            Triangle tri = triangles.get(t);
            // Indices are all below n here, so the original pts array is enough without the
            // super-triangle vertices.
            cc[t] = circumcenter(pts, tri.a(), tri.b(), tri.c());
        }

        // Map each Delaunay edge to the triangles that contain it.
        Map<Long, List<Integer>> edgeMap = new HashMap<>();
        for (int t = 0; t < triangles.size(); t++) {
            Triangle tri = triangles.get(t);
            addEdgeTriangle(edgeMap, tri.a(), tri.b(), t);
            addEdgeTriangle(edgeMap, tri.b(), tri.c(), t);
            addEdgeTriangle(edgeMap, tri.c(), tri.a(), t);
        }

        Set<Long> seen = new HashSet<>();
        List<TectonicBoundary> result = new ArrayList<>();

        for (Map.Entry<Long, List<Integer>> entry : edgeMap.entrySet()) {
            List<Integer> adjTris = entry.getValue();
            // An edge with only one triangle lies on the outer hull, where the second Voronoi
            // vertex is at infinity. VORONOI_PAD keeps such edges away from the queried cells.
            if (adjTris.size() != 2) continue; // outer hull edge of the triangulation
            int t1 = adjTris.get(0), t2 = adjTris.get(1);
            if (cc[t1] == null || cc[t2] == null) continue;

            long edgeKey = entry.getKey();
            int siA = (int)(edgeKey >> 32), siB = (int)(edgeKey & 0xFFFFFFFFL);
            PlateInfo pA = plates[siA], pB = plates[siB];

            // Ensure each boundary is emitted only once (by cell-pair key).
            long bKey = boundaryKey(pA.cx(), pA.cz(), pB.cx(), pB.cz());
            if (!seen.add(bKey)) continue;

            double dx = pB.x() - pA.x(), dz = pB.z() - pA.z();
            double sep = Math.sqrt(dx * dx + dz * dz);
            BoundaryType type = classifyFromHeadings(pA, pB, dx, dz, sep);

            // Use the two Voronoi vertices (circumcenters) as fractal endpoints.
            int[] v1 = {(int) cc[t1][0], (int) cc[t1][1]};
            int[] v2 = {(int) cc[t2][0], (int) cc[t2][1]};
            // The waypoint random stream depends only on the world seed and the cell pair. The
            // fractal offsets for a boundary therefore do not depend on which query window
            // produced it.
            Random rng = new Random(worldSeed ^ bKey);
            List<int[]> waypoints = new ArrayList<>();
            waypoints.add(v1);
            subdivideWaypoints(waypoints, rng, v1[0], v1[1], v2[0], v2[1],
                    FRACTAL_ROUGHNESS, FRACTAL_DEPTH);
            waypoints.add(v2);
            result.add(new TectonicBoundary(bKey, type, waypoints));
        }
        return result;
    }

    /**
     * Cached wrapper around {@link #computeVoronoiBoundaries}.  When the cache is full,
     * a batch of existing entries is evicted before a new query is stored.
     */
    private static List<TectonicBoundary> cachedVoronoiBoundaries(int minCX, int maxCX, int minCZ, int maxCZ) {
        BoundaryQuery key = new BoundaryQuery(minCX, maxCX, minCZ, maxCZ);
        // Eviction drops up to 128 keys in the map's iteration order, not the oldest ones. The
        // check is skipped when the key is already cached, so a hit never evicts.
        if (BOUNDARY_CACHE.size() >= MAX_BOUNDARY_CACHE_ENTRIES && !BOUNDARY_CACHE.containsKey(key)) {
            int toRemove = 128;
            Iterator<BoundaryQuery> iterator = BOUNDARY_CACHE.keySet().iterator();
            while (toRemove-- > 0 && iterator.hasNext()) {
                BOUNDARY_CACHE.remove(iterator.next());
            }
        }
        // Results are stored as unmodifiable copies, so all callers of the same cell range share
        // one list.
        return BOUNDARY_CACHE.computeIfAbsent(key,
                query -> List.copyOf(computeVoronoiBoundaries(query.minCX(), query.maxCX(), query.minCZ(),
                        query.maxCZ())));
    }

    // -----------------------------------------------------------------------
    // Public query API
    // -----------------------------------------------------------------------

    /**
     * Return the nearest tectonic boundary within {@code radiusSq} of
     * (px, pz), or {@code null} if none is close enough.
     * Uses the (cached) triangulation for a small neighbourhood around the
     * point (one padding cell in each direction).
     */
    public static TectonicBoundary nearestBoundary(int px, int pz, int radiusSq) {
        int pcx = Math.floorDiv(px, cellSize), pcz = Math.floorDiv(pz, cellSize);
        TectonicBoundary best = null;
        // Widening to long before +1 keeps radiusSq = Integer.MAX_VALUE from overflowing.
        long bestDist = (long) radiusSq + 1;
        // One extra cell in each direction ensures we catch boundaries whose
        // endpoints are slightly outside the player's own cell.
        for (TectonicBoundary b : cachedVoronoiBoundaries(pcx - 1, pcx + 1, pcz - 1, pcz + 1)) {
            long d = minDistToPolylineSq(px, pz, b.waypoints);
            if (d <= radiusSq && d < bestDist) { bestDist = d; best = b; }
        }
        return best;
    }

    /** Return the nearest aquifer within {@code radiusSq} of (px, pz), or null. */
    public static TectonicAquifer nearestAquifer(int px, int pz, int radiusSq) {
        int pcx = Math.floorDiv(px, cellSize), pcz = Math.floorDiv(pz, cellSize);
        TectonicAquifer best = null;
        long bestDist = (long) radiusSq + 1;
        // Only the 3 × 3 block of cells is searched. Every point within cellSize of (px, pz) falls
        // inside it, so results are complete only while the radius is at most cellSize.
        for (int ax = pcx - 1; ax <= pcx + 1; ax++) {
            for (int az = pcz - 1; az <= pcz + 1; az++) {
                for (int i = 0; i < maxAquiferSlotsPerCell; i++) {
                    if (!aquiferIsActive(ax, az, i)) continue;
                    TectonicAquifer a = aquiferForCell(ax, az, i);
                    long ddx = px - a.x, ddz = pz - a.z, d = ddx * ddx + ddz * ddz;
                    if (d <= radiusSq && d < bestDist) { bestDist = d; best = a; }
                }
            }
        }
        return best;
    }

    /** Return the nearest lava hotspot within {@code radiusSq} of (px, pz), or null. */
    public static TectonicHotspot nearestHotspot(int px, int pz, int radiusSq) {
        int pcx = Math.floorDiv(px, cellSize), pcz = Math.floorDiv(pz, cellSize);
        TectonicHotspot best = null;
        long bestDist = (long) radiusSq + 1;
        for (int ax = pcx - 1; ax <= pcx + 1; ax++) {
            for (int az = pcz - 1; az <= pcz + 1; az++) {
                if (!hotspotIsActive(ax, az)) continue;
                TectonicHotspot h = hotspotForCell(ax, az);
                long ddx = px - h.x, ddz = pz - h.z, d = ddx * ddx + ddz * ddz;
                if (d <= radiusSq && d < bestDist) { bestDist = d; best = h; }
            }
        }
        return best;
    }

    /**
     * Collect all plate boundaries computed for the cells covering the given
     * world-coordinate bounding box (expanded by one cell on each side).
     */
    public static List<TectonicBoundary> getBoundariesInArea(
            int worldMinX, int worldMaxX, int worldMinZ, int worldMaxZ) {
        // One extra cell on each side, plus VORONOI_PAD inside the computation, keeps edges near
        // the box away from the hull.
        int minCX = Math.floorDiv(worldMinX, cellSize) - 1;
        int maxCX = Math.floorDiv(worldMaxX, cellSize) + 1;
        int minCZ = Math.floorDiv(worldMinZ, cellSize) - 1;
        int maxCZ = Math.floorDiv(worldMaxZ, cellSize) + 1;
        return cachedVoronoiBoundaries(minCX, maxCX, minCZ, maxCZ);
    }

    /** Collect all aquifers in the cells covering the given world-coordinate bounding box. */
    public static List<TectonicAquifer> getAquifersInArea(
            int worldMinX, int worldMaxX, int worldMinZ, int worldMaxZ) {
        // Aquifers are not expanded like boundaries because each lies inside its own cell. Whole
        // cells are scanned, so results can lie slightly outside the box.
        int minCX = Math.floorDiv(worldMinX, cellSize), maxCX = Math.floorDiv(worldMaxX, cellSize);
        int minCZ = Math.floorDiv(worldMinZ, cellSize), maxCZ = Math.floorDiv(worldMaxZ, cellSize);
        List<TectonicAquifer> result = new ArrayList<>();
        for (int ax = minCX; ax <= maxCX; ax++) {
            for (int az = minCZ; az <= maxCZ; az++) {
                for (int i = 0; i < maxAquiferSlotsPerCell; i++) {
                    if (aquiferIsActive(ax, az, i)) result.add(aquiferForCell(ax, az, i));
                }
            }
        }
        return result;
    }

    /** Collect all lava hotspots in the cells covering the given world-coordinate bounding box. */
    public static List<TectonicHotspot> getHotspotsInArea(
            int worldMinX, int worldMaxX, int worldMinZ, int worldMaxZ) {
        int minCX = Math.floorDiv(worldMinX, cellSize), maxCX = Math.floorDiv(worldMaxX, cellSize);
        int minCZ = Math.floorDiv(worldMinZ, cellSize), maxCZ = Math.floorDiv(worldMaxZ, cellSize);
        List<TectonicHotspot> result = new ArrayList<>();
        for (int ax = minCX; ax <= maxCX; ax++) {
            for (int az = minCZ; az <= maxCZ; az++) {
                if (hotspotIsActive(ax, az)) result.add(hotspotForCell(ax, az));
            }
        }
        return result;
    }

    // -----------------------------------------------------------------------
    // Math helpers
    // -----------------------------------------------------------------------

    /** 64-bit bit-finaliser — avalanches all 64 bits. */
    private static long mixBits(long v) {
        v ^= v >>> 33;
        v *= 0xFF51AFD7ED558CCDL;
        v ^= v >>> 33;
        v *= 0xC4CEB9FE1A85EC53L;
        v ^= v >>> 33;
        return v;
    }

    /** Minimum squared distance from (px, pz) to any segment of the waypoint polyline. */
    private static long minDistToPolylineSq(int px, int pz, List<int[]> waypoints) {
        long minDist = Long.MAX_VALUE;
        // Fewer than two waypoints leaves Long.MAX_VALUE, which never passes a radius check.
        for (int i = 0; i < waypoints.size() - 1; i++) {
            long d = distToSegmentSq(px, pz,
                    waypoints.get(i)[0], waypoints.get(i)[1],
                    waypoints.get(i + 1)[0], waypoints.get(i + 1)[1]);
            if (d < minDist) minDist = d;
        }
        return minDist;
    }

    private static long distToSegmentSq(int px, int pz, int ax, int az, int bx, int bz) {
        double dxAB = bx - ax, dzAB = bz - az;
        double dxAP = px - ax, dzAP = pz - az;
        double lenSq = dxAB * dxAB + dzAB * dzAB;
        // A zero-length segment would divide by zero, so the distance to its single point is used
        // instead.
        if (lenSq == 0) {
            return (long)(dxAP * dxAP + dzAP * dzAP);
        }
        // Clamping t to [0, 1] projects onto the segment rather than its infinite line, so ends
        // measure to the endpoint.
        double t = Math.max(0, Math.min(1, (dxAP * dxAB + dzAP * dzAB) / lenSq));
        double projX = ax + t * dxAB - px, projZ = az + t * dzAB - pz;
        return (long)(projX * projX + projZ * projZ);
    }
}
