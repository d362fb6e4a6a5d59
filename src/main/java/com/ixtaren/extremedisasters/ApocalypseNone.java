/*
 * An apocalypse that does nothing: its occurrences hold no state, tick without effect and report
 * themselves finished at once. Its weight comes from ConfigManager, so picking it from the
 * apocalypse pool yields a quiet outcome.
 */
package com.ixtaren.extremedisasters;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Dummy apocalypse that does nothing.
 */
public class ApocalypseNone extends Apocalypse {

    @Override
    public int getApocalypseWeight() {
        // Weight in the apocalypse pool; a higher value makes a quiet outcome more likely.
        return ConfigManager.APOCALYPSE_NONE_WEIGHT;
    }

    @Override
    public ResourceKey<Level> getDimensionKey() {
        return Level.f_46428_;
    }

    @Override
    public String toString() { return "Apocalypse_None"; }

    @Override
    public Disaster.Occurence getNewOccurenceInstance(Level level, BlockPos pos) {
        return new OccurenceNone(level, pos);
    }

    @Override
    public Disaster.Occurence getNewOccurenceInstance(BlockPos pos) {
        return new OccurenceNone(pos);
    }

    /**
     * Empty disaster occurrence — does nothing and is finished at once.
     */
    public class OccurenceNone extends Disaster.Occurence {

        protected OccurenceNone(Level world, BlockPos pos) { super(world, pos); }
        protected OccurenceNone(BlockPos pos)               { super(pos);        }

        @Override public String  getDisasterName() { return ApocalypseNone.this.toString(); }
        @Override public String  getStatusInfo()   { return "quiet"; }
        /**
         * Always finished, so the occurrence ends without its tick doing anything.
         */
        @Override protected boolean isFinished()   { return true; }
        @Override protected void tick()            { /* nothing */ }
        /**
         * There is no state to save, so an empty tag is written and reading ignores it.
         */
        @Override public CompoundTag serializeNBT()                       { return new CompoundTag(); }
        @Override public void        deserializeNBT(CompoundTag tag)      { /* nothing */          }
    }
}
