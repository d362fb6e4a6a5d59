/*
 * Builds axis-aligned cubes of positions around a centre, either solid or only the outer shell.
 * Only the diameter is saved beside the base position list; the centre is not.
 */
package com.ixtaren.extremedisasters.utils.blockposshapes;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class Cube extends BlockPosShape {
    private static final String DIAMETER = "diameter";

    private int diameter;

    public Cube() {

    }

    protected Cube(int diameter, Set<BlockPos> poses) {
        super(poses);
        this.diameter = diameter;
    }

    public int getDiameter() {
        return this.diameter;
    }

    public static Cube cube(BlockPos centerPos, int diameter, boolean filled) {
        Set<BlockPos> poses = new HashSet<>();
        // Integer halving makes the side 2*half+1, so diameters 4 and 5 both give a 5-wide cube.
        // Diameters -1 to 1 give just the centre, and anything below -1 gives no positions.
        int halfDiameter = diameter / 2;

        for (int x = -halfDiameter; x <= halfDiameter; x++) {
            for (int y = -halfDiameter; y <= halfDiameter; y++) {
                for (int z = -halfDiameter; z <= halfDiameter; z++) {
                    // A point is in the shell when any axis lies on a face; diameter 3 keeps 26 of
                    // 27 points, dropping only the centre.
                    if (filled || Math.abs(x) == halfDiameter || Math.abs(y) == halfDiameter || Math.abs(z) == halfDiameter) {
                        poses.add(centerPos.m_7918_(x, y, z));
                    }
                }
            }
        }

        return new Cube(diameter, poses);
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
