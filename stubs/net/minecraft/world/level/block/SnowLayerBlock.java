// Stand-in for Minecraft's net.minecraft.world.level.block.SnowLayerBlock (the game is not served here): snow of one
// to eight layers, passable at one layer.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;

public class SnowLayerBlock extends Block {
    public SnowLayerBlock() {
        super(Kind.PASSABLE, MapColor.f_283811_, BlockStateProperties.f_61417_, 1);
    }

    @Override
    public boolean collides(BlockState state) {
        return state.m_61143_(BlockStateProperties.f_61417_) > 1;
    }
}
