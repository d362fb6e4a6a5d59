/*
 * Builds horizontal rings or discs of positions at the centre's height and keeps their centre and
 * radius, which are saved next to the base position list.
 */
package com.ixtaren.extremedisasters.utils.blockposshapes;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class Circle extends BlockPosShape {
    private static final String CENTER_POS = "centerPos";
    private static final String RADIUS = "radius";

    private BlockPos centerPos;
    private int radius;

    public Circle() {
    }

    protected Circle(BlockPos centerPos, int radius, Set<BlockPos> poses) {
        super(poses);
        this.centerPos = centerPos;
        this.radius = radius;
    }

    public BlockPos getCenterPos() {
        return this.centerPos;
    }

    public int getRadius() {
        return this.radius;
    }

    /**
     * Keeps only the centre and radius with an empty position set, so drawing it places nothing
     * while its centre and radius still save.
     */
    public static Circle metadataCircle(BlockPos centerPos, int radius) {
        return new Circle(centerPos, radius, new HashSet<>());
    }

    public static Circle circle(BlockPos centerPos, int radius) {
        Set<BlockPos> poses = new HashSet<>();

        int radSquared = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int magnitude = x * x + z * z;
                // Keeps points whose squared distance is within radius of radius squared, giving a
                // ring about one block thick. For radius 2 the magnitudes 2 to 6 pass, so (1,1),
                // (2,0) and (2,1) are kept while (0,0) and (2,2) are not. Radius 0 gives only the
                // centre, and a negative radius gives no points.
                if (Math.abs(magnitude - radSquared) <= radius) {
                    poses.add(centerPos.m_7918_(x, 0, z));
                }
            }
        }

        return new Circle(centerPos, radius, poses);
    }

    public static Circle filledCircle(BlockPos centerPos, int radius) {
        Set<BlockPos> poses = new HashSet<>();

        int radSquared = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int magnitude = x * x + z * z;
                // Radius 2 keeps 13 positions: five on the centre row, three on each neighbouring
                // row and one at each end.
                if (magnitude <= radSquared) {
                    poses.add(centerPos.m_7918_(x, 0, z));
                }
            }
        }

        return new Circle(centerPos, radius, poses);
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag nbt = super.serializeNBT();
        nbt.m_128356_(CENTER_POS, this.centerPos.m_121878_());
        nbt.m_128405_(RADIUS, this.radius);
        return nbt;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        super.deserializeNBT(nbt);
        this.centerPos = BlockPos.m_122022_(nbt.m_128454_(CENTER_POS));
        this.radius = nbt.m_128451_(RADIUS);
    }
}
