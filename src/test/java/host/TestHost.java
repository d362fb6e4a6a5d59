package host;

import com.ixtaren.extremedisasters.ConfigManager;
import com.ixtaren.extremedisasters.DisasterWorldData;

import net.minecraft.server.level.ServerLevel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The one stand-in host that every test shares: mods, buses and registries are loaded once per JVM, as in the game.
 * Tests use their own areas of the world and clear the running occurences when done.
 */
public final class TestHost {
    private static Host host;
    private static Path world;

    private TestHost() {
    }

    public static synchronized Host get() {
        if (host == null) {
            try {
                Path folder = Files.createTempDirectory("test-server");
                // A smaller view distance than the game's 10 keeps the tests fast.
                Files.writeString(folder.resolve("server.properties"), "view-distance=4\n");
                world = folder.resolve("world");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            host = Host.start(world, false);
        }
        return host;
    }

    public static Path world() {
        get();
        return world;
    }

    /** Stops every running occurence in every level and drops the command overrides. */
    public static void clear() {
        for (ServerLevel level : get().server.m_129785_()) {
            DisasterWorldData.get(level).getOccurenceMap().clear();
        }
        // Spawns queued by occurences (e.g. a new volcano's tremor) would otherwise land in the next test's ticks.
        com.ixtaren.extremedisasters.EventHandlerServer.PROCEDURE_BUS.clear();
        ConfigManager.resetRuntimeColumnsPerTick();
        ConfigManager.resetRuntimeAnnouncements();
    }
}
