/*
 * Builds a flat square layer of positions around a centre, optionally shifted vertically, and
 * saves its diameter next to the base position list.
 */
package com.ixtaren.extremedisasters.utils.blockposshapes;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class Square extends BlockPosShape {
    private static final String DIAMETER = "diameter";

    private int diameter;

    public Square() {

    }

    protected Square(int diameter, Set<BlockPos> poses) {
        super(poses);
        this.diameter = diameter;
    }

    public int getDiameter() {
        return this.diameter;
    }

    public static Square square(BlockPos centerPos, int diameter, int deltaY) {
        Set<BlockPos> poses = new HashSet<>();
        // As in the cube, integer halving gives a side of 2*half+1, so diameter 4 yields a 5-by-5
        // square of 25 positions. Diameters below -1 yield none.
        int halfDiameter = diameter / 2;
        for (int x = -halfDiameter; x <= halfDiameter; x++) {
            for (int z = -halfDiameter; z <= halfDiameter; z++) {
                poses.add(centerPos.m_7918_(x, deltaY, z));
            }
        }

        return new Square(diameter, poses);
    }

    /**
     * Same as the three-argument form, at the centre's own height.
     */
    public static Square square(BlockPos centerPos, int diameter) {
        return square(centerPos, diameter, 0);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = super.serializeNBT();
        nbt.m_128405_(DIAMETER, this.diameter);
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        super.deserializeNBT(nbt);
        this.diameter = nbt.m_128451_(DIAMETER);
    }
}
