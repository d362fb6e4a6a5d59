// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (the game is not served here).
package net.minecraft.world.damagesource;

public final class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();
    private static final DamageSource ON_FIRE = new DamageSource("onFire");

    private DamageSources() {
    }

    /** onFire */
    public DamageSource m_269549_() {
        return ON_FIRE;
    }
}
