// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist (Forge is not served here): the two physical sides.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
