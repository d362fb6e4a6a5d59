// Stand-in for Forge's net.minecraftforge.fml.loading.FMLEnvironment (Forge is not served here): the physical side
// the host runs as (a client with an integrated server unless the host sets it before loading the mods).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
