package com.ixtaren.extremedisasters;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Crater formation — a ground-sink occurrence over a disc of columns of radius
 * occurenceGenerationFixedRadius. Each processed column turns its lowest solid block
 * between CHAMBER_FLOOR_Y and the surface into lava.
 */
public class DisasterVolcanoCrater extends DisasterGroundSink {

    /** Lowest Y coordinate the crater processes. */
    private static final int CHAMBER_FLOOR_Y = -59;

    /** Radius (in blocks) used for OccurenceVolcanoCrater column generation. */
    static int occurenceGenerationFixedRadius = 8;

    @Override
    public Occurence getNewOccurenceInstance(Level level, BlockPos pos) {
        return new OccurenceVolcanoCrater(level, pos);
    }

    @Override
    public Occurence getNewOccurenceInstance(BlockPos pos) {
        return new OccurenceVolcanoCrater(pos);
    }

    @Override
    public ResourceKey<Level> getDimensionKey() { return Level.f_46428_; }

    @Override
    public Integer getDefaultTicksBetweenSpawns() { return null; }

    @Override
    public String toString() { return "VolcanoCrater"; }

    /**
     * Turns lava into the ground under a disc around the origin. It does not spread, and every
     * column drops.
     */
    public class OccurenceVolcanoCrater extends OccurenceGroundSink {

        protected OccurenceVolcanoCrater(Level world, BlockPos originPos) {
            super(world, originPos);
            // Add every column within a disc of occurenceGenerationFixedRadius
            for (int dx = -occurenceGenerationFixedRadius; dx <= occurenceGenerationFixedRadius; dx++) {
                for (int dz = -occurenceGenerationFixedRadius; dz <= occurenceGenerationFixedRadius; dz++) {
                    if (dx * dx + dz * dz <= occurenceGenerationFixedRadius * occurenceGenerationFixedRadius) {
                        baseBlockPositions.add(originPos.m_7918_(dx, 0, dz));
                    }
                }
            }
        }

        protected OccurenceVolcanoCrater(BlockPos originPos) {
            super(originPos);
        }

        @Override
        public String getDisasterName() { return DisasterVolcanoCrater.this.toString(); }

        /** No spreading. */
        @Override
        protected boolean isSpreader() { return false; }

        /** Every column drops. */
        @Override
        protected double columnDropChance() { return 1.0; }

        /**
         * Turns the lowest block between CHAMBER_FLOOR_Y and the column's surface that is
         * not air, lava or bedrock into lava.
         */
        @Override
        protected void processColumn(BlockPos column) {
            int topY = world.m_5452_(Heightmap.Types.MOTION_BLOCKING, column).m_123342_();
            // Starts at the higher of CHAMBER_FLOOR_Y and the world's minimum y, so the scan never
            // goes below the world. If topY is at or below that start, nothing changes.
            for (int y = Math.max(CHAMBER_FLOOR_Y, world.m_141937_()); y < topY; y++) {
                BlockPos target = new BlockPos(column.m_123341_(), y, column.m_123343_());
                BlockState state = world.m_8055_(target);
                if (!state.m_60795_() && !state.m_60713_(Blocks.f_49991_) && !state.m_60713_(Blocks.f_50752_)) {
                    world.m_7731_(target, Blocks.f_49991_.m_49966_(), 3);
                    // At most one block changes per call. The block turned to lava is skipped on
                    // the next pass, so repeated calls work upward.
                    return;
                }
            }
        }
    }
}
