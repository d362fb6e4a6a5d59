/*
 * Sinkhole disaster for the overworld. The server constructor adds a filled circle of random
 * radius around the origin to the base columns. Each column the ground-sink rounds drop is then
 * filled with water over a configured height band. It sets the spread chance to zero and places no
 * lava on finish. It reports its map size from the farthest base column.
 */
package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.utils.Random223;
import com.ixtaren.extremedisasters.utils.TimeTick;
import com.ixtaren.extremedisasters.utils.blockposshapes.Circle;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DisasterSinkhole extends DisasterGroundSink {

    @Override
    protected double getColumnSpreadChance() { return 0.0; }

    @Override
    public Occurence getNewOccurenceInstance(Level level, BlockPos originPos) {
        return new OccurenceSinkhole(level, originPos);
    }

    @Override
    public Occurence getNewOccurenceInstance(BlockPos originPos) {
        return new OccurenceSinkhole(originPos);
    }

    @Override
    public ResourceKey<Level> getDimensionKey() {
        return Level.f_46428_;
    }

    @Override
    public Integer getDefaultTicksBetweenSpawns() {
        return TimeTick.MINECRAFT_DAY.ticks;
    }

    @Override
    public String toString() {
        return "Sinkhole";
    }

    public class OccurenceSinkhole extends OccurenceGroundSink {

        /** Server constructor: adds a filled circle of random radius to the base positions. */
        protected OccurenceSinkhole(Level world, BlockPos originPos) {
            super(world, originPos);
            int min = ConfigManager.SINKHOLE_RADIUS_MIN;
            // max is raised to min when configured lower, so range is never given an upper bound
            // below its lower bound.
            int max = Math.max(min, ConfigManager.SINKHOLE_RADIUS_MAX);
            int radius = Random223.range(min, max);
            // The circle joins a set that already holds the origin, so the duplicate origin is
            // absorbed.
            this.baseBlockPositions.addAll(Circle.filledCircle(originPos, radius).getPoses());
        }

        /** Client constructor: base positions & collapse queue come from NBT sync (deserializeNBT). */
        protected OccurenceSinkhole(BlockPos originPos) {
            super(originPos);
        }

        @Override
        protected void spreadLavaOnFinish() {
            // sinkholes don't spread lava
        }

        @Override
        protected void processColumn(BlockPos pos) {
            // Water is placed only after the base carving has run for this column.
            super.processColumn(pos);
            fillWaterInColumn(pos);
        }

        /**
         * Visits each height from the configured minimum to maximum inclusive, e.g. 5 to 10 is six
         * heights, skipping unloaded positions; a minimum above the maximum does nothing.
         */
        private void fillWaterInColumn(BlockPos base) {
            int minY = ConfigManager.SINKHOLE_WATER_MIN_Y;
            int maxY = ConfigManager.SINKHOLE_WATER_MAX_Y;
            for (int y = minY; y <= maxY; y++) {
                BlockPos target = new BlockPos(base.m_123341_(), y, base.m_123343_());
                if (!this.world.m_46749_(target)) continue;
                placeWaterAt(target);
            }
        }

        /**
         * Air becomes water with flag 3, which updates neighbours and sends the change to clients.
         * A block whose state has this boolean property set to false gets it set to true. Any
         * other block is left as it is.
         */
        private void placeWaterAt(BlockPos pos) {
            BlockState state = this.world.m_8055_(pos);
            if (state.m_60795_()) {
                this.world.m_7731_(pos, Blocks.f_49990_.m_49966_(), 3);
                return;
            }
            if (state.m_61138_(BlockStateProperties.f_61362_)
                    && !state.m_61143_(BlockStateProperties.f_61362_)) {
                this.world.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61362_, true), 3);
            }
        }

        @Override
        public String getDisasterName() { return DisasterSinkhole.this.toString(); }

        @Override
        public int getMapRadius() {
            // Largest horizontal distance of any base position from the origin, rounded up and at
            // least 1; a position 3 east and 4 south gives 5, so the label reads width 10.
            int radius = 1;
            for (BlockPos p : this.baseBlockPositions) {
                radius = Math.max(radius, (int) Math.ceil(Math.hypot(
                        p.m_123341_() - this.originPos.m_123341_(),
                        p.m_123343_() - this.originPos.m_123343_())));
            }
            return radius;
        }

        @Override
        public String getMapLabel() { return "Sinkhole (width " + (getMapRadius() * 2) + ")"; }

    }

}
