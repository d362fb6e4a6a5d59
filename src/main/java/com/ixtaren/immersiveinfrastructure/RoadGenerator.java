package com.ixtaren.immersiveinfrastructure;

import com.ixtaren.extremedisasters.TectonicManager;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Paints road surfaces onto chunks by reading tectonic plate-boundary
 * waypoints from {@link TectonicManager}.
 *
 * <p>For each chunk it:</p>
 * <ol>
 *   <li>Queries which boundary channels intersect the chunk's bounding area
 *       (with a small margin so we don't miss anything near the edge).</li>
 *   <li>For each segment we walk line-by-line and stamp a road surface onto
 *       the top block in a 5-block-wide corridor (2 blocks each side of the
 *       centreline).</li>
 *   <li>The surface and fill blocks vary by {@link TectonicManager.BoundaryType}.</li>
 * </ol>
 */
public final class RoadGenerator {

    /** Half-width of the road in blocks — road occupies ±ROAD_HALF_WIDTH columns. */
    public static final int ROAD_HALF_WIDTH = 2;

    private RoadGenerator() {}

    /**
     * Paint all tectonic road segments that intersect {@code chunk} onto it.
     * Does nothing until {@link TectonicManager} has generated its boundaries.
     */
    public static void paintRoadsOnChunk(ChunkAccess chunk) {
        // Until boundaries exist, this call gives the chunk no roads.
        if (!TectonicManager.isGenerated()) return;

        int chunkMinX = chunk.m_7697_().m_45604_();
        int chunkMinZ = chunk.m_7697_().m_45605_();
        int chunkMaxX = chunk.m_7697_().m_45608_();
        int chunkMaxZ = chunk.m_7697_().m_45609_();

        // Query with a small margin so boundaries near the edge aren't missed.
        List<TectonicManager.TectonicBoundary> nearby =
            TectonicManager.getBoundariesInArea(
                chunkMinX - ROAD_HALF_WIDTH, chunkMaxX + ROAD_HALF_WIDTH,
                chunkMinZ - ROAD_HALF_WIDTH, chunkMaxZ + ROAD_HALF_WIDTH
            );

        if (nearby.isEmpty()) return;

        for (TectonicManager.TectonicBoundary boundary : nearby) {
            BlockState surface = roadSurfaceFor(boundary.type);
            BlockState fill    = roadFillFor(boundary.type);

            // A fresh column mask is used for each boundary. A column is painted once per
            // boundary, but where boundaries cross, the later one in the list overwrites the
            // earlier one.
            paintBoundary(chunk, boundary.waypoints, surface, fill,
                chunkMinX, chunkMaxX, chunkMinZ, chunkMaxZ, new boolean[256]);
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────

    private static void paintBoundary(
        ChunkAccess chunk,
        List<int[]> waypoints,
        BlockState surface,
        BlockState fill,
        int cMinX, int cMaxX, int cMinZ, int cMaxZ,
        boolean[] paintedColumns
    ) {
        // Walk each segment, painting only the portion that falls in this chunk.
        for (int i = 0; i < waypoints.size() - 1; i++) {
            // Each waypoint is read as x at [0] and z at [1]. Fewer than two waypoints means no
            // segments and nothing painted.
            int[] a = waypoints.get(i);
            int[] b = waypoints.get(i + 1);

            // Quick AABB reject — skip segment if it's entirely outside chunk + margin
            if (Math.max(a[0], b[0]) < cMinX - ROAD_HALF_WIDTH
                    || Math.min(a[0], b[0]) > cMaxX + ROAD_HALF_WIDTH) continue;
            if (Math.max(a[1], b[1]) < cMinZ - ROAD_HALF_WIDTH
                    || Math.min(a[1], b[1]) > cMaxZ + ROAD_HALF_WIDTH) continue;

            // Neighbouring segments share an endpoint. The column mask keeps that column from
            // being painted twice.
            walkSegment(a[0], a[1], b[0], b[1], (x, z) ->
                paintCircle(chunk, x, z, surface, fill,
                    cMinX, cMaxX, cMinZ, cMaxZ, paintedColumns));
        }
    }

    /**
     * Simple DDA walk from (x1,z1) to (x2,z2), calling {@code consumer}
     * for each integer grid-point along the segment.
     */
    private static void walkSegment(int x1, int z1, int x2, int z2,
                                    BiConsumer<Integer,Integer> consumer) {
        // Integer division picks each point. For (0,0) to (4,2), steps=4 gives z values 0,0,1,1,2,
        // so the points are (0,0),(1,0),(2,1),(3,1),(4,2).
        int dx = x2 - x1;
        int dz = z2 - z1;
        int steps = Math.max(Math.abs(dx), Math.abs(dz));
        // A zero-length segment still stamps one disc at its point.
        if (steps == 0) { consumer.accept(x1, z1); return; }

        for (int s = 0; s <= steps; s++) {
            consumer.accept(x1 + dx * s / steps, z1 + dz * s / steps);
        }
    }

    /**
     * Stamp a disc of radius ROAD_HALF_WIDTH around (cx, cz), clipped to the
     * chunk bounds, placing surface on the top block.
     */
    private static void paintCircle(ChunkAccess chunk,
                                    int cx, int cz,
                                    BlockState surface, BlockState fill,
                                    int cMinX, int cMaxX, int cMinZ, int cMaxZ,
                                    boolean[] paintedColumns) {
        // With radius 2 the disc has 13 columns: the centre, 4 at distance 1, 4 diagonals, and 4
        // at distance 2. The offsets (1,2) with 5 > 4 are left out.
        int r2 = ROAD_HALF_WIDTH * ROAD_HALF_WIDTH;
        for (int ox = -ROAD_HALF_WIDTH; ox <= ROAD_HALF_WIDTH; ox++) {
            for (int oz = -ROAD_HALF_WIDTH; oz <= ROAD_HALF_WIDTH; oz++) {
                if (ox * ox + oz * oz > r2) continue;

                int bx = cx + ox;
                int bz = cz + oz;
                if (bx < cMinX || bx > cMaxX || bz < cMinZ || bz > cMaxZ) continue;

                // Each column of the chunk is painted at most once per boundary.
                int columnIndex = (bz - cMinZ) << 4 | (bx - cMinX);
                if (paintedColumns[columnIndex]) continue;
                paintedColumns[columnIndex] = true;

                placeRoadColumn(chunk, bx, bz, surface, fill);
            }
        }
    }

    private static void placeRoadColumn(ChunkAccess chunk,
                                        int bx, int bz,
                                        BlockState surface, BlockState fill) {
        // Top block of the column from the worldgen surface heightmap.
        int topY = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE_WG, bx, bz);
        // A column with its top at exactly SEA_LEVEL is still paved.
        if (topY < SEA_LEVEL) return;  // below sea level — no road

        BlockPos groundPos = new BlockPos(bx, topY, bz);
        BlockState existing = chunk.m_8055_(groundPos);

        // Skip air or fluid-bearing ground.
        if (existing.m_60795_()
                || !existing.m_60819_().m_76178_()) {
            return;
        }

        chunk.m_6978_(groundPos, surface, false);
        // Fill 1 block below to avoid visual gaps on slopes
        if (topY > chunk.m_141937_()) {
            BlockPos below = groundPos.m_7495_();
            BlockState belowState = chunk.m_8055_(below);
            // The fill replaces only solid ground. Air or a fluid-bearing block below is left as
            // it is.
            if (!belowState.m_60795_() && belowState.m_60819_().m_76178_()) {
                chunk.m_6978_(below, fill, false);
            }
        }
    }

    // ── Surface palettes ──────────────────────────────────────────────────

    /** World-surface block type per boundary type. */
    private static BlockState roadSurfaceFor(TectonicManager.BoundaryType type) {
        // Both switches cover every BoundaryType with no default, so a new constant needs a case
        // in each one.
        return switch (type) {
            case CONVERGENT -> Blocks.f_50652_.m_49966_();
            case DIVERGENT  -> Blocks.f_49994_.m_49966_();
            case TRANSFORM  -> Blocks.f_50069_.m_49966_();
        };
    }

    private static BlockState roadFillFor(TectonicManager.BoundaryType type) {
        return switch (type) {
            case CONVERGENT -> Blocks.f_50069_.m_49966_();
            case DIVERGENT  -> Blocks.f_50652_.m_49966_();
            case TRANSFORM  -> Blocks.f_50069_.m_49966_();
        };
    }

    private static final int SEA_LEVEL = 63;
}
