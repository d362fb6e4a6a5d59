/*
 * Runs a fault disaster in stages. The constructor takes the nearest tectonic boundary's
 * waypoints, clips them to a length around the origin, and builds bands off-thread. Each band
 * groups columns by their integer distance from the trace and gets a lift count that falls off as
 * cos² of that distance. tick waits for the ready flag, then alternates between queueing one
 * band's columns and draining the queue through World223.liftColumn under a per-tick budget,
 * cycling through the bands in ascending distance. serializeNBT waits for the build before writing
 * the queue, cursor and bands, and deserializeNBT rebuilds them and marks the occurrence ready.
 */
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Simulates a tectonic convergent boundary by repeatedly lifting bands of terrain
 * on both sides of a fault trace, highest near the trace.
 */
public class DisasterConvergentFault extends Disaster {

    /**
     * Passed as the fixed y argument to World223.liftColumn for every column lift.
     */
    static final int FIXED_Y_LEVEL = -59;

    /**
     * One uniform draw picks the block by cumulative thresholds: 0.5% the first, 1.5% the second,
     * 2% each for the next two, and the remaining 94% the last.
     */
    static BlockState randomFillBlock() {
        double r = Random223.RANDOM.nextDouble();
        if (r < 0.005) return Blocks.f_49994_.m_49966_();
        if (r < 0.02) return Blocks.f_50652_.m_49966_();
        if (r < 0.04) return Blocks.f_50334_.m_49966_();
        if (r < 0.06) return Blocks.f_50228_.m_49966_();
        return Blocks.f_50069_.m_49966_();
    }

    @Override
    public Occurence getNewOccurenceInstance(Level world, BlockPos pos) {
        return new OccurrenceConvergentFault(world, pos);
    }

    @Override
    public Occurence getNewOccurenceInstance(BlockPos pos) {
        return new OccurrenceConvergentFault(pos);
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
        return "ConvergentFault";
    }

    @Override
    public String getCommandErrorReason() {
        return "Tectonic data must be generated (the Overworld must have loaded at least once).";
    }

    @Override
    public boolean canSpawnHere(Level world, BlockPos pos) {
        // Refuses to spawn until tectonic data exists, the same condition getCommandErrorReason
        // reports; after that the base class decides.
        if (!TectonicManager.isGenerated()) return false;
        return super.canSpawnHere(world, pos);
    }

    public class OccurrenceConvergentFault extends Occurence {

        private static final String KEY_LIFT_QUEUE = "liftQueue";
        private static final String KEY_BAND_MAP = "bandMap";
        private static final String KEY_BAND_IDX = "bandIdx";

        /**
         * Band distances in ascending order; spent bands stay listed here after their entries
         * leave bandLifts and bandPositions.
         */
        private final ArrayList<Integer> bandOrder = new ArrayList<>();
        /**
         * Passes still to run per band distance; a band is removed when its count reaches zero.
         */
        private final HashMap<Integer, Integer> bandLifts = new HashMap<>();
        /**
         * Columns of each band, stored with y 0; the lift uses FIXED_Y_LEVEL, not this y.
         */
        private final HashMap<Integer, Set<BlockPos>> bandPositions = new HashMap<>();
        /**
         * Columns waiting to be lifted, filled one whole band at a time by tick.
         */
        private final ArrayDeque<BlockPos> liftQueue = new ArrayDeque<>();

        /**
         * Round-robin cursor into bandOrder, saved so a reload resumes at the same band.
         */
        private int bandWaveIdx = 0;
        /**
         * Volatile because the async build sets it while tick reads it on another thread; the
         * write after buildBands makes the finished maps visible to tick.
         */
        private volatile boolean ready = false;
        /** The off-thread band build; a save waits for it, so the bands are saved whole. */
        private CompletableFuture<Void> bandsFuture;

        OccurrenceConvergentFault(Level world, BlockPos originPos) {
            super(world, originPos);
            // With no tectonic data or no boundary, the occurrence is ready with no bands and no
            // future, so isFinished is true at the first check.
            if (!TectonicManager.isGenerated()) {
                ready = true;
                return;
            }
            TectonicManager.TectonicBoundary boundary = TectonicManager.nearestBoundary(
                originPos.m_123341_(),
                originPos.m_123343_(),
                Integer.MAX_VALUE
            );
            if (boundary == null) {
                ready = true;
                return;
            }
            List<int[]> clipped = clipWaypoints(
                boundary.waypoints,
                originPos.m_123341_(),
                originPos.m_123343_(),
                ConfigManager.CONVERGENT_FAULT_MAX_LENGTH
            );
            // Sets ready only after buildBands returns, so tick never sees half-built maps.
            bandsFuture = CompletableFuture.runAsync(() -> {
                buildBands(clipped);
                ready = true;
            });
        }

        /**
         * Leaves every map empty and ready false until deserializeNBT fills them and sets ready.
         */
        OccurrenceConvergentFault(BlockPos originPos) {
            super(originPos);
        }

        /**
         * Finds the waypoint nearest (ox, oz), then adds whole segments forward and backward while
         * each side's running length stays within half of maxLength; the result is a subList view
         * of wps. Example: waypoints at x 0, 10, 20, 30, 40 and origin 21 with maxLength 25 give
         * closest index 2 and half 12, so one segment fits on each side and points 1 to 3 are
         * returned.
         */
        private static List<int[]> clipWaypoints(List<int[]> wps, int ox, int oz, int maxLength) {
            // Fewer than two points or a non-positive length returns the list unchanged.
            if (wps.size() < 2 || maxLength <= 0) return wps;
            int closestIdx = 0;
            double closestDsq = Double.MAX_VALUE;
            for (int i = 0; i < wps.size(); i++) {
                double ddx = wps.get(i)[0] - ox;
                double ddz = wps.get(i)[1] - oz;
                double dsq = ddx * ddx + ddz * ddz;
                if (dsq < closestDsq) {
                    closestDsq = dsq;
                    closestIdx = i;
                }
            }

            int half = maxLength / 2;
            int startIdx = closestIdx;
            int endIdx = closestIdx;

            double used = 0;
            for (int i = closestIdx; i < wps.size() - 1; i++) {
                double ddx = wps.get(i + 1)[0] - wps.get(i)[0];
                double ddz = wps.get(i + 1)[1] - wps.get(i)[1];
                double seg = Math.sqrt(ddx * ddx + ddz * ddz);
                // A segment that would pass half is dropped, not cut, so a side can be shorter
                // than half, or keep only the closest point if its first segment is already too
                // long.
                if (used + seg > half) break;
                used += seg;
                endIdx = i + 1;
            }

            used = 0;
            for (int i = closestIdx; i > 0; i--) {
                double ddx = wps.get(i)[0] - wps.get(i - 1)[0];
                double ddz = wps.get(i)[1] - wps.get(i - 1)[1];
                double seg = Math.sqrt(ddx * ddx + ddz * ddz);
                if (used + seg > half) break;
                used += seg;
                startIdx = i - 1;
            }
            return wps.subList(startIdx, endIdx + 1);
        }

        /**
         * Draws the scarp width and peak lift once per occurrence, marks every column near the
         * trace with its smallest band distance, groups the columns by distance, and keeps only
         * bands whose lift rounds above zero.
         */
        private void buildBands(List<int[]> waypoints) {
            int scarpWidth = Random223.range(
                ConfigManager.CONVERGENT_FAULT_CURVE_WIDTH_MIN,
                ConfigManager.CONVERGENT_FAULT_CURVE_WIDTH_MAX
            );
            int maxLift = Random223.range(
                ConfigManager.CONVERGENT_FAULT_MIN_LIFT,
                ConfigManager.CONVERGENT_FAULT_MAX_LIFT
            );

            // packed (x,z) -> min band distance from fault trace (0 = on the line)
            HashMap<Long, Integer> xzToBand = new HashMap<>();

            for (int i = 0; i < waypoints.size() - 1; i++) {
                int ax = waypoints.get(i)[0], az = waypoints.get(i)[1];
                int bx = waypoints.get(i + 1)[0], bz = waypoints.get(i + 1)[1];
                double dx = bx - ax, dz = bz - az;
                double len = Math.sqrt(dx * dx + dz * dz);
                // Skipping near-zero segments avoids dividing by a tiny length for the unit
                // vectors.
                if (len < 0.5) continue;
                double ux = dx / len, uz = dz / len;

                // The two calls pass opposite unit normals, (-dz, dx) and (dz, -dx) over len;
                // classifySide keeps only non-negative perpendicular offsets, so each call covers
                // one side.
                classifySide(ax, az, bx, bz, len, ux, uz, -dz / len, dx / len, scarpWidth, xzToBand);
                classifySide(ax, az, bx, bz, len, ux, uz,  dz / len, -dx / len, scarpWidth, xzToBand);
            }

            // At bends the side strips can leave wedge gaps on the outer side; disks around
            // interior waypoints cover them.
            fillWaypointJoints(waypoints, scarpWidth, xzToBand);

            HashMap<Integer, Set<BlockPos>> positionsByBand = new HashMap<>();
            for (Map.Entry<Long, Integer> e : xzToBand.entrySet()) {
                long packed = e.getKey();
                int px = (int) (packed >> 32);
                // Casting the low 32 bits back to int restores negative z, since the key masked z
                // to 32 bits.
                int pz = (int) (packed & 0xFFFF_FFFFL);
                positionsByBand.computeIfAbsent(e.getValue(), k -> new HashSet<>()).add(new BlockPos(px, 0, pz));
            }

            for (Map.Entry<Integer, Set<BlockPos>> e : positionsByBand.entrySet()) {
                int d = e.getKey();
                // Example with width 8 and maxLift 10: d 0 gives 10 lifts, d 4 gives cos² of π/4 =
                // 0.5, so 5, and d 8 gives 0, so that band is dropped; max(1, ...) keeps a zero
                // width from dividing by zero.
                double t = (double) d / Math.max(1, scarpWidth);
                double cos = Math.cos(t * Math.PI / 2.0);
                int lifts = (int) Math.round(maxLift * cos * cos);
                if (lifts <= 0) continue;
                bandLifts.put(d, lifts);
                bandPositions.put(d, e.getValue());
                bandOrder.add(d);
            }
            // Ascending order puts the nearest band first in the rotation and lets getMapWidth
            // read the widest band from the end.
            bandOrder.sort(Integer::compareTo);
        }

        /**
         * Scans the segment's bounding box widened by width along the normal and padded by 1,
         * keeping points whose perpendicular offset lies in [0, width] and whose along-offset lies
         * within the padded segment. The band is the floor of that non-negative offset, and merge
         * with min keeps the closest distance across segments, sides and joints; points on the
         * trace get band 0 from both sides.
         */
        private static void classifySide(
            int ax, int az, int bx, int bz,
            double segLen, double ux, double uz,
            double nlx, double nlz, int width,
            HashMap<Long, Integer> dest
        ) {
            int pad = 1;
            int minX = (int) Math.floor(Math.min(ax, bx) + Math.min(0, nlx * width)) - pad;
            int maxX = (int) Math.ceil (Math.max(ax, bx) + Math.max(0, nlx * width)) + pad;
            int minZ = (int) Math.floor(Math.min(az, bz) + Math.min(0, nlz * width)) - pad;
            int maxZ = (int) Math.ceil (Math.max(az, bz) + Math.max(0, nlz * width)) + pad;

            for (int px = minX; px <= maxX; px++) {
                for (int pz = minZ; pz <= maxZ; pz++) {
                    double apx = px - ax, apz = pz - az;
                    double along = apx * ux + apz * uz;
                    double perp  = apx * nlx + apz * nlz;
                    if (perp < 0 || perp > width) continue;
                    if (along < -pad || along > segLen + pad) continue;

                    int band = (int) perp;
                    // High 32 bits hold x and low 32 bits hold z, masked so a negative z doesn't
                    // overwrite x.
                    long key = ((long) px << 32) | (pz & 0xFFFF_FFFFL);
                    dest.merge(key, band, Math::min);
                }
            }
        }

        @Override
        public String getDisasterName() { return DisasterConvergentFault.this.toString(); }

        @Override
        public String getStatusInfo() {
            if (!ready) return "computing geometry…";
            // Adds queued column lifts to the passes left per band, so one pending pass counts
            // once however many columns it will queue.
            int rem = liftQueue.size() + bandLifts.values().stream().mapToInt(i -> i).sum();
            return "lifts remaining: " + rem;
        }

        @Override
        public int getMapRadius() { return 0; }

        @Override
        public int getMapWidth() {
            // Widest band plus one, doubled to cover both sides. Until the bands are built, the
            // configured maximum width is used.
            int half = !ready || bandOrder.isEmpty()
                ? ConfigManager.CONVERGENT_FAULT_CURVE_WIDTH_MAX
                : bandOrder.get(bandOrder.size() - 1) + 1;
            // Example: a widest band of 7 gives (7 + 1) * 2 = 16.
            return half * 2;
        }

        /**
         * Stamps a disk of radius width around each interior waypoint, skipping the first and
         * last; band is the floored Euclidean offset. Example with width 3: offset (2, 2) has
         * squared distance 8 ≤ 9, so band 2, while (3, 1) gives 10 and is skipped.
         */
        private static void fillWaypointJoints(List<int[]> points, int width, HashMap<Long, Integer> dest) {
            int radiusSq = width * width;
            for (int i = 1; i + 1 < points.size(); i++) {
                int cx = points.get(i)[0];
                int cz = points.get(i)[1];
                for (int dx = -width; dx <= width; dx++) {
                    for (int dz = -width; dz <= width; dz++) {
                        int distanceSq = dx * dx + dz * dz;
                        if (distanceSq > radiusSq) continue;
                        int band = (int) Math.sqrt(distanceSq);
                        long key = ((long) (cx + dx) << 32) | ((cz + dz) & 0xFFFF_FFFFL);
                        dest.merge(key, band, Math::min);
                    }
                }
            }
        }

        @Override
        protected boolean isFinished() {
            // Requiring ready keeps an occurrence that is still building from counting as
            // finished.
            return ready && liftQueue.isEmpty() && bandLifts.isEmpty();
        }

        @Override
        protected void tick() {
            if (!ready) return;

            // Drain queued column lifts within the per-tick column budget
            if (!liftQueue.isEmpty()) {
                int limit = claimColumnBudget(ConfigManager.getEffectiveColumnsPerTick());
                for (int n = 0; !liftQueue.isEmpty() && n < limit; n++) {
                    World223.liftColumn(world, liftQueue.poll(), FIXED_Y_LEVEL, DisasterConvergentFault::randomFillBlock);
                }
                // Returning here means the next band is queued one tick after the queue empties,
                // never in the same tick.
                return;
            }

            // Queue next pending band
            if (bandOrder.isEmpty()) return;

            // Steps from the cursor and wraps, skipping spent bands that bandOrder still lists, up
            // to bandOrder.size() skips. Each call queues every column of one band once and takes
            // one pass off its count. Example: bands 0 with 2 lifts and 1 with 1 lift are queued
            // as 0, 1, 0.
            int searched = 0;
            while (searched < bandOrder.size()) {
                if (bandWaveIdx >= bandOrder.size()) bandWaveIdx = 0;
                int band = bandOrder.get(bandWaveIdx++);
                Integer remaining = bandLifts.get(band);
                if (remaining == null) {
                    searched++;
                    continue;
                }

                liftQueue.addAll(bandPositions.getOrDefault(band, Collections.emptySet()));

                remaining--;
                if (remaining <= 0) {
                    bandLifts.remove(band);
                    bandPositions.remove(band);
                } else {
                    bandLifts.put(band, remaining);
                }
                break;
            }
        }

        @Override
        public CompoundTag serializeNBT() {
            // Blocks the saving thread until an unfinished build completes.
            if (bandsFuture != null) bandsFuture.join();
            CompoundTag tag = new CompoundTag();
            // deserializeNBT doesn't read this flag back; it always sets ready.
            tag.m_128379_("ready", ready);
            tag.m_128405_(KEY_BAND_IDX, bandWaveIdx);

            long[] qArr = new long[liftQueue.size()];
            int qi = 0;
            // Positions are stored as long arrays and read back through BlockPos.m_122022_ in
            // deserializeNBT.
            for (BlockPos p : liftQueue) qArr[qi++] = p.m_121878_();
            tag.m_128388_(KEY_LIFT_QUEUE, qArr);

            ListTag bandsTag = new ListTag();
            for (int band : bandOrder) {
                Integer lifts = bandLifts.get(band);
                Set<BlockPos> poses = bandPositions.get(band);
                // Spent bands still listed in bandOrder have no entries and are left out of the
                // save.
                if (lifts == null || poses == null) continue;
                CompoundTag bt = new CompoundTag();
                bt.m_128405_("dist", band);
                bt.m_128405_("lifts", lifts);
                long[] posArr = new long[poses.size()];
                int pi = 0;
                for (BlockPos p : poses) posArr[pi++] = p.m_121878_();
                bt.m_128388_("positions", posArr);
                bandsTag.add(bt);
            }
            tag.m_128365_(KEY_BAND_MAP, bandsTag);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            bandOrder.clear();
            bandLifts.clear();
            bandPositions.clear();
            liftQueue.clear();

            // bandWaveIdx can exceed the rebuilt bandOrder, which holds no spent bands; tick wraps
            // it to 0.
            bandWaveIdx = tag.m_128451_(KEY_BAND_IDX);

            for (long l : tag.m_128467_(KEY_LIFT_QUEUE)) {
                liftQueue.add(BlockPos.m_122022_(l));
            }

            // When this check fails no bands load, leaving only the saved queue to drain.
            if (tag.m_128425_(KEY_BAND_MAP, 9)) {
                ListTag bandsTag = tag.m_128437_(KEY_BAND_MAP, 10);
                for (int i = 0; i < bandsTag.size(); i++) {
                    CompoundTag bt = bandsTag.m_128728_(i);
                    int band = bt.m_128451_("dist");
                    int lifts = bt.m_128451_("lifts");
                    long[] posArr = bt.m_128467_("positions");
                    Set<BlockPos> poses = new HashSet<>();
                    for (long l : posArr) poses.add(BlockPos.m_122022_(l));
                    bandOrder.add(band);
                    bandLifts.put(band, lifts);
                    bandPositions.put(band, poses);
                }
                bandOrder.sort(Integer::compareTo);
            }

            ready = true;
        }
    }
}
