/*
 * Supplies the liquid block, selection weight and top flood height that ApocalypseFlood uses; the
 * weight and height are read from ConfigManager's lava settings.
 */
package com.ixtaren.extremedisasters;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Rising lava variant of {@link ApocalypseFlood}.
 */
public class ApocalypseFloodLava extends ApocalypseFlood {

    @Override public int getApocalypseWeight() { return ConfigManager.FLOOD_LAVA_WEIGHT; }
    @Override public Block getLiquidBlock() { return Blocks.f_49991_; }
    @Override public int getMaxFloodY() { return ConfigManager.FLOOD_LAVA_MAX_Y; }
    @Override
    public String toString() { return "FloodLavaApocalypse"; }
}
