// Stand-in for Minecraft's net.minecraft.world.level.block.LiquidBlock (the game is not served here): water or lava,
// whose level 0 is a source.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/**
 * Maps a level to a fluid state, but levels 8 to 15 give amount 1 here, not the game's falling
 * fluid of amount 8.
 */
public class LiquidBlock extends Block {
    /** LEVEL */
    public static final IntegerProperty f_54688_ = BlockStateProperties.f_61422_;
    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, MapColor mapColor) {
        super(Kind.PASSABLE, mapColor, f_54688_, 0);
        this.fluid = fluid;
        fluid.setBlock(this);
    }

    @Override
    public FluidState fluidState(BlockState state) {
        int level = state.m_61143_(f_54688_);
        return level == 0 ? fluid.m_76068_(false) : new FluidState(fluid, false, Math.max(1, 8 - level));
    }
}
