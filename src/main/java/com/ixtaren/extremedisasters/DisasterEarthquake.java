/*
 * Runs an earthquake centred on an origin: each occurrence takes a magnitude profile that fixes
 * its radius, duration in ticks and blocks moved per tick. The profile is either drawn at random,
 * weighted by each profile's chance, or chosen by magnitude through createOccurrence. Each tick
 * until the duration runs out, random columns inside the radius are sampled, and qualifying
 * surface blocks are cleared and re-created as FallingBlockEntity instances. The five counters are
 * saved to NBT and restored from it, so an occurrence loaded later resumes at the same elapsed
 * tick.
 */
package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.utils.Random223;
import com.ixtaren.extremedisasters.utils.TimeTick;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class DisasterEarthquake extends Disaster {

    public class OccurenceEarthquake extends Disaster.Occurence {
        private static final String SHAKE_RADIUS_KEY = "shakeRadius";
        private static final String SHAKE_DURATION_KEY = "shakeDuration";
        private static final String SHAKE_ELAPSED_KEY = "shakeElapsed";
        private static final String MAGNITUDE_KEY = "magnitude";
        private static final String BLOCKS_PER_TICK_KEY = "fallingBlocksPerTick";

        private int shakeRadius;
        private int shakeDuration;
        private int shakeTicksElapsed = 0;
        private int magnitude;
        private int fallingBlocksPerTick;

        protected OccurenceEarthquake(Level world, BlockPos originPos) {
            super(world, originPos);
            applyProfile(selectMagnitudeProfile());
        }

        private OccurenceEarthquake(Level world, BlockPos originPos, EarthquakeMagnitudeConfig profile) {
            super(world, originPos);
            applyProfile(profile);
        }

        private void applyProfile(EarthquakeMagnitudeConfig profile) {
            this.magnitude = profile.magnitude();
            this.shakeRadius = profile.radius();
            this.shakeDuration = profile.durationTicks();
            this.fallingBlocksPerTick = profile.fallingBlocksPerTick();
        }

        /**
         * Used when an occurrence is restored from NBT: the profile fields stay zero, so
         * isFinished reports true (0 >= 0) until deserializeNBT fills them.
         */
        protected OccurenceEarthquake(BlockPos originPos) {
            super(originPos);
        }

        @Override
        public String getDisasterName() {
            // Names occurrences after the enclosing disaster, so they read as "Earthquake".
            return DisasterEarthquake.this.toString();
        }

        @Override
        public int getMapRadius() {
            return shakeRadius;
        }

        @Override
        public String getMapLabel() {
            return "Earthquake (magnitude " + magnitude + ")";
        }

        @Override
        protected boolean isFinished() {
            return shakeTicksElapsed >= shakeDuration;
        }

        @Override
        protected void tick() {
            // The guard stops doShake once the duration is spent, but the counter still advances,
            // so isFinished stays true afterwards.
            if (shakeTicksElapsed < shakeDuration) {
                doShake();
            }
            shakeTicksElapsed++;
        }

        private void doShake() {
            int n = fallingBlocksPerTick;
            for (int i = 0; i < n; i++) {
                double angle = Random223.RANDOM.nextDouble() * 2 * Math.PI;
                // The square root spreads points evenly over the disc's area rather than bunching
                // them at the centre. With radius 10, a roll of 0.25 gives distance 5, so a
                // quarter of the samples land inside the inner circle, which holds a quarter of
                // the area.
                double dist = Math.sqrt(Random223.RANDOM.nextDouble()) * shakeRadius;
                // The int cast truncates toward zero, so offsets of 3.9 and -3.9 both become 3
                // blocks from the origin.
                int nx = originPos.m_123341_() + (int) (Math.cos(angle) * dist);
                int nz = originPos.m_123343_() + (int) (Math.sin(angle) * dist);
                // Topmost block of the column at a random point within the shake radius.
                BlockPos surface = world.m_5452_(Heightmap.Types.MOTION_BLOCKING, new BlockPos(nx, 0, nz)).m_7495_();
                if (!world.m_46749_(surface)) continue;
                BlockState surfState = world.m_8055_(surface);
                // Columns failing any check are skipped without a retry, so fewer than
                // fallingBlocksPerTick blocks may move in a tick.
                if (surfState.m_60795_() || !surfState.m_60819_().m_76178_()) continue;
                // Bedrock never falls.
                if (surfState.m_60713_(Blocks.f_50752_)) continue;
                // The block below the surface must pass the same m_60795_ test that would have
                // skipped the surface block itself; otherwise the column is left alone.
                if (!world.m_8055_(surface.m_7495_()).m_60795_()) continue;
                // The block is cleared before the falling entity is created from the saved
                // surfState, so the entity does not overlap a solid copy of itself.
                world.m_7731_(surface, Blocks.f_50016_.m_49966_(), 3);
                FallingBlockEntity falling = FallingBlockEntity.m_201971_(world, surface, surfState);
                falling.f_31942_ = 1;
            }
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_(SHAKE_RADIUS_KEY, shakeRadius);
            tag.m_128405_(SHAKE_DURATION_KEY, shakeDuration);
            tag.m_128405_(SHAKE_ELAPSED_KEY, shakeTicksElapsed);
            tag.m_128405_(MAGNITUDE_KEY, magnitude);
            tag.m_128405_(BLOCKS_PER_TICK_KEY, fallingBlocksPerTick);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            shakeRadius = tag.m_128451_(SHAKE_RADIUS_KEY);
            shakeDuration = tag.m_128451_(SHAKE_DURATION_KEY);
            shakeTicksElapsed = tag.m_128451_(SHAKE_ELAPSED_KEY);
            // Defaults apply when the tag lacks these fields.
            magnitude = tag.m_128441_(MAGNITUDE_KEY) ? tag.m_128451_(MAGNITUDE_KEY) : 3;
            // A missing block count falls back to the configured minimum rather than zero, so a
            // restored quake still moves blocks.
            fallingBlocksPerTick = tag.m_128441_(BLOCKS_PER_TICK_KEY)
                    ? tag.m_128451_(BLOCKS_PER_TICK_KEY)
                    : ConfigManager.EARTHQUAKE_FALLING_BLOCK_MIN;
        }

        /** Degenerate configs with all-zero chances still resolve to the last profile, not a crash. */
        private EarthquakeMagnitudeConfig selectMagnitudeProfile() {
            // Cumulative weighted pick. With chances 0.5, 0.3 and 0.2 and a roll of 0.65,
            // subtracting gives 0.15 and then -0.15, so the second profile is returned.
            double total = 0.0;
            for (EarthquakeMagnitudeConfig profile : ConfigManager.EARTHQUAKE_MAGNITUDES) total += profile.chance();
            // Math.max keeps the range above zero when every chance is zero. The roll is then near
            // zero and the loop falls through to the fallback.
            double roll = Random223.RANDOM.nextDouble() * Math.max(total, 1e-6);
            for (EarthquakeMagnitudeConfig profile : ConfigManager.EARTHQUAKE_MAGNITUDES) {
                roll -= profile.chance();
                if (roll <= 0) return profile;
            }
            return ConfigManager.EARTHQUAKE_MAGNITUDES.get(ConfigManager.EARTHQUAKE_MAGNITUDES.size() - 1);
        }
    }

    @Override
    public Disaster.Occurence getNewOccurenceInstance(Level level, BlockPos pos) {
        return new OccurenceEarthquake(level, pos);
    }

    @Override
    public Disaster.Occurence getNewOccurenceInstance(BlockPos pos) {
        return new OccurenceEarthquake(pos);
    }

    @Override
    public ResourceKey<Level> getDimensionKey() {
        return Level.f_46428_; // OVERWORLD
    }

    @Override
    public Integer getDefaultTicksBetweenSpawns() {
        return TimeTick.MINECRAFT_WEEK.ticks;
    }

    @Override
    public String toString() {
        return "Earthquake";
    }

    /** Creates an occurrence pinned to the configured profile of the given magnitude. */
    public Disaster.Occurence createOccurrence(Level level, BlockPos pos, int magnitude) {
        // When several profiles share a magnitude, the first in the configured list wins. A
        // magnitude with no profile throws IllegalArgumentException instead of falling back to a
        // random pick.
        EarthquakeMagnitudeConfig profile = ConfigManager.EARTHQUAKE_MAGNITUDES.stream()
                .filter(p -> p.magnitude() == magnitude)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException(
                        "No configured profile for magnitude " + magnitude));
        return new OccurenceEarthquake(level, pos, profile);
    }
}
