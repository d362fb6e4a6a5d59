// Stand-in for Minecraft's net.minecraft.world.level.material.Fluids (the game is not served here).
package net.minecraft.world.level.material;

public final class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = new Fluid(0);
    /** WATER */
    public static final FlowingFluid f_76193_ = new FlowingFluid(5);
    /** LAVA */
    public static final FlowingFluid f_76195_ = new FlowingFluid(30);

    private Fluids() {
    }
}
