package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.client.ClientParticleEvents;
import com.ixtaren.extremedisasters.network.ModNetworking;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(ExtremeDisasters.MOD_ID)
public class ExtremeDisasters {
    public static final String MOD_ID = "extremenaturaldisasters";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ExtremeDisasters() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // ── Particle type registration ────────────────────────────────────────
        ModParticles.PARTICLE_TYPES.register(modEventBus);

        // Particle providers are registered on the client only
        if (FMLEnvironment.dist == Dist.CLIENT) {
            // Providers are attached only on the client dist, so a dedicated server never
            // registers this listener.
            modEventBus.addListener(ClientParticleEvents::registerParticleProviders);
        }

        // Reload ConfigManager whenever the config file is loaded
        modEventBus.addListener(this::onConfigLoad);

        // Build and register the server config
        ConfigManager.buildSpec();
        // buildSpec must run first because registerConfig takes ConfigManager.SPEC; registering
        // earlier would pass whatever SPEC held before the spec was built.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ConfigManager.SPEC);

        // ── Networking ────────────────────────────────────────────────────────
        ModNetworking.register();

        LOGGER.info("Extreme Natural Disasters mod initialized!");
    }

    /**
     * Copies the loaded config values into ConfigManager when this mod's
     * config finishes loading.
     */
    private void onConfigLoad(final ModConfigEvent.Loading event) {
        // Loading events fire for every mod's configs, and without this check another mod's config
        // load would also reload ConfigManager.
        if (event.getConfig().getModId().equals(MOD_ID)) {
            ConfigManager.loadFromSpec();
        }
    }
}
