/*
 * Reuses the earthquake occurrence behaviour unchanged, giving it its own name and dimension and
 * no default spawn interval.
 */
package com.ixtaren.extremedisasters;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Volcano tremor — an earthquake occurrence reported under the name "VolcanoTremor".
 */
public class DisasterVolcanoTremor extends DisasterEarthquake {

    @Override
    public Occurence getNewOccurenceInstance(Level level, BlockPos pos) {
        return new OccurenceVolcanoTremor(level, pos);
    }

    @Override
    public Occurence getNewOccurenceInstance(BlockPos pos) {
        return new OccurenceVolcanoTremor(pos);
    }

    @Override
    public ResourceKey<Level> getDimensionKey() { return Level.f_46428_; }

    @Override
    public Integer getDefaultTicksBetweenSpawns() { return null; }

    /**
     * The name occurrences report and DisasterWorldData saves them under.
     */
    @Override
    public String toString() { return "VolcanoTremor"; }

    /**
     * Non-static, so getDisasterName reaches the enclosing disaster's toString; both constructors
     * pass straight through to the earthquake occurrence.
     */
    public class OccurenceVolcanoTremor extends OccurenceEarthquake {

        protected OccurenceVolcanoTremor(Level world, BlockPos originPos) {
            super(world, originPos);
        }

        protected OccurenceVolcanoTremor(BlockPos originPos) {
            super(originPos);
        }

        @Override
        public String getDisasterName() { return DisasterVolcanoTremor.this.toString(); }
    }
}
