// Stand-in for Minecraft's net.minecraft.util.RandomSource (the game is not served here): a seeded random.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(long seed) {
        this.random = new Random(seed);
    }

    /** create(seed) */
    public static RandomSource m_216335_(long seed) {
        return new RandomSource(seed);
    }

    /** create() */
    public static RandomSource m_216327_() {
        return new RandomSource(System.nanoTime());
    }

    /** nextInt(bound) */
    public int m_188503_(int bound) {
        return random.nextInt(bound);
    }

    /** nextDouble */
    public double m_188500_() {
        return random.nextDouble();
    }

    /** nextFloat */
    public float m_188501_() {
        return random.nextFloat();
    }

    /** nextGaussian */
    public double m_188583_() {
        return random.nextGaussian();
    }

}
