/*
 * Enumerates four horizontal directions, each carrying an axis and a one-step BlockPos offset
 * function, with helpers to step several blocks and to reverse or rotate a direction.
 */
package com.ixtaren.extremedisasters.utils;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public enum Direction223 {
    NORTH(0,Direction.Axis.Z,BlockPos::m_122012_),
    EAST(1,Direction.Axis.X,BlockPos::m_122029_),
    SOUTH(2,Direction.Axis.Z,BlockPos::m_122019_),
    WEST(3,Direction.Axis.X,BlockPos::m_122024_);

    private final int id;
    /**
     * Z for NORTH and SOUTH, X for EAST and WEST.
     */
    public final Direction.Axis axis;
    public final Function<BlockPos,BlockPos> offsetBlockPos;
    Direction223(int id,Direction.Axis axis,Function<BlockPos,BlockPos> offsetBlockPos){
        this.id = id;
        this.axis = axis;
        this.offsetBlockPos = offsetBlockPos;
    }
    /**
     * Applies the one-step offset |dist| times, and a negative dist steps the opposite way. So
     * NORTH with -2 takes SOUTH's step twice, and 0 returns pos unchanged.
     */
    public BlockPos offsetBlockPos(BlockPos pos,int dist){
        BlockPos p = pos;
        for (int i = 0;i < Math.abs(dist); i++){
            if (dist>0)
                p = offsetBlockPos.apply(p);
            else
                p = this.direction180Degrees().offsetBlockPos.apply(p);
        }
        return p;
    }
    public Direction223 direction180Degrees(){
        return switch (this) {
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case EAST  -> WEST;
            case WEST  -> EAST;
        };
    }
    /**
     * Clockwise order is NORTH, EAST, SOUTH, WEST; counterclockwise walks that order in reverse.
     */
    public Direction223 direction90Degrees(boolean clockwise){
        return switch (this) {
            case NORTH -> clockwise ? EAST : WEST;
            case SOUTH -> clockwise ? WEST : EAST;
            case EAST  -> clockwise ? SOUTH : NORTH;
            case WEST  -> clockwise ? NORTH : SOUTH;
        };
    }
}
