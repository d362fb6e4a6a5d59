// Stand-in for Minecraft's net.minecraft.util.Mth (the game is not served here): the maths helpers the mods call.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /** clamp(double) */
    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }

    /** clamp(int) */
    public static int m_14045_(int v, int min, int max) {
        return v < min ? min : Math.min(v, max);
    }

    /** sin */
    public static float m_14031_(float a) {
        return (float) Math.sin(a);
    }

    /** cos */
    public static float m_14089_(float a) {
        return (float) Math.cos(a);
    }

    /** floor */
    public static int m_14143_(float v) {
        return (int) Math.floor(v);
    }
}
