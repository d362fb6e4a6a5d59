/*
 * Holds a three-component wind motion vector, starting at zero, and copies it to and from a
 * CompoundTag so it can be saved and restored; deserializeNBT is the only code here that changes
 * the values.
 */
package com.ixtaren.extremedisasters;

import net.minecraft.nbt.CompoundTag;

public class WindManager {
    private static final double HORIZONTAL_WIND_SPEED_BOUND = 0.1;

    private double xMotion = 0.0;
    private double yMotion = 0.0;
    private double zMotion = 0.0;

    /**
     * Both serialize and deserialize use these keys, so tags written under an old key name would
     * not be read back under a renamed one.
     */
    private static final String X_MOTION = "xMotion";
    private static final String Y_MOTION = "yMotion";
    private static final String Z_MOTION = "zMotion";

    public double getXMotion() {
        return xMotion;
    }

    public double getYMotion() {
        return yMotion;
    }

    public double getZMotion() {
        return zMotion;
    }

    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_(X_MOTION, xMotion);
        tag.m_128347_(Y_MOTION, yMotion);
        tag.m_128347_(Z_MOTION, zMotion);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        xMotion = tag.m_128459_(X_MOTION);
        yMotion = tag.m_128459_(Y_MOTION);
        zMotion = tag.m_128459_(Z_MOTION);
    }

}
