// Stand-in for Minecraft's net.minecraft.world.level.Explosion (the game is not served here): where it went off and
// how many blocks it cleared.
package net.minecraft.world.level;

public class Explosion {
    public final double x;
    public final double y;
    public final double z;
    public final float power;
    public int destroyed;

    public Explosion(double x, double y, double z, float power) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.power = power;
    }
}
