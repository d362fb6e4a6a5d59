// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects (the game is not served here): the effects the mods
// name, registered under their ids.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    /** NIGHT_VISION */
    public static final MobEffect f_19611_ = reg("night_vision");

    static {
        for (String name : new String[]{"slowness", "mining_fatigue", "weakness"}) {
            reg(name);
        }
    }

    private MobEffects() {
    }

    public static void bootstrap() {
    }

    private static MobEffect reg(String name) {
        return Registry.m_122965_(BuiltInRegistries.f_256974_, new ResourceLocation(name), new MobEffect());
    }
}
