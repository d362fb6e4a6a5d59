/*
 * Launches a burst of falling-block bombs from a surface point and follows each one until it is
 * gone or outlives a configured lifetime; a bomb that is gone runs an impact that explodes at
 * ground level and scatters debris blocks. Each tracked bomb keeps the 3x3 chunk square around its
 * current chunk held through m_8602_, with a per-level count shared by all trackers so overlapping
 * squares stay held until the last tracker leaves. An occurrence ticks its trackers, launches on
 * its first tick and counts ticks. It saves only launch state, tick and held chunk keys, and the
 * first tick after a load releases saved keys that no live tracker holds.
 */
package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.network.VisualEffectsBridge;
import com.ixtaren.extremedisasters.utils.Random223;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class DisasterVolcanicBomb extends Disaster {

    // Minimum ticks after bomb launch before impact triggers.
    private static final int MIN_LAND_DELAY_TICKS = 20;

    /**
     * Holds one bomb in flight. forcedChunks lists the chunk keys this tracker holds, so each one
     * is let go exactly once.
     */
    public static class BombTracker {
        /**
         * The bomb entity; tickBombTrackers reads its position every tick and treats m_213877_
         * returning true as the bomb being gone.
         */
        public final FallingBlockEntity entity;
        /**
         * Keys in chunkKey form, each of which has added exactly one count to CHUNK_HOLDS for this
         * tracker.
         */
        public final Set<Long> forcedChunks;
        /**
         * Occurrence tick at launch; both the lifetime limit and MIN_LAND_DELAY_TICKS are measured
         * from it.
         */
        public final int spawnTick;
        /** Particle type used for the trail. Null falls back to volcanic smoke. */
        public final SimpleParticleType trailParticle;
        /** Particles emitted along the trail per tick; 0 = no trail. */
        public final int trailCount;
        /**
         * Called by tickBombTrackers() when the bomb has been removed after at least
         * MIN_LAND_DELAY_TICKS ticks. May be null.
         */
        public final Runnable onLand;

        public BombTracker(FallingBlockEntity entity, Set<Long> forcedChunks, int spawnTick,
                           SimpleParticleType trailParticle, int trailCount, Runnable onLand) {
            this.entity        = entity;
            this.forcedChunks  = forcedChunks;
            this.spawnTick     = spawnTick;
            this.trailParticle = trailParticle;
            this.trailCount    = trailCount;
            this.onLand        = onLand;
        }
    }

    /**
     * Puts chunk X in the high 32 bits and chunk Z in the low 32; the mask stops a negative Z from
     * filling the high bits with ones. Example: cx = -1, cz = 2 gives 0xFFFFFFFF00000002, and key
     * >> 32 and (int) key decode it back to -1 and 2.
     */
    private static long chunkKey(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    /**
     * How many trackers of each level hold each chunk. A chunk is passed to m_8602_ with true when
     * the first tracker takes it, and with false only when the last one lets go, so bombs sharing
     * chunks keep them loaded for each other.
     */
    private static final Map<ServerLevel, Map<Long, Integer>> CHUNK_HOLDS = new WeakHashMap<>();

    /**
     * Creates a level's count map on first use; the outer map is weak on the level, so the entry
     * can be dropped once the level object is no longer referenced elsewhere.
     */
    private static Map<Long, Integer> holds(ServerLevel sl) {
        return CHUNK_HOLDS.computeIfAbsent(sl, l -> new HashMap<>());
    }

    private static void holdChunk(ServerLevel sl, long key) {
        // merge returns the new count, so only the step from 0 to 1 calls m_8602_ with true; later
        // holders just raise the count.
        if (holds(sl).merge(key, 1, Integer::sum) == 1)
            sl.m_8602_((int) (key >> 32), (int) key, true);
    }

    private static void releaseChunk(ServerLevel sl, long key) {
        Map<Long, Integer> holds = holds(sl);
        // A key with no entry becomes -1 here and is handled like a count reaching 0: the entry is
        // removed and m_8602_ gets false. Example: two trackers hold a key (count 2); the first
        // release leaves 1, the second reaches 0 and lets the chunk go.
        if (holds.merge(key, -1, Integer::sum) <= 0) {
            holds.remove(key);
            sl.m_8602_((int) (key >> 32), (int) key, false);
        }
    }

    /** The chunks the trackers hold, for a save: forced chunks outlast a restart, trackers do not. */
    static long[] heldChunks(List<BombTracker> trackers) {
        // distinct collapses keys held by several trackers, so each chunk is written once.
        return trackers.stream().flatMap(t -> t.forcedChunks.stream()).mapToLong(Long::longValue).distinct().toArray();
    }

    /** Run once after a load: unforces the saved chunks that no tracker of this start holds. */
    static void releaseSavedChunks(ServerLevel sl, long[] keys) {
        // Checked against the live counts, so a key held by a tracker running now stays forced;
        // every other saved key goes to m_8602_ with false without touching CHUNK_HOLDS.
        for (long key : keys) if (!holds(sl).containsKey(key)) sl.m_8602_((int) (key >> 32), (int) key, false);
    }

    /**
     * Adds the 3x3 chunk square centred on (cx, cz) to the tracker's set, at most nine keys.
     */
    private static void forceNeighbourhood(ServerLevel sl, int cx, int cz, Set<Long> set) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++) {
                long key = chunkKey(cx + dx, cz + dz);
                // Only keys new to the set are held, so this tracker holds each chunk once.
                if (set.add(key))
                    holdChunk(sl, key);
            }
    }

    /**
     * Drops each key whose chunk is more than one chunk from (cx, cz) on either axis and releases
     * its hold; removing through the iterator keeps the loop valid while the set shrinks.
     */
    private static void releaseOutsideNeighbourhood(ServerLevel sl, int cx, int cz, Set<Long> set) {
        var iter = set.iterator();
        while (iter.hasNext()) {
            long key = iter.next();
            int loadedX = (int) (key >> 32);
            int loadedZ = (int) key;
            if (Math.abs(loadedX - cx) > 1 || Math.abs(loadedZ - cz) > 1) {
                releaseChunk(sl, key);
                iter.remove();
            }
        }
    }

    /** Public convenience — no trail, no on-land callback. */
    public static void trackBomb(ServerLevel sl, FallingBlockEntity bomb,
                                  List<BombTracker> trackers, int currentTick) {
        trackBomb(sl, bomb, trackers, currentTick, null, 0, null);
    }

    /** Public convenience — trail, no on-land callback. */
    public static void trackBomb(ServerLevel sl, FallingBlockEntity bomb,
                                  List<BombTracker> trackers, int currentTick,
                                  SimpleParticleType trailParticle, int trailCount) {
        trackBomb(sl, bomb, trackers, currentTick, trailParticle, trailCount, null);
    }

    /**
     * Full form — pass trailParticle=null to use volcanic smoke as the trail,
     * or pass a particle type to use that instead.
     * onLand runs on the server tick the bomb is found removed.
     */
    public static void trackBomb(ServerLevel sl, FallingBlockEntity bomb,
                                  List<BombTracker> trackers, int currentTick,
                                  SimpleParticleType trailParticle, int trailCount,
                                  Runnable onLand) {
        Set<Long> forcedChunks = new HashSet<>();
        double x = bomb.m_20185_(), z = bomb.m_20189_();
        double vx = bomb.m_20184_().f_82479_, vz = bomb.m_20184_().f_82481_;
        // The loop body runs for t = 0 only, so at launch the held chunks are the 3x3 square
        // around the chunk the bomb starts in.
        for (int t = 0; t < 1; t++) {
            // floor then >> 4 turns a block coordinate into its chunk, rounding toward negative
            // infinity: x = -0.5 floors to -1 and gives chunk -1, where a plain int cast would
            // give chunk 0.
            int cx = (int) Math.floor(x) >> 4, cz = (int) Math.floor(z) >> 4;
            forceNeighbourhood(sl, cx, cz, forcedChunks);
            x += vx; vx *= 0.98; z += vz; vz *= 0.98;
            if (Math.abs(vx) < 0.01 && Math.abs(vz) < 0.01) break;
        }
        trackers.add(new BombTracker(bomb, forcedChunks, currentTick, trailParticle, trailCount, onLand));
    }

    /**
     * Called once per occurrence tick with the occurrence's counter. A tracker is kept while its
     * entity is present and younger than ConfigManager.MAX_BOMB_LIFETIME_TICKS; otherwise every
     * held chunk is released and the tracker dropped, running onLand only if the entity is gone,
     * at least MIN_LAND_DELAY_TICKS old and onLand is set. Example with the delay of 20: a bomb
     * launched at tick 3 and found gone at tick 22 is dropped silently; found gone at tick 23 it
     * runs onLand.
     */
    public static void tickBombTrackers(ServerLevel sl, List<BombTracker> trackers, int currentTick) {
        trackers.removeIf(tracker -> {
            boolean expired     = currentTick - tracker.spawnTick >= ConfigManager.MAX_BOMB_LIFETIME_TICKS;
            boolean removed     = tracker.entity.m_213877_();

            if (!removed && !expired) {
                int curCX = (int) Math.floor(tracker.entity.m_20185_()) >> 4;
                int curCZ = (int) Math.floor(tracker.entity.m_20189_()) >> 4;
                // When the bomb moves from chunk (0,0) to (1,0), the three chunks at x = -1 are
                // released, the three at x = 2 are held, and the six shared chunks keep their
                // single hold.
                releaseOutsideNeighbourhood(sl, curCX, curCZ, tracker.forcedChunks);
                forceNeighbourhood(sl, curCX, curCZ, tracker.forcedChunks);
                tracker.entity.f_31942_ = 1;
                // A given particle type is sent as is; with no type but a positive count, volcanic
                // smoke is sent with a count of at least 4 (count 1 gives 4, count 5 gives 7); a
                // count of 0 sends nothing, and both branches place it half a block above the
                // entity.
                if (tracker.trailParticle != null && tracker.trailCount > 0) {
                    double ex = tracker.entity.m_20185_();
                    double ey = tracker.entity.m_20186_() + 0.5;
                    double ez = tracker.entity.m_20189_();
                    VisualEffectsBridge.sendTrailParticles(sl, tracker.trailParticle, ex, ey, ez, tracker.trailCount);
                } else if (tracker.trailCount > 0) {
                    double ex = tracker.entity.m_20185_();
                    double ey = tracker.entity.m_20186_() + 0.5;
                    double ez = tracker.entity.m_20189_();
                    VisualEffectsBridge.sendVolcanicSmoke(
                            sl,
                            ex,
                            ey,
                            ez,
                            Math.max(4, tracker.trailCount + 2),
                            0.45,
                            0.008,
                            true
                    );
                }
                return false;
            }

            // All held keys are released whether the bomb is gone or expired, so no hold outlives
            // its tracker.
            for (long key : tracker.forcedChunks) {
                releaseChunk(sl, key);
            }

            // Only fire onLand if the bomb was removed (not expired) after MIN_LAND_DELAY_TICKS.
            boolean fullyLaunched = (currentTick - tracker.spawnTick) >= MIN_LAND_DELAY_TICKS;
            if (removed && fullyLaunched && tracker.onLand != null) {
                tracker.onLand.run();
            }
            return true; // remove tracker either way
        });
    }

    /**
     * Non-static, so getDisasterName reaches the owning disaster. Trackers live only in memory:
     * after a load trackedBombs is empty, so an occurrence saved with bombsLaunched true reports
     * finished from its first check.
     */
    public class OccurenceVolcanicBomb extends Disaster.Occurence {

        private final List<BombTracker> trackedBombs = new ArrayList<>();
        /**
         * Counts this occurrence's ticks; trackers take it as their current tick and it is saved,
         * so lifetimes continue from it after a load.
         */
        private int tick = 0;
        private boolean bombsLaunched = false;
        /** Chunks the bombs held when this occurrence was saved; the first tick after a load releases them. */
        private long[] savedChunks = new long[0];

        protected OccurenceVolcanicBomb(Level world, BlockPos originPos) {
            super(world, originPos);
        }

        protected OccurenceVolcanicBomb(BlockPos originPos) {
            super(originPos);
        }

        @Override
        public String getDisasterName() { return DisasterVolcanicBomb.this.toString(); }

        /**
         * Before the first tick this is false even with no trackers, since nothing has been
         * launched yet.
         */
        @Override
        protected boolean isFinished() { return bombsLaunched && trackedBombs.isEmpty(); }

        @Override
        protected void tick() {
            // savedChunks is emptied right after, so only the first tick after a load releases
            // anything; for a new occurrence the array is empty and the call does nothing.
            if (world instanceof ServerLevel sl) DisasterVolcanicBomb.releaseSavedChunks(sl, savedChunks);
            savedChunks = new long[0];
            // Trackers are ticked before the launch, so on the first tick the list is still empty
            // and new bombs are first ticked on the next tick.
            if (world instanceof ServerLevel sl)
                tickBombTrackers(sl, trackedBombs, tick);

            if (!bombsLaunched) {
                if (world instanceof ServerLevel sl)
                    launchBombs(sl);
                // Set even when world is not a ServerLevel, so no launch is tried again later.
                bombsLaunched = true;
            }

            tick++;
        }

        private void launchBombs(ServerLevel sl) {
            // Bombs start two blocks above the top motion-blocking block of the origin column.
            int surfaceY = world.m_5452_(Heightmap.Types.MOTION_BLOCKING, originPos).m_123342_();
            double launchY = surfaceY + 2.0;
            int count = Random223.range(8, 16);

            for (int i = 0; i < count; i++) {
                BombTypeConfig bt = ConfigManager.randomBombType();
                // Each bomb starts within two blocks of the origin block's centre on X and Z, then
                // takes a random heading, a horizontal speed from its type's range split by cos
                // and sin of that heading, and an upward speed from its own range.
                double ox = originPos.m_123341_() + 0.5 + Random223.range(-2.0, 2.0);
                double oz = originPos.m_123343_() + 0.5 + Random223.range(-2.0, 2.0);
                double angle = Random223.RANDOM.nextDouble() * 2.0 * Math.PI;
                double hSpeed = Random223.range(bt.minHorizVel, bt.maxHorizVel);
                double vx = Math.cos(angle) * hSpeed;
                double vz = Math.sin(angle) * hSpeed;
                double vy = Random223.range(bt.minVertVel, bt.maxVertVel);

                FallingBlockEntity bomb = FallingBlockEntity.m_201971_(sl, BlockPos.m_274561_(ox, launchY, oz), bt.getBombBlock().m_49966_());
                bomb.m_20334_(vx, vy, vz);
                bomb.f_31942_ = 1;
                bomb.f_31943_ = false;

                // A smoke puff one block above each bomb's launch point.
                VisualEffectsBridge.sendVolcanicSmoke(sl, ox, launchY + 1.0, oz, 10, 0.9, 0.015, true);

                // The callback reads the bomb's position when it runs, so the impact lands where
                // the entity last was, not where it started.
                trackBomb(sl, bomb, trackedBombs, tick, bt.getTrailParticle(), bt.trailCount,
                        () -> triggerImpact(sl, bomb.m_20185_(), bomb.m_20189_(), bt));
            }
        }

        /**
         * Finds the top motion-blocking block at the impact column and explodes there with the
         * type's size, then spawns debris one block above, each piece within two blocks on X and
         * Z, with a random heading, horizontal speed up to debrisMaxHorizVel and upward speed
         * between 0.5 and debrisMaxVertVel.
         */
        public static void triggerImpact(ServerLevel sl, double x, double z, BombTypeConfig bt) {
            int landY = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING,
                    new BlockPos((int) Math.floor(x), 0, (int) Math.floor(z))).m_123342_();

            sl.m_254849_(null, x, landY, z, bt.explosionSize, Level.ExplosionInteraction.TNT);

            int debrisCount = Random223.range(bt.debrisMin, bt.debrisMax);
            for (int d = 0; d < debrisCount; d++) {
                double dAngle = Random223.RANDOM.nextDouble() * 2.0 * Math.PI;
                double dh     = Random223.range(0.0, bt.debrisMaxHorizVel);
                double dvy    = Random223.range(0.5, bt.debrisMaxVertVel);
                double dx     = x + Random223.range(-2.0, 2.0);
                double dz     = z + Random223.range(-2.0, 2.0);
                FallingBlockEntity debris = FallingBlockEntity.m_201971_(
                        sl, BlockPos.m_274561_(dx, landY + 1, dz), bt.getDebrisBlock().m_49966_());
                debris.m_20334_(Math.cos(dAngle) * dh, dvy, Math.sin(dAngle) * dh);
                debris.f_31942_ = 1;
                debris.f_31943_ = false;
            }
        }

        @Override
        public CompoundTag serializeNBT() {
            // Trackers and their entities are not written, so no impact runs after a load for
            // bombs in flight at save time.
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("bombsLaunched", bombsLaunched);
            tag.m_128405_("tick", tick);
            tag.m_128388_("bombChunks", heldChunks(trackedBombs));
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            bombsLaunched = tag.m_128471_("bombsLaunched");
            tick          = tag.m_128451_("tick");
            // Kept for the first tick after the load, which releases these keys and then empties
            // the array.
            savedChunks   = tag.m_128467_("bombChunks");
        }
    }

    /**
     * Level-aware form for new occurrences; loading uses the position-only form and then
     * deserializeNBT.
     */
    @Override
    public Occurence getNewOccurenceInstance(Level level, BlockPos originPos) {
        return new OccurenceVolcanicBomb(level, originPos);
    }

    @Override
    public Occurence getNewOccurenceInstance(BlockPos originPos) {
        return new OccurenceVolcanicBomb(originPos);
    }

    @Override
    public ResourceKey<Level> getDimensionKey() { return Level.f_46428_; }

    @Override
    public Integer getDefaultTicksBetweenSpawns() { return null; }

    /**
     * DisasterWorldData saves this string with each occurrence and looks the disaster up by it on
     * load, and getDisasterName reports it.
     */
    @Override
    public String toString() { return "VolcanoBombTest"; }
}
