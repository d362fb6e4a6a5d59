package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.utils.Random223;
import com.ixtaren.extremedisasters.utils.World223;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Divergent Fault Disaster.
 *
 * Follows the nearest tectonic boundary waypoints and sinks symmetric bands
 * of columns on both sides of the boundary line, then clears a narrow
 * fissure along the line and places lava at its bottom.
 *
 * Waypoints are clipped to DIVERGENT_FAULT_MAX_LENGTH around the spawn
 * origin, and band computation is dispatched to a background thread.
 */
public class DisasterDivergentFault extends Disaster {

    /** Y level sunken terrain is dropped to. */
    static final int FIXED_Y_LEVEL = -59;

    @Override
    public Occurence getNewOccurenceInstance(Level world, BlockPos pos) {
        return new OccurrenceDivergentFault(world, pos);
    }

    @Override
    public Occurence getNewOccurenceInstance(BlockPos pos) {
        return new OccurrenceDivergentFault(pos);
    }

    @Override
    public ResourceKey<Level> getDimensionKey() {
        return Level.f_46428_;
    }

    @Override
    public Integer getDefaultTicksBetweenSpawns() {
        return null;
    }

    @Override
    public String toString() {
        return "DivergentFault";
    }

    // -------------------------------------------------------------------------
    //  Spawn eligibility
    // -------------------------------------------------------------------------

    @Override
    public String getCommandErrorReason() {
        return "Tectonic data must be generated (the Overworld must have loaded at least once).";
    }

    @Override
    public boolean canSpawnHere(Level level, BlockPos pos) {
        if (!TectonicManager.isGenerated()) return false;
        return super.canSpawnHere(level, pos);
    }

    // =========================================================================
    //  Occurrence
    // =========================================================================

    public class OccurrenceDivergentFault extends Occurence {

        private enum Stage { DIVERGENCE, ERUPTING }

        // NBT keys — DIVERGENCE stage
        private static final String KEY_SINK_QUEUE = "sinkQueue";
        private static final String KEY_BAND_MAP   = "bandMap";   // ListTag: {dist, sinks, positions}
        private static final String KEY_BAND_IDX   = "bandIdx";

        private final ArrayList<Integer> bandOrder     = new ArrayList<>();
        private final HashMap<Integer, Integer> bandSinks = new HashMap<>();
        private final HashMap<Integer, Set<BlockPos>> bandPositions = new HashMap<>();
        private final ArrayDeque<BlockPos> sinkQueue = new ArrayDeque<>();
        private int  bandWaveIdx = 0;
        /**
         * This is written by the background build and read by the ticking thread.
         */
        private volatile boolean ready = false;
        /** The off-thread band build; a save waits for it, so the bands are saved whole. */
        private CompletableFuture<Void> bandsFuture;

        private Stage stage = Stage.DIVERGENCE;

        /** Columns with a band below this value form the fissure — band range [0, fissureWidth). */
        private int fissureWidth;

        /** Half-width of the sunken rift — band range [0, riftWidth]. */
        private int riftWidth;

        /** XZ columns of the fissure. */
        private final Set<BlockPos> fissureXZPositions = new HashSet<>();

        /** Sink sub-phase: column-by-column air carving. */
        private final ArrayDeque<BlockPos> fissureSinkQueue = new ArrayDeque<>();
        private boolean fissureSinkDone = false;

        /** Lava fill height reported in the status line. */
        private int lavaFillY;

        private boolean eruptingDone = false;

        // =====================================================================
        //  Construction
        // =====================================================================

        OccurrenceDivergentFault(Level world, BlockPos originPos) {
            super(world, originPos);
            fissureWidth = Random223.range(ConfigManager.DIVERGENT_FAULT_FISSURE_WIDTH_MIN, ConfigManager.DIVERGENT_FAULT_FISSURE_WIDTH_MAX);
            // Without tectonic data, or without any boundary, the occurrence becomes ready with no
            // bands, so the first tick goes straight to the erupting stage.
            if (!TectonicManager.isGenerated()) { ready = true; return; }

            // Fetch only the nearest boundary, at any distance.
            TectonicManager.TectonicBoundary boundary =
                    TectonicManager.nearestBoundary(originPos.m_123341_(), originPos.m_123343_(), Integer.MAX_VALUE);
            if (boundary == null) { ready = true; return; }

            // Clip the full multi-segment waypoint list to a window around origin.
            final List<int[]> clipped =
                    clipWaypoints(boundary.waypoints, originPos.m_123341_(), originPos.m_123343_(),
                                  ConfigManager.DIVERGENT_FAULT_MAX_LENGTH);

            // Band computation is pure geometry — offloaded to a background thread.
            bandsFuture = CompletableFuture.runAsync(() -> { buildBands(clipped); ready = true; });
        }

        OccurrenceDivergentFault(BlockPos originPos) {
            super(originPos); // pending NBT — no live world reference
        }

        // =====================================================================
        //  Waypoint clipping
        // =====================================================================

        /**
         * Returns the sub-sequence of waypoints whose cumulative arc length
         * from the waypoint nearest {@code ox/oz} is at most
         * {@code maxLength / 2} in each direction along the polyline.
         *
         * This keeps the fissure centred on the spawn origin and bounded in length.
         */
        private static List<int[]> clipWaypoints(List<int[]> wps,
                                                  int ox, int oz, int maxLength) {
            // Fewer than two waypoints, or a non-positive length, returns the input list
            // unchanged.
            if (wps.size() < 2 || maxLength <= 0) return wps;

            // Find the waypoint spatially closest to the origin.
            int closestIdx = 0;
            double closestDsq = Double.MAX_VALUE;
            for (int i = 0; i < wps.size(); i++) {
                double ddx = wps.get(i)[0] - ox;
                double ddz = wps.get(i)[1] - oz;
                double dsq = ddx * ddx + ddz * ddz;
                if (dsq < closestDsq) { closestDsq = dsq; closestIdx = i; }
            }

            int half = maxLength / 2;

            // Walk forward (higher index) from the closest waypoint.
            int startIdx = closestIdx, endIdx = closestIdx;
            double used = 0.0;
            for (int i = closestIdx; i < wps.size() - 1; i++) {
                double ddx = wps.get(i + 1)[0] - wps.get(i)[0];
                double ddz = wps.get(i + 1)[1] - wps.get(i)[1];
                double seg = Math.sqrt(ddx * ddx + ddz * ddz);
                // The walk stops before a segment that would overshoot, so each side stays within
                // half. With maxLength 100, segments of 30 and 30 keep only the first.
                if (used + seg > half) break;
                used += seg;
                endIdx = i + 1;
            }

            // Walk backward (lower index) from the closest waypoint.
            used = 0.0;
            for (int i = closestIdx; i > 0; i--) {
                double ddx = wps.get(i)[0] - wps.get(i - 1)[0];
                double ddz = wps.get(i)[1] - wps.get(i - 1)[1];
                double seg = Math.sqrt(ddx * ddx + ddz * ddz);
                if (used + seg > half) break;
                used += seg;
                startIdx = i - 1;
            }

            // subList returns a view backed by wps, not a copy. The background band build reads it
            // through that view.
            return wps.subList(startIdx, endIdx + 1);
        }

        // =====================================================================
        //  Band building
        // =====================================================================

        /**
         * Walks each polyline segment (in waypoint order) and classifies every
         * XZ column perpendicular to it into a symmetric band around the boundary
         * line. Both sides start at band 0 at the line and grow outward.
         *
         * <p>Sink counts per band follow a cosine envelope:
         * {@code maxSink * cos(dist/width * π/2)²}.
         * Runs on a background thread — no world access.
         */
        private void buildBands(List<int[]> waypoints) {
            riftWidth = Random223.range(ConfigManager.DIVERGENT_FAULT_CURVE_WIDTH_MIN, ConfigManager.DIVERGENT_FAULT_CURVE_WIDTH_MAX);
            int maxSink = Random223.range(ConfigManager.DIVERGENT_FAULT_MIN_SINK, ConfigManager.DIVERGENT_FAULT_MAX_SINK);

            HashMap<Long, Integer> xzToBand = new HashMap<>();

            // Classify every column near each segment — one side at a time.
            for (int i = 0; i < waypoints.size() - 1; i++) {
                int ax = waypoints.get(i)[0],     az = waypoints.get(i)[1];
                int bx = waypoints.get(i + 1)[0], bz = waypoints.get(i + 1)[1];
                double dx = bx - ax, dz = bz - az;
                double len = Math.sqrt(dx * dx + dz * dz);
                // Segments shorter than 0.5 are skipped so the division by len cannot blow up, for
                // example on repeated waypoints.
                if (len < 0.5) continue;
                double ux = dx / len, uz = dz / len;
                // +normal and -normal sides handled separately.
                classifySide(ax, az, bx, bz, len, ux, uz, -dz / len,  dx / len, riftWidth, xzToBand);
                // This is the opposite normal, (dz, -dx)/len, so together the two calls give a
                // band that grows outward symmetrically on both sides.
                classifySide(ax, az, bx, bz, len, ux, uz,  dz / len, -dx / len, riftWidth, xzToBand);
            }

            // Fill the gaps at waypoint junctions where two segments' boxes don't overlap.
            fillWaypointJoints(waypoints, riftWidth, xzToBand);

            // Columns whose band is below fissureWidth form the fissure.
            for (Map.Entry<Long, Integer> e : xzToBand.entrySet()) {
                if (e.getValue() < fissureWidth) {
                    long pk = e.getKey();
                    fissureXZPositions.add(new BlockPos((int)(pk >> 32), 0, (int)(pk & 0xFFFFFFFFL)));
                }
            }

            // Group by band index for the symmetric sinking order.
            HashMap<Integer, Set<BlockPos>> positionsByBand = new HashMap<>();
            for (Map.Entry<Long, Integer> e : xzToBand.entrySet()) {
                long packed = e.getKey();
                int px = (int)(packed >> 32), pz = (int)(packed & 0xFFFFFFFFL);
                positionsByBand.computeIfAbsent(e.getValue(), k -> new HashSet<>())
                   .add(new BlockPos(px, 0, pz));
            }

            for (Map.Entry<Integer, Set<BlockPos>> e : positionsByBand.entrySet()) {
                int d = e.getKey();
                // Math.max guards a riftWidth of 0. With riftWidth 10, maxSink 8 and d=5: t=0.5,
                // cos(pi/4)^2=0.5, so the band sinks 4 times. At d=riftWidth the cosine is about
                // 0, so the band rounds to 0 sinks.
                double t = ((double) d) / Math.max(1, riftWidth);
                double cos = Math.cos(t * Math.PI / 2.0);
                int sinks = (int) Math.round(maxSink * cos * cos);
                // Bands that round to 0 sinks are dropped entirely, so their columns never sink
                // and are also absent from the overview width.
                if (sinks > 0) {
                    bandSinks.put(d, sinks);
                    bandPositions.put(d, e.getValue());
                    bandOrder.add(d);
                }
            }
            // The order is ascending, so each round-robin wave starts at the boundary line and
            // moves outward.
            bandOrder.sort(Integer::compareTo);
        }

        /**
         * Adds to {@code dest} every integer XZ column whose perpendicular
         * distance from segment A->B (on the given +normal or -normal side) is
         * in {@code [0, width]}, and whose projection falls within the padded segment.
         * The minimum band value is kept when a column is near multiple input segments.
         */
        private static void classifySide(
                int ax, int az, int bx, int bz,
                double segLen, double ux, double uz,
                double nlx, double nlz,
                int width, HashMap<Long, Integer> dest) {
            int pad = 1;
            // The box extends only toward this side's normal, plus 1 block of padding. For
            // a=(0,0), b=(10,0), normal (0,1) and width 5, z spans -1..6 and x spans -1..11.
            int minX = (int)Math.floor(Math.min(ax, bx) + Math.min(0, nlx * width))  - pad;
            int maxX = (int)Math.ceil( Math.max(ax, bx) + Math.max(0, nlx * width))  + pad;
            int minZ = (int)Math.floor(Math.min(az, bz) + Math.min(0, nlz * width))  - pad;
            int maxZ = (int)Math.ceil( Math.max(az, bz) + Math.max(0, nlz * width))  + pad;

            for (int px = minX; px <= maxX; px++) {
                for (int pz = minZ; pz <= maxZ; pz++) {
                    double apx = px - ax, apz = pz - az;
                    double along = apx * ux + apz * uz;
                    double perp  = apx * nlx + apz * nlz;
                    // Columns up to 1 block past either endpoint still count, so neighbouring
                    // segments overlap at shared waypoints. Columns behind the normal or beyond
                    // width are rejected.
                    if (perp < 0 || perp > width || along < -pad || along > segLen + pad) continue;
                    // The band is the perpendicular distance truncated toward zero, so perp 2.7
                    // gives band 2, and perp == width gives band width.
                    int band = (int) perp;
                    // Packs x into the high 32 bits and z into the low 32 bits, with z masked so a
                    // negative z does not overwrite x. For x=-3, z=-5 the key is
                    // 0xFFFFFFFD_FFFFFFFB, and the int casts in buildBands recover -3 and -5.
                    long key = (long)px << 32 | (pz & 0xFFFFFFFFL);
                    // When several segments or joints reach a column, the nearest one decides its
                    // band.
                    dest.merge(key, band, Math::min);
                }
            }
        }

        /**
         * Fills circular gaps at interior waypoints with the given {@code width}
         * so that junction corners between adjacent segment boxes are covered.
         * The minimum band value is kept if the column is already classified.
         */
        private static void fillWaypointJoints(List<int[]> pts, int width, HashMap<Long, Integer> dest) {
            // Circles are drawn only at interior waypoints (indices 1..size-2), because the
            // endpoints have no corner gap. The distance is truncated, so an offset of (3,4) gives
            // band 5.
            int r = width;
            int rSq = r * r;
            for (int i = 1; i + 1 < pts.size(); i++) {
                int cx = pts.get(i)[0], cz = pts.get(i)[1];
                for (int ddx = -r; ddx <= r; ddx++) {
                    for (int ddz = -r; ddz <= r; ddz++) {
                        int dsq = ddx * ddx + ddz * ddz;
                        if (dsq > rSq) continue;
                        int dist = (int) Math.sqrt(dsq);
                        long key = ((long)(cx + ddx)) << 32 | ((cz + ddz) & 0xFFFFFFFFL);
                        dest.merge(key, dist, Math::min);
                    }
                }
            }
        }

        // =====================================================================
        //  Status info
        // =====================================================================

        @Override
        public String getDisasterName() { return DisasterDivergentFault.this.toString(); }

        @Override
        public String getStatusInfo() {
            if (!ready) return "computing geometry…";
            if (stage == Stage.DIVERGENCE) {
                // This count mixes columns still queued with band visits still owed, so it is a
                // progress hint, not a block count.
                int rem = sinkQueue.size() +
                          bandSinks.values().stream().mapToInt(i -> i).sum();
                return "DIVERGENCE — sinks remaining: " + rem;
            }
            if (!fissureSinkDone) return "ERUPTING — clearing fissure";
            return "ERUPTING — lava rising, Y=" + lavaFillY;
        }

        @Override
        public int getMapRadius() { return 0; }

        /** Overview map width — fits the full symmetric band extent. */
        @Override
        public int getMapWidth() {
            // Each side spans from band 0 to the highest surviving band. The total doubles that,
            // and with no bands, or until they are built, it falls back to the configured maximum
            // width.
            int half = !ready || bandOrder.isEmpty() ? ConfigManager.DIVERGENT_FAULT_CURVE_WIDTH_MAX : bandOrder.get(bandOrder.size() - 1) + 1;
            return half * 2;
        }

        // =====================================================================
        //  Occurrence lifecycle
        // =====================================================================

        @Override
        protected boolean isFinished() { return eruptingDone; }

        @Override
        protected void tick() {
            if (!ready) return;
            if (stage == Stage.DIVERGENCE) tickDivergence();
            else if (stage == Stage.ERUPTING) tickErupting();
        }

        // -- Divergence -------------------------------------------------------

        private void tickDivergence() {
            // The queued band must drain completely before the next band is picked. At most the
            // claimed budget of columns is processed per tick.
            if (!sinkQueue.isEmpty()) {
                int limit = Disaster.claimColumnBudget(ConfigManager.getEffectiveColumnsPerTick());
                for (int n = 0; !sinkQueue.isEmpty() && n < limit; n++)
                    World223.sinkColumn(world, sinkQueue.poll(), FIXED_Y_LEVEL);
                return;
            }

            // This is a round-robin over bands. Each call enqueues one band's columns and uses up
            // one of its sinks, so a band with 8 sinks is queued 8 times and one with 2 only
            // twice. That produces the deeper centre.
            if (!bandSinks.isEmpty()) {
                int searched = 0;
                // bandOrder is never pruned, so exhausted bands are skipped. The searched counter
                // bounds the scan to one full lap.
                while (searched < bandOrder.size()) {
                    if (bandWaveIdx >= bandOrder.size()) bandWaveIdx = 0;
                    int band = bandOrder.get(bandWaveIdx++);
                    Integer remaining = bandSinks.get(band);
                    if (remaining == null) { searched++; continue; }
                    sinkQueue.addAll(bandPositions.getOrDefault(band, Collections.emptySet()));
                    if (--remaining <= 0) { bandSinks.remove(band); bandPositions.remove(band); }
                    else bandSinks.put(band, remaining);
                    break;
                }
                return;
            }

            enterEruptingStage();
        }

        // -- Stage transition -------------------------------------------------

        private void enterEruptingStage() {
            stage = Stage.ERUPTING;
            // A rift narrower than DIVERGENT_FAULT_LAVA_MIN_SIZE finishes without clearing or
            // lava. This includes riftWidth 0 when no bands were ever built.
            if (riftWidth * 2 < ConfigManager.DIVERGENT_FAULT_LAVA_MIN_SIZE) { fissureSinkDone = true; eruptingDone = true; return; }
            fissureSinkDone = false;
            fissureSinkQueue.clear();
            fissureSinkQueue.addAll(fissureXZPositions);
            lavaFillY = world.m_141937_() + 1;
        }

        // -- Erupting ---------------------------------------------------------

        private void tickErupting() {
            // ---- Fissure column clearing ----
            if (!fissureSinkDone) {
                int limit = Disaster.claimColumnBudget(ConfigManager.getEffectiveColumnsPerTick());
                for (int i = 0; i < limit && !fissureSinkQueue.isEmpty(); i++)
                    clearFissureColumn(fissureSinkQueue.poll());
                if (fissureSinkQueue.isEmpty()) {
                    fissureSinkDone = true;
                    lavaFillY = world.m_141937_() + 1;
                }
                return;
            }

            // Single pass: place lava one block above the minimum build height in every
            // fissure column where that block is air or replaceable.
            int bottomY = world.m_141937_() + 1;
            // Every fissure column gets exactly one attempt in a single tick, and the occurrence
            // then finishes regardless of how many placements succeeded.
            for (BlockPos xzPos : fissureXZPositions) {
                BlockPos target = xzPos.m_175288_(bottomY);
                BlockState bs = world.m_8055_(target);
                if (bs.m_60795_() || bs.m_204336_(BlockTags.f_278394_)) world.m_7731_(target, Blocks.f_49991_.m_49966_(), 3);
            }
            eruptingDone = true;
        }

        /**
         * Carves one fissure column from the minimum build height + 1 up to the
         * surface, replacing every block except bedrock with air.
         */
        private void clearFissureColumn(BlockPos xzPos) {
            // The column is carved up to the current surface, so anything already above it is left
            // alone.
            int topY = world.m_5452_(Heightmap.Types.WORLD_SURFACE, xzPos).m_123342_();
            int startY = world.m_141937_() + 1;
            for (int y = startY; y <= topY; y++) {
                BlockPos pos = xzPos.m_175288_(y);
                // The check runs per block, so the one excluded block type survives anywhere
                // within the column, not only at the bottom.
                if (!world.m_8055_(pos).m_60713_(Blocks.f_50752_))
                    world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            }
        }

        // =====================================================================
        //  NBT serialization
        // =====================================================================

        @Override
        public CompoundTag serializeNBT() {
            if (bandsFuture != null) bandsFuture.join();
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("ready", ready);
            tag.m_128405_(KEY_BAND_IDX, bandWaveIdx);

            long[] qArr = new long[sinkQueue.size()];
            // The queue is saved in poll order, and deserialize adds entries back in the same
            // order.
            int qi = 0; for (BlockPos p : sinkQueue) qArr[qi++] = p.m_121878_();
            tag.m_128388_(KEY_SINK_QUEUE, qArr);

            ListTag bandsTag = new ListTag();
            for (int band : bandOrder) {
                Integer sinks = bandSinks.get(band);
                Set<BlockPos> poses = bandPositions.get(band);
                // Exhausted bands remain in bandOrder but not in the maps, so they are not
                // written.
                if (sinks == null || poses == null) continue;
                CompoundTag bt = new CompoundTag();
                bt.m_128405_("dist", band); bt.m_128405_("sinks", sinks);
                long[] posArr = new long[poses.size()];
                int pi = 0; for (BlockPos p : poses) posArr[pi++] = p.m_121878_();
                bt.m_128388_("positions", posArr);
                bandsTag.add(bt);
            }
            tag.m_128365_(KEY_BAND_MAP, bandsTag);

                tag.m_128359_("stage", stage.name());
                tag.m_128405_("fissureWidth", fissureWidth);
                tag.m_128405_("riftWidth", riftWidth);
                tag.m_128379_("fissureSinkDone", fissureSinkDone);
                tag.m_128405_("lavaFillY", lavaFillY);
                tag.m_128379_("eruptingDone", eruptingDone);

                long[] fisArr = new long[fissureXZPositions.size()];
                int fisi = 0; for (BlockPos p : fissureXZPositions) fisArr[fisi++] = p.m_121878_();
                tag.m_128388_("fissurePositions", fisArr);

                long[] fqArr = new long[fissureSinkQueue.size()];
                int fqi = 0; for (BlockPos p : fissureSinkQueue) fqArr[fqi++] = p.m_121878_();
                tag.m_128388_("fissureSinkQueue", fqArr);

            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            // Collections are cleared first so that loading into a used instance does not
            // duplicate bands or queued columns.
            bandOrder.clear(); bandSinks.clear(); bandPositions.clear(); sinkQueue.clear();
            bandWaveIdx = tag.m_128451_(KEY_BAND_IDX);

            long[] qArr = tag.m_128467_(KEY_SINK_QUEUE);
            for (long l : qArr) sinkQueue.add(BlockPos.m_122022_(l));

            // 9 = list tag, 10 = compound tag
            if (tag.m_128425_(KEY_BAND_MAP, 9)) {
                ListTag bandsTag = tag.m_128437_(KEY_BAND_MAP, 10);
                for (int i = 0; i < bandsTag.size(); i++) {
                    CompoundTag bt = bandsTag.m_128728_(i);
                    int band = bt.m_128451_("dist");
                    int sinks = bt.m_128451_("sinks");
                    long[] posArr = bt.m_128467_("positions");
                    Set<BlockPos> poses = new HashSet<>();
                    for (long l : posArr) poses.add(BlockPos.m_122022_(l));
                    bandOrder.add(band);
                    bandSinks.put(band, sinks);
                    bandPositions.put(band, poses);
                }
                // The saved order is restored to ascending, so the wave resumes from the line
                // outward.
                bandOrder.sort(Integer::compareTo);
            }
            // A loaded occurrence is ready at once because band geometry comes from the save, which
            // waited for the background build.
            ready = true;

            // Saves without a "stage" key: if bands are exhausted, jump straight to ERUPTING.
            if (!tag.m_128441_("stage")) {
                // With no remaining bands the occurrence is also marked finished, so these saves
                // never run the eruption.
                stage = bandSinks.isEmpty() ? Stage.ERUPTING : Stage.DIVERGENCE;
                eruptingDone = bandSinks.isEmpty();
            } else {
                stage = Stage.valueOf(tag.m_128461_("stage"));
                fissureWidth  = tag.m_128451_("fissureWidth");
                // Saves without riftWidth derive a default from the map width.
                riftWidth = tag.m_128441_("riftWidth") ? tag.m_128451_("riftWidth") : Math.max(1, getMapWidth() / 2);
                fissureSinkDone = tag.m_128471_("fissureSinkDone");
                lavaFillY       = tag.m_128451_("lavaFillY");
                eruptingDone    = tag.m_128471_("eruptingDone");

                fissureXZPositions.clear();
                for (long l : tag.m_128467_("fissurePositions"))
                    fissureXZPositions.add(BlockPos.m_122022_(l));

                fissureSinkQueue.clear();
                for (long l : tag.m_128467_("fissureSinkQueue"))
                    fissureSinkQueue.add(BlockPos.m_122022_(l));
            }
        }
    }
}
