// Stand-in for the FML mod loading the game does at start (Forge is not served here): the stand-in host's FML part.
// It finds the @Mod and @Mod.EventBusSubscriber classes on the class path, constructs each mod with its own mod event
// bus, registers the subscribers of the running dist on their bus, posts the mod bus registration events and loads the
// server configs of a world.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.logging.LogUtils;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

public final class StandInModLoader {
    private static final Map<String, IEventBus> MOD_BUSES = new LinkedHashMap<>();
    private static final Map<String, Object> MODS = new LinkedHashMap<>();

    private StandInModLoader() {
    }

    /**
     * Loads every mod found under {@code packagePath} (e.g. "com/ixtaren"): constructs each @Mod class with its mod
     * bus and loading context active, registers its @Mod.EventBusSubscriber classes whose dist includes
     * FMLEnvironment.dist, then posts RegisterEvent on every mod bus. ModList reports the mods found and
     * {@code alsoLoaded} (mods the host stands in for).
     */
    public static void loadMods(String packagePath, String... alsoLoaded) {
        List<Class<?>> classes = scan(packagePath);
        Map<String, Class<?>> modClasses = new LinkedHashMap<>();
        for (Class<?> c : classes) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null) modClasses.put(mod.value(), c);
        }
        ModList.get().loaded.addAll(modClasses.keySet());
        ModList.get().loaded.addAll(Arrays.asList(alsoLoaded));
        modClasses.forEach((modId, modClass) -> {
            IEventBus modBus = new EventBus(modId);
            MOD_BUSES.put(modId, modBus);
            ModLoadingContext.get().activeModId = modId;
            FMLJavaModLoadingContext.setActive(new FMLJavaModLoadingContext(modBus));
            try {
                MODS.put(modId, modClass.getDeclaredConstructor().newInstance());
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Mod " + modId + " cannot be constructed", e);
            } finally {
                ModLoadingContext.get().activeModId = null;
                FMLJavaModLoadingContext.setActive(null);
            }
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !ownerOf(sub, c, modClasses).equals(modId) || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                    continue;
                }
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
        });
        postModBusEvent(new RegisterEvent());
    }

    /** The subscriber's modid, or else the mod whose main class package holds it. */
    private static String ownerOf(Mod.EventBusSubscriber sub, Class<?> c, Map<String, Class<?>> modClasses) {
        if (!sub.modid().isEmpty()) return sub.modid();
        for (Map.Entry<String, Class<?>> e : modClasses.entrySet()) {
            if (c.getName().startsWith(e.getValue().getPackageName() + ".")) return e.getKey();
        }
        return "";
    }

    /** On a client: posts RegisterParticleProvidersEvent (to the given engine) and RegisterKeyMappingsEvent on every mod bus. */
    public static void registerClientParts(ParticleEngine particleEngine) {
        postModBusEvent(new RegisterParticleProvidersEvent(particleEngine));
        postModBusEvent(new RegisterKeyMappingsEvent());
    }

    /** Posts an event on every mod's bus, in load order. */
    public static void postModBusEvent(Event event) {
        for (IEventBus bus : MOD_BUSES.values()) bus.post(event);
    }

    /**
     * Loads each registered SERVER config from {@code <worldDir>/serverconfig/<modid>-server.toml} (written with its
     * defaults when missing, corrected when wrong), then posts ModConfigEvent.Loading on that mod's bus.
     */
    public static void loadServerConfigs(Path worldDir) {
        for (ModConfig config : ModLoadingContext.CONFIGS) {
            if (config.getType() != ModConfig.Type.SERVER) continue;
            Path file = worldDir.resolve("serverconfig").resolve(config.getFileName());
            try {
                config.getSpec().load(file);
            } catch (IOException e) {
                throw new UncheckedIOException("Failed loading config file " + file, e);
            }
            LogUtils.getLogger().debug("Loaded config {}", file);
            IEventBus bus = MOD_BUSES.get(config.getModId());
            if (bus != null) bus.post(new ModConfigEvent.Loading(config));
        }
    }

    /** Every class under the package path, in directories and jars of the class path, loaded without initializing. */
    private static List<Class<?>> scan(String packagePath) {
        ClassLoader loader = StandInModLoader.class.getClassLoader();
        TreeSet<String> names = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader.getResources(packagePath))) {
                URLConnection connection = url.openConnection();
                if (connection instanceof JarURLConnection jarConnection) {
                    jarConnection.setUseCaches(false);
                    try (JarFile jar = jarConnection.getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            if (entry.getName().startsWith(packagePath + "/") && entry.getName().endsWith(".class")) names.add(entry.getName());
                        }
                    }
                } else {
                    Path root = Path.of(url.toURI());
                    Path base = root;
                    for (int i = 0; i < Path.of(packagePath).getNameCount(); i++) base = base.getParent();
                    Path classRoot = base;
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(p -> p.toString().endsWith(".class"))
                                .forEach(p -> names.add(classRoot.relativize(p).toString().replace('\\', '/')));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the class path for " + packagePath, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            try {
                classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader));
            } catch (ClassNotFoundException | LinkageError e) {
                LogUtils.getLogger().warn("Skipped {}: {}", name, e.toString());
            }
        }
        return classes;
    }
}
