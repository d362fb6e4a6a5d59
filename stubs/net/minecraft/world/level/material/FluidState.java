// Stand-in for Minecraft's net.minecraft.world.level.material.FluidState (the game is not served here): a fluid, its
// source flag and amount.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Carries no falling flag, so createLegacyBlock never gives the game's levels 8 to 15.
 */
public class FluidState {
    private final Fluid fluid;
    private final boolean source;
    private final int amount;

    public FluidState(Fluid fluid, boolean source, int amount) {
        this.fluid = fluid;
        this.source = source;
        this.amount = amount;
    }

    /** getType */
    public Fluid m_76152_() {
        return fluid;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return fluid == Fluids.f_76191_;
    }

    /** createLegacyBlock */
    public BlockState m_76188_() {
        if (fluid instanceof FlowingFluid flowing) {
            return flowing.block().m_49966_().m_61124_(LiquidBlock.f_54688_, source ? 0 : 8 - Math.max(1, Math.min(8, amount)));
        }
        return Blocks.f_50016_.m_49966_();
    }
}
