// Stand-in for Minecraft's net.minecraft.world.level.material.Fluid (the game is not served here): a fluid type.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;

public class Fluid {
    private final int tickDelay;
    private final FluidState defaultState;

    protected Fluid(int tickDelay) {
        this.tickDelay = tickDelay;
        this.defaultState = new FluidState(this, true, 8);
    }

    /** defaultFluidState */
    public FluidState m_76145_() {
        return defaultState;
    }

    /** getTickDelay */
    public int m_6718_(LevelReader level) {
        return tickDelay;
    }
}
