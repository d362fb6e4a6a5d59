package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.utils.Random223;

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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * Raises terrain on one side of the nearest tectonic boundary.
 * {@link TectonicManager#nearestBoundary} supplies the boundary waypoints;
 * {@link OccurrenceFaultLine} clips them to the configured maximum length
 * around the origin and uplifts the columns within the scarp width on one
 * side, in bands whose lift count fades with distance from the line.
 */
public class DisasterFaultLine extends Disaster {

    /**
     * Lowest Y from which columns are shifted upward.
     */
    static final int FIXED_Y_LEVEL = -59;

    /**
     * Picks the block inserted at the bottom of a lifted column: mostly one
     * common block, with a few rarer ones.
     */
    static BlockState randomFaultFillBlock() {
        // Thresholds are cumulative, so moving one changes the share of the branch after it.
        double r = Random223.RANDOM.nextDouble();
        if (r < 0.005) return Blocks.f_49994_.m_49966_();  // 0.5%
        if (r < 0.020) return Blocks.f_50652_.m_49966_();  // 1.5%
        if (r < 0.035) return Blocks.f_50334_.m_49966_();  // 1.5%
        return Blocks.f_50069_.m_49966_();                  // 96.5%
    }

    private static final int MAX_BLOCKS_PER_TICK = 300;

    // ── Occurrence ────────────────────────────────────────────────────────────

    public class OccurrenceFaultLine extends Disaster.Occurence {

        // Band data – built asynchronously at creation, or restored from NBT.
        private final ArrayList<Integer>                bandOrder    = new ArrayList<>();
        private final HashMap<Integer, Integer>         bandLifts    = new HashMap<>();
        private final HashMap<Integer, Set<BlockPos>>   bandPositions= new HashMap<>();

        // Cursor into bandOrder for the next wave; liftQueue holds columns awaiting one lift.
        private int bandWaveIdx = 0;
        private final ArrayDeque<BlockPos> liftQueue = new ArrayDeque<>();
        /**
         * Volatile because the async task sets it. That write happens after buildBands, so a tick
         * that sees true also sees the finished band maps.
         */
        private volatile boolean ready = false;
        /** The off-thread band build; a save waits for it, so the bands are saved whole. */
        private CompletableFuture<Void> bandsFuture;

        // ── Fields written to NBT ─────────────────────────────────────────────
        private static final String KEY_LIFT_QUEUE = "liftQueue";
        private static final String KEY_BAND_MAP   = "bandMap";
        private static final String KEY_BAND_IDX   = "bandIdx";
        private static final String KEY_UPLIFT_LEFT= "upliftLeft";

        private boolean upliftLeft;

        OccurrenceFaultLine(Level world, BlockPos originPos) {
            super(world, originPos);
            // Without tectonic data or a boundary there are no bands, and the occurrence counts as
            // finished on its first check.
            if (!TectonicManager.isGenerated()) { ready = true; return; }

            TectonicManager.TectonicBoundary boundary = TectonicManager.nearestBoundary(
                    originPos.m_123341_(), originPos.m_123343_(), Integer.MAX_VALUE);
            if (boundary == null) { ready = true; return; }

            // Clip to ±FAULT_LINE_MAX_LENGTH/2 blocks of arc-length from the
            // nearest waypoint.
            List<int[]> clipped = clipWaypoints(boundary.waypoints, originPos.m_123341_(), originPos.m_123343_(), ConfigManager.FAULT_LINE_MAX_LENGTH);

            // Band computation is pure math (no terrain access) and can run off-thread.
            bandsFuture = CompletableFuture.runAsync(() -> {
                buildBands(clipped);
                ready = true;
            });
        }

        OccurrenceFaultLine(BlockPos originPos) {
            super(originPos);
        }

        /**
         * Clips {@code waypoints} to the sub-sequence that falls within
         * {@code maxLength/2} of arc-length in each direction from the waypoint
         * nearest to ({@code ox}, {@code oz}).
         */
        private static List<int[]> clipWaypoints(List<int[]> waypoints, int ox, int oz, int maxLength) {
            // Fewer than two waypoints, or a non-positive length, returns the input unchanged.
            if (waypoints.size() < 2 || maxLength <= 0) return waypoints;

            // Find the waypoint nearest to the origin.
            int closestIdx = 0;
            double closestDistSq = Double.MAX_VALUE;
            for (int i = 0; i < waypoints.size(); i++) {
                double ddx = waypoints.get(i)[0] - ox;
                double ddz = waypoints.get(i)[1] - oz;
                double dsq = ddx * ddx + ddz * ddz;
                if (dsq < closestDistSq) { closestDistSq = dsq; closestIdx = i; }
            }

            // Integer division, so a maxLength of 101 allows 50 blocks on each side.
            int half = maxLength / 2;

            // Walk forwards (increasing index) accumulating arc-length.
            int startIdx = closestIdx, endIdx = closestIdx;
            double used = 0;
            for (int i = closestIdx; i < waypoints.size() - 1; i++) {
                double ddx = waypoints.get(i + 1)[0] - waypoints.get(i)[0];
                double ddz = waypoints.get(i + 1)[1] - waypoints.get(i)[1];
                double seg = Math.sqrt(ddx * ddx + ddz * ddz);
                // A segment that would overshoot is dropped whole, so each side covers at most
                // half, and possibly much less. If the first segment is already too long, that
                // side keeps only the nearest waypoint.
                if (used + seg > half) break;
                used += seg;
                endIdx = i + 1;
            }

            // Walk backwards (decreasing index) accumulating arc-length.
            used = 0;
            for (int i = closestIdx; i > 0; i--) {
                double ddx = waypoints.get(i)[0] - waypoints.get(i - 1)[0];
                double ddz = waypoints.get(i)[1] - waypoints.get(i - 1)[1];
                double seg = Math.sqrt(ddx * ddx + ddz * ddz);
                if (used + seg > half) break;
                used += seg;
                startIdx = i - 1;
            }

            // subList returns a view of the input, and +1 makes endIdx inclusive.
            return waypoints.subList(startIdx, endIdx + 1);
        }

        private void buildBands(List<int[]> waypoints) {
            // Set only here. Occurrences built without bands keep false until restored.
            upliftLeft = Random223.RANDOM.nextBoolean();
            // Width of the uplifted strip beside the fault line.
            int scarpWidth = Random223.range(ConfigManager.FAULT_LINE_CURVE_WIDTH_MIN,
                    ConfigManager.FAULT_LINE_CURVE_WIDTH_MAX);
            int maxLift = Random223.range(ConfigManager.FAULT_LINE_MIN_LIFT, ConfigManager.FAULT_LINE_MAX_LIFT);

            // Rasterise each segment onto integer columns, keeping the minimum
            // perpendicular distance as each column's band.
            HashMap<Long, Integer> xzToBand = new HashMap<>();

            for (int i = 0; i < waypoints.size() - 1; i++) {
                int ax = waypoints.get(i)[0], az = waypoints.get(i)[1];
                int bx = waypoints.get(i + 1)[0], bz = waypoints.get(i + 1)[1];

                double dx = bx - ax, dz = bz - az;
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len < 0.5) continue;

                // Unit vectors along fault and toward the uplift side.
                double ux = dx / len, uz = dz / len;
                // The segment direction turned 90°, with the sign choosing the side. A segment
                // along +x gives (0, 1) when upliftLeft and (0, -1) otherwise.
                double nlx = upliftLeft ? -dz / len : dz / len;
                double nlz = upliftLeft ? dx / len : -dx / len;

                // Bounding box extended by the scarp padding.
                int pad = 1;
                // The box grows by scarpWidth only toward the uplift side, plus a 1-block margin
                // on every side.
                int minX = (int) Math.floor(Math.min(ax, bx) + Math.min(0, nlx * scarpWidth)) - pad;
                int maxX = (int) Math.ceil(Math.max(ax, bx) + Math.max(0, nlx * scarpWidth)) + pad;
                int minZ = (int) Math.floor(Math.min(az, bz) + Math.min(0, nlz * scarpWidth)) - pad;
                int maxZ = (int) Math.ceil(Math.max(az, bz) + Math.max(0, nlz * scarpWidth)) + pad;

                for (int px = minX; px <= maxX; px++) {
                    for (int pz = minZ; pz <= maxZ; pz++) {
                        double apx = px - ax, apz = pz - az;
                        double along = apx * ux + apz * uz;
                        double perp = apx * nlx + apz * nlz;

                        // perp is kept in [0, scarpWidth] and floored into a band. With width 8,
                        // perp 3.7 lands in band 3, and band scarpWidth itself is possible.
                        if (perp < 0 || perp > scarpWidth) continue;
                        // The ±pad tolerance along the segment lets neighbouring segments overlap
                        // at their shared ends.
                        if (along < -pad || along > len + pad) continue;

                        int band = (int) perp;
                        // z is masked to 32 bits so a negative z cannot sign-extend over the x
                        // half. Unpacked the same way below.
                        long key = ((long) px << 32) | (pz & 0xFFFFFFFFL);
                        // A column reached by several segments or joints keeps its smallest band,
                        // meaning the distance to the nearest part of the line.
                        xzToBand.merge(key, band, Math::min);
                    }
                }
            }

            // Fill the corners at interior waypoints so bends leave no gaps.
            fillWaypointJoints(waypoints, scarpWidth, xzToBand);

            // Group columns by band: distance → positions.
            HashMap<Integer, Set<BlockPos>> positionsByBand = new HashMap<>();
            for (Map.Entry<Long, Integer> e : xzToBand.entrySet()) {
                long packed = e.getKey();
                int px = (int) (packed >> 32);
                int pz = (int) (packed & 0xFFFFFFFFL);
                positionsByBand.computeIfAbsent(e.getValue(), k -> new HashSet<>())
                        .add(new BlockPos(px, 0, pz));
            }

            // Pre-compute per-band lift using cos²(t·π/2) so the fade is gentle
            // near the fault line and tight to zero at the scarp edge.
            for (Map.Entry<Integer, Set<BlockPos>> e : positionsByBand.entrySet()) {
                int d = e.getKey();
                // t=0 at fault line (d=0), t=1 at scarp edge (d=scarpWidth).
                double t = (double) d / Math.max(1, scarpWidth);
                double curve = Math.cos(t * Math.PI / 2);
                curve *= curve;
                int lifts = (int) Math.round(maxLift * curve);
                // Bands that round to zero lifts are dropped entirely, and their columns never
                // move.
                if (lifts > 0) {
                    bandLifts.put(d, lifts);
                    bandPositions.put(d, e.getValue());
                    bandOrder.add(d);
                }
            }

            // Ascending order makes the first wave start at the fault line. getMapWidth relies on
            // the last entry being the farthest band.
            bandOrder.sort(Integer::compareTo);
        }

        private void fillWaypointJoints(List<int[]> points, int width, HashMap<Long, Integer> dest) {
            // Covers a disc of radius width around each interior waypoint, where segment strips
            // leave a wedge on the outside of a bend.
            int radiusSq = width * width;
            double side = upliftLeft ? 1.0 : -1.0;
            for (int i = 1; i + 1 < points.size(); i++) {
                int[] prev = points.get(i - 1), cur = points.get(i), next = points.get(i + 1);
                double pvx = cur[0] - prev[0], pvz = cur[1] - prev[1], plen = Math.hypot(pvx, pvz);
                double nvx = next[0] - cur[0], nvz = next[1] - cur[1], nlen = Math.hypot(nvx, nvz);
                if (plen < 0.5 || nlen < 0.5) continue;
                for (int dx = -width; dx <= width; dx++) {
                    for (int dz = -width; dz <= width; dz++) {
                        int distanceSq = dx * dx + dz * dz;
                        if (distanceSq > radiusSq) continue;
                        // Keep columns on the uplift side of either adjacent segment.
                        double prevSide = (dx * -pvz + dz * pvx) / plen * side;
                        double nextSide = (dx * -nvz + dz * nvx) / nlen * side;
                        if (prevSide < 0 && nextSide < 0) continue;
                        int band = (int) Math.sqrt(distanceSq);
                        long key = (((long) (cur[0] + dx)) << 32)
                                | ((cur[1] + dz) & 0xFFFFFFFFL);
                        dest.merge(key, band, Math::min);
                    }
                }
            }
        }

        @Override public String getDisasterName() { return DisasterFaultLine.this.toString(); }

        @Override
        public String getStatusInfo() {
            if (!ready) return "computing geometry…";
            // Sums queued columns and the waves left per band, so the two units are mixed in one
            // count.
            int rem = liftQueue.size() + bandLifts.values().stream().mapToInt(Integer::intValue).sum();
            return "lifts remaining: " + rem;
        }

        @Override public int getMapRadius()    { return 0; }
        @Override public int getMapWidth()     {
            // Show just enough bands to cover the active uplift zone (all lifted bands).
            // bandOrder is sorted ascending; the last element is the farthest occupied band. Until
            // the bands are built, the configured maximum width is used.
            return !ready || bandOrder.isEmpty() ? ConfigManager.FAULT_LINE_CURVE_WIDTH_MAX
                                       : bandOrder.get(bandOrder.size() - 1) + 1;
        }
        @Override public int getMapFaultSide() { return upliftLeft ? 1 : -1; }

        @Override
        protected boolean isFinished() {
            return ready && liftQueue.isEmpty() && bandLifts.isEmpty();
        }

        @Override
        protected void tick() {
            if (!ready) return;

            // Drain the queue first, within the shared column budget.
            if (!liftQueue.isEmpty()) {
                // No new wave is queued until the queue is empty, so every column is lifted at
                // most once per wave, even across several ticks.
                int limit = Disaster.claimColumnBudget(ConfigManager.getEffectiveColumnsPerTick());
                for (int processed = 0; !liftQueue.isEmpty() && processed < limit; processed++) {
                    liftColumn(liftQueue.poll());
                }
                return;
            }

            // Queue empty: advance one wave per tick, wrapping around the band order.
            if (bandOrder.isEmpty()) return;
            int searched = 0;
            // Round-robin over bands: each tick queues one wave from the next band that still has
            // lifts. Example: band 0 with 3 lifts and band 2 with 1 lift queue waves 0, 2, 0, 0.
            while (searched < bandOrder.size()) {
                if (bandWaveIdx >= bandOrder.size()) bandWaveIdx = 0;
                int band = bandOrder.get(bandWaveIdx++);
                Integer remaining = bandLifts.get(band);
                // bandOrder entries are never removed, so finished bands are skipped here, and the
                // loop stops after one full pass.
                if (remaining == null) { searched++; continue; }

                // The band's whole column set is queued again for every one of its waves.
                liftQueue.addAll(bandPositions.getOrDefault(band, Collections.emptySet()));

                if (--remaining <= 0) {
                    bandLifts.remove(band);
                    bandPositions.remove(band);
                } else {
                    bandLifts.put(band, remaining);
                }
                break; // processed one wave; next lift happens next tick via queue drain
            }
        }

        /**
         * Shifts every block of the column from {@link #FIXED_Y_LEVEL} up to
         * just above the surface one step upward, inserting a random fill block
         * at the bottom and skipping bedrock. Entities in the column are raised
         * by one block.
         */
        private void liftColumn(BlockPos pos) {
            if (world == null) return;

            int rawTopY = world.m_5452_(Heightmap.Types.MOTION_BLOCKING, pos).m_123342_();
            // Ensure the fill goes at least one block above the current surface.
            int targetY = Math.min(rawTopY + 1, world.m_151558_() - 1);
            int startY  = FIXED_Y_LEVEL;

            // Each block is carried one step upward. The bottommost starts as a
            // random fill block.
            BlockState displaced = randomFaultFillBlock();

            for (int y = startY; y < targetY; y++) {
                BlockPos cur = pos.m_175288_(y);
                BlockState current = world.m_8055_(cur);
                // Bedrock stays in place. The carried block passes over it and lands in the next
                // position above.
                if (current.m_60713_(Blocks.f_50752_)) continue;

                boolean isLiq = !current.m_60819_().m_76178_()
                        || current.m_60734_() instanceof LiquidBlock;

                // Don't replace liquid with air.
                if (!isLiq || !displaced.m_60795_()) {
                    world.m_7731_(cur, displaced, 2);
                }
                // Air, not the fluid, is carried upward, so liquid is not moved up the column.
                displaced = isLiq ? Blocks.f_50016_.m_49966_() : current;
            }

            // Entities are raised only on a ServerLevel. Falling block entities are excluded, and
            // the box spans startY up to targetY.
            if (world instanceof ServerLevel) {
                AABB column = new AABB(pos.m_123341_(), startY, pos.m_123343_(),
                        pos.m_123341_() + 1, targetY, pos.m_123343_() + 1);
                world.m_6443_(Entity.class, column, e -> !(e instanceof FallingBlockEntity))
                        .forEach(e -> e.m_6021_(e.m_20185_(), e.m_20186_() + 1, e.m_20189_()));
            }
        }

        @Override
        public CompoundTag serializeNBT() {
            if (bandsFuture != null) bandsFuture.join();
            CompoundTag tag = new CompoundTag();
            // Written but not read back: the save above waited for the bands, so a load is ready.
            tag.m_128379_("ready",    ready);
            tag.m_128405_(KEY_BAND_IDX,    bandWaveIdx);
            tag.m_128379_(KEY_UPLIFT_LEFT, upliftLeft);

            // Uplift queue (flat long array of packed BlockPos).
            long[] qArr = new long[liftQueue.size()];
            int qi = 0;
            for (BlockPos p : liftQueue) qArr[qi++] = p.m_121878_();
            tag.m_128388_(KEY_LIFT_QUEUE, qArr);

            // Band map: list of {dist, lifts, positions[]}.
            ListTag bandsTag = new ListTag();
            // Only bands with lifts remaining are saved, in ascending band order.
            for (int band : bandOrder) {
                Integer lifts = bandLifts.get(band);
                Set<BlockPos> poses = bandPositions.get(band);
                if (lifts == null || poses == null) continue;
                CompoundTag bt = new CompoundTag();
                bt.m_128405_("dist",   band);
                bt.m_128405_("lifts",  lifts);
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
            // Reset all collections before restoring.
            bandOrder.clear();
            bandLifts.clear();
            bandPositions.clear();
            liftQueue.clear();

            // tick wraps the cursor when it reaches the band count, so an index beyond the
            // restored bands is tolerated.
            bandWaveIdx  = tag.m_128451_(KEY_BAND_IDX);
            upliftLeft   = tag.m_128471_(KEY_UPLIFT_LEFT);

            long[] qArr = tag.m_128467_(KEY_LIFT_QUEUE);
            for (long l : qArr) liftQueue.add(BlockPos.m_122022_(l));

            // 9 = list tag, 10 = compound tag
            if (tag.m_128425_(KEY_BAND_MAP, 9)) {
                ListTag bandsTag = tag.m_128437_(KEY_BAND_MAP, 10);
                for (int i = 0; i < bandsTag.size(); i++) {
                    CompoundTag bt = bandsTag.m_128728_(i);
                    int band   = bt.m_128451_("dist");
                    int lifts  = bt.m_128451_("lifts");
                    long[] posArr = bt.m_128467_("positions");
                    Set<BlockPos> poses = new HashSet<>();
                    for (long l : posArr) poses.add(BlockPos.m_122022_(l));
                    bandOrder.add(band);
                    bandLifts.put(band, lifts);
                    bandPositions.put(band, poses);
                }
                bandOrder.sort(Integer::compareTo);
            }

            ready = true; // no recompute needed – restored directly from NBT
        }
    }

    // ── Disaster factory ──────────────────────────────────────────────────────

    @Override
    public Disaster.Occurence getNewOccurenceInstance(Level level, BlockPos pos) {
        return new OccurrenceFaultLine(level, pos);
    }

    @Override
    public Disaster.Occurence getNewOccurenceInstance(BlockPos pos) {
        return new OccurrenceFaultLine(pos);
    }

    @Override public ResourceKey<Level> getDimensionKey()          { return Level.f_46428_; }
    @Override public Integer getDefaultTicksBetweenSpawns()        { return null; }
    @Override public String toString()                             { return "FaultLine"; }

    @Override
    public String getCommandErrorReason() {
        return "Tectonic data must be generated (the Overworld must have loaded at least once).";
    }

    @Override
    public boolean canSpawnHere(Level level, BlockPos pos) {
        // Tectonic data is required before any base placement check runs.
        if (!TectonicManager.isGenerated()) return false;
        return super.canSpawnHere(level, pos);
    }
}
