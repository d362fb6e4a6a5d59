/*
 * Builds a line of positions by stepping repeatedly from a start through a chain of directions,
 * and saves its length next to the base position list.
 */
package com.ixtaren.extremedisasters.utils.blockposshapes;

import com.ixtaren.extremedisasters.utils.Direction223;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class Line extends BlockPosShape {
    private static final String LENGTH = "length";

    private int length;

    public Line() {

    }

    protected Line(int length, Set<BlockPos> poses) {
        super(poses);
        this.length = length;
    }

    public int getLength() {
        return this.length;
    }

    public static Line line(BlockPos startPos, int length, Direction223... directions) {
        Set<BlockPos> poses = new HashSet<>();

        BlockPos posAdder = startPos;
        poses.add(posAdder);

        // Each of the length steps applies every direction in order, so one step moves by their
        // combined offset. The start plus the steps gives up to length+1 positions, or fewer when
        // a step lands on a point already held. A length of 0 or less keeps only the start.
        for (int i = 0; i < length; i++) {
            for (Direction223 direction : directions) {
                posAdder = direction.offsetBlockPos.apply(posAdder);
            }

            poses.add(posAdder);
        }

        return new Line(length, poses);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = super.serializeNBT();
        nbt.m_128405_(LENGTH, this.length);
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        super.deserializeNBT(nbt);
        this.length = nbt.m_128451_(LENGTH);
    }
}
