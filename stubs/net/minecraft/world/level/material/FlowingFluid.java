// Stand-in for Minecraft's net.minecraft.world.level.material.FlowingFluid (the game is not served here): water and
// lava, each with its liquid block.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.LiquidBlock;

public class FlowingFluid extends Fluid {
    private LiquidBlock block;

    protected FlowingFluid(int tickDelay) {
        super(tickDelay);
    }

    public void setBlock(LiquidBlock block) {
        this.block = block;
    }

    public LiquidBlock block() {
        return block;
    }

    /** getSource(falling) */
    public FluidState m_76068_(boolean falling) {
        return m_76145_();
    }
}
