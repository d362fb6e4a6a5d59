package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.network.VisualEffectsBridge;
import com.ixtaren.extremedisasters.utils.Pair;
import com.ixtaren.extremedisasters.utils.Random223;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * One occurrence launches a scheduled series of falling-block meteors along one shared direction.
 * It then resolves each impact after that meteor's computed flight time.
 */
public class DisasterMeteor extends Disaster {

    @Override
    public Occurence getNewOccurenceInstance(Level level, BlockPos originPos) {
        return new OccurenceMeteor(level, originPos);
    }

    @Override
    public Occurence getNewOccurenceInstance(BlockPos originPos) {
        return new OccurenceMeteor(originPos);
    }

    @Override
    public ResourceKey<Level> getDimensionKey() {
        return Level.f_46428_;
    }

    @Override
    public Integer getDefaultTicksBetweenSpawns() {
        return 48000;
    }

    @Override
    public String toString() {
        return "MeteorShower";
    }

    public class OccurenceMeteor extends Occurence {

        /**
         * Entries are (delay in occurrence ticks, type). They are built in non-decreasing delay
         * order, which the peek loop in tick relies on.
         */
        private final ArrayDeque<Pair<Integer, MeteorTypeConfig>> launchQueue = new ArrayDeque<>();
        /**
         * Entries are (tick due, action). They are unordered, and tick checks every entry each
         * tick.
         */
        private final ArrayDeque<Pair<Integer, Runnable>> pendingImpacts = new ArrayDeque<>();
        /**
         * isFinished waits for this list to be empty as well as the two queues.
         */
        private final List<DisasterVolcanicBomb.BombTracker> trackedMeteors = new ArrayList<>();

        /**
         * The occurrence-local clock is incremented at the end of tick, so anything due at t runs
         * on the tick where tick equals t.
         */
        private int tick = 0;
        private boolean allScheduled = false;
        /** Chunks the meteors held when this shower was saved; the first tick after a load releases them. */
        private long[] savedChunks = new long[0];

        // Shower flight direction components, fixed for the entire event.
        private double showerDirX;
        private double showerDirZ;
        // tan(entryAngleFromVertical) — lower bound for each meteor's horizontal/downward velocity ratio.
        private double showerHorizToDownRatio;

        /** Server constructor — randomizes shower direction and entry angle, then builds schedule. */
        protected OccurenceMeteor(Level world, BlockPos originPos) {
            super(world, originPos);
            // (cos, sin) is a unit vector, so multiplying by horizVel gives the velocity
            // components directly.
            double showerAngle = Random223.RANDOM.nextDouble() * 2.0 * Math.PI;
            this.showerDirX = Math.cos(showerAngle);
            this.showerDirZ = Math.sin(showerAngle);
            // Entry angle from vertical in [17°, 33°]; horiz/down ratio = tan(angle).
            double entryAngleFromVertical = Random223.range(Math.toRadians(17), Math.toRadians(33));
            this.showerHorizToDownRatio = Math.tan(entryAngleFromVertical);
            buildLaunchSchedule();
        }

        /** Client-side constructor — directional fields initialized from NBT via deserializeNBT. */
        protected OccurenceMeteor(BlockPos originPos) {
            super(originPos);
            this.showerDirX = 0.0;
            this.showerDirZ = 0.0;
            this.showerHorizToDownRatio = 0.0;
            this.allScheduled = true; // nothing gets launched on the client
        }

        private void buildLaunchSchedule() {
            int count = Random223.range(ConfigManager.METEOR_COUNT_MIN, ConfigManager.METEOR_COUNT_MAX + 1);
            int delay = 0;
            // Delays accumulate. The first meteor is due at tick 0 and each later one one interval
            // after the previous. Example: intervals 40 and 60 give 0, 40, 100.
            for (int i = 0; i < count; i++) {
                MeteorTypeConfig type = ConfigManager.randomMeteorType();
                this.launchQueue.add(new Pair<>(delay, type));
                if (i < count - 1) {
                    delay += Random223.range(ConfigManager.METEOR_INTERVAL_MIN_TICKS, ConfigManager.METEOR_INTERVAL_MAX_TICKS + 1);
                }
            }
            this.allScheduled = false;
        }

        @Override
        public String getDisasterName() { return DisasterMeteor.this.toString(); }

        @Override
        protected boolean isFinished() {
            return this.allScheduled && this.pendingImpacts.isEmpty() && this.trackedMeteors.isEmpty();
        }

        @Override
        protected void tick() {
            if (this.world instanceof ServerLevel sl) DisasterVolcanicBomb.releaseSavedChunks(sl, this.savedChunks);
            this.savedChunks = new long[0];
            // Fire any events
            this.pendingImpacts.removeIf(p -> {
                // When several actions fall due together, they run in deque order, not in due-tick
                // order.
                if (this.tick >= p.left) { p.right.run(); return true; }
                return false;
            });

            // Drive the tracked descending meteors
            if (this.world instanceof ServerLevel sl) {
                DisasterVolcanicBomb.tickBombTrackers(sl, this.trackedMeteors, this.tick);
            }

            if (!this.allScheduled) {
                // Several meteors can launch in one tick. On a non-server world, due entries are
                // still polled and dropped, so allScheduled still becomes true.
                while (!this.launchQueue.isEmpty() && this.launchQueue.peek().left <= this.tick) {
                    Pair<Integer, MeteorTypeConfig> entry = this.launchQueue.poll();
                    if (this.world instanceof ServerLevel launchLevel) {
                        launchMeteor(launchLevel, entry.right);
                    }
                }
                if (this.launchQueue.isEmpty()) {
                    this.allScheduled = true;
                }
            }

            this.tick++;
        }

        /**
         * Spawns one meteor whose horizontal direction follows the shower's fixed direction,
         * positioned so that it lands on a random point around the origin. Velocity ranges come
         * from {@code mt}; the horizontal speed is at least the shower's entry-angle ratio times
         * the downward speed. The impact is scheduled after the flight time.
         */
        private void launchMeteor(ServerLevel sl, MeteorTypeConfig mt) {
            // Random impact point in horizontal disc around origin
            double impactAngle = Random223.RANDOM.nextDouble() * 2.0 * Math.PI;
            double impactDist  = Random223.range(0.0, ConfigManager.METEOR_IMPACT_RADIUS);
            double targetX = this.originPos.m_123341_() + 0.5 + Math.cos(impactAngle) * impactDist;
            double targetZ = this.originPos.m_123343_() + 0.5 + Math.sin(impactAngle) * impactDist;

            // Both downward and horizontal components come from the meteor's type.
            double downVel = Random223.range(mt.minDownVel, mt.maxDownVel);
            double minHorizFromShowerAngle = downVel * this.showerHorizToDownRatio;
            double configuredHoriz = Random223.range(mt.minHorizVel, mt.maxHorizVel);
            // The largest of three floors wins: shower ratio times downVel, 0.35, and the type's
            // value. Example: downVel 1.5 with ratio 0.4 gives 0.6, which beats a configured 0.5.
            double horizVel = Math.max(minHorizFromShowerAngle, Math.max(0.35, configuredHoriz));
            double vx = this.showerDirX * horizVel;
            double vz = this.showerDirZ * horizVel;

            // Spawn the meteor so that, flying at downVel, it lands on targetX/Z.
            int spawnY = ConfigManager.METEOR_SPAWN_HEIGHT;
            // downVel is floored at 0.1 so the division cannot blow up, and the result is floored
            // at 20 ticks. Example: spawnY 200 with downVel 2.0 gives 100.
            int flightTicks = Math.max(20, (int) (spawnY / Math.max(0.1, downVel)));
            // Stepping back flightTicks along the velocity puts a constant-velocity path onto
            // targetX/Z.
            double spawnX = targetX - vx * flightTicks;
            double spawnZ = targetZ - vz * flightTicks;

            FallingBlockEntity meteor =
                    FallingBlockEntity.m_201971_(sl,
                            BlockPos.m_274561_(spawnX, spawnY, spawnZ), mt.getMeteorBlock().m_49966_());
            meteor.m_20334_(vx, -downVel, vz);
            meteor.f_31942_ = 1;
            meteor.f_31943_ = false;

            DisasterVolcanicBomb.trackBomb(sl, meteor, this.trackedMeteors, this.tick, mt.getTrailParticle(), mt.trailCount);
            VisualEffectsBridge.sendVolcanicSmoke(sl, spawnX, spawnY, spawnZ, 8, 0.7, 0.01, true);

            // The impact fires 5 ticks after the computed arrival, wherever the entity actually
            // is.
            this.pendingImpacts.add(new Pair<>(this.tick + flightTicks + 5,
                    () -> triggerMeteorImpact(sl, targetX, targetZ, mt)));
        }

        /** Detonates a TNT-style explosion at the landing point, then throws debris out of the crater. */
        private static void triggerMeteorImpact(ServerLevel sl, double x, double z, MeteorTypeConfig mt) {
            // Land height is read at impact time, so terrain changed during the flight is taken
            // into account.
            int landY = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING,
                    new BlockPos((int) Math.floor(x), 0, (int) Math.floor(z))).m_123342_();

            sl.m_254849_(null, x, landY, z, mt.explosionSize, Level.ExplosionInteraction.TNT);

            // ____DEBRIS____
            // Spawn config-driven number of falling debris entities fanning outward from the crater.
            int debrisCount = Random223.range(mt.debrisMin, mt.debrisMax + 1);
            // Each piece gets its own fan angle, horizontal speed and ±2 offset. Its vertical
            // speed is drawn from 0.5 up to debrisMaxVertVel, so it always starts upward.
            for (int d = 0; d < debrisCount; d++) {
                double dAngle = Random223.RANDOM.nextDouble() * 2.0 * Math.PI;
                double dh     = Random223.range(0.0, mt.debrisMaxHorizVel);
                double dvy    = Random223.range(0.5, mt.debrisMaxVertVel);
                double dx = x + Random223.range(-2.0, 2.0);
                double dz = z + Random223.range(-2.0, 2.0);
                FallingBlockEntity debris =
                        FallingBlockEntity.m_201971_(sl,
                                BlockPos.m_274561_(dx, landY + 1, dz),
                                mt.getDebrisBlock().m_49966_());
                debris.m_20334_(Math.cos(dAngle) * dh, dvy, Math.sin(dAngle) * dh);
                debris.f_31942_ = 1;
                debris.f_31943_ = false;
            }
        }

        @Override
        public CompoundTag serializeNBT() {
            // Only the flags, clock, direction and the meteors' forced chunks are stored.
            // launchQueue and pendingImpacts are not.
            CompoundTag tag = new CompoundTag();
            tag.m_128379_("allScheduled", this.allScheduled);
            tag.m_128405_("tick", this.tick);
            tag.m_128347_("showerDirX", this.showerDirX);
            tag.m_128347_("showerDirZ", this.showerDirZ);
            tag.m_128347_("showerHorizToDownRatio", this.showerHorizToDownRatio);
            tag.m_128388_("meteorChunks", DisasterVolcanicBomb.heldChunks(this.trackedMeteors));
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            this.allScheduled = tag.m_128471_("allScheduled");
            this.tick = tag.m_128451_("tick");
            this.savedChunks = tag.m_128467_("meteorChunks");
            // Restore direction components; with old "showerAngle" worlds fall back to angle-based values.
            this.showerDirX = tag.m_128441_("showerDirX") ? tag.m_128459_("showerDirX")
                    : Math.cos(tag.m_128459_("showerAngle"));
            this.showerDirZ = tag.m_128441_("showerDirZ") ? tag.m_128459_("showerDirZ")
                    : Math.sin(tag.m_128459_("showerAngle"));
            // Without a stored ratio, this falls back to tan 22°, about 0.40.
            this.showerHorizToDownRatio = tag.m_128441_("showerHorizToDownRatio") ? tag.m_128459_("showerHorizToDownRatio")
                    : Math.tan(Math.toRadians(22));
        }
    }
}
