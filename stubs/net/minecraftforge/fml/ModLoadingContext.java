// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext (Forge is not served here): which mod is being
// constructed, and the configs it registers.
package net.minecraftforge.fml;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    /** Every config registered by any mod, in registration order. */
    static final List<ModConfig> CONFIGS = new CopyOnWriteArrayList<>();
    String activeModId;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public String getActiveNamespace() {
        return activeModId == null ? "minecraft" : activeModId;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        CONFIGS.add(new ModConfig(type, spec, getActiveNamespace()));
    }
}
