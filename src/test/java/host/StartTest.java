/*
 * Checks the start-up state that the shared host leaves behind: both mods loaded, the particle
 * registered, the server config file written and the network channel able to reach the player.
 * Another test copies that config file into a separate temporary world, edits it with valid and
 * invalid values, loads it and reads back how each value was accepted, clamped, replaced or
 * dropped, then reloads the shared world's file. A third test posts a server-starting event and
 * checks that the command overrides are dropped. After each test, TestHost.clear empties the
 * running occurences and the overrides.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtaren.extremedisasters.ConfigManager;
import com.ixtaren.extremedisasters.ModParticles;
import com.ixtaren.extremedisasters.network.ModNetworking;
import com.ixtaren.extremedisasters.network.TectonicMapSync;
import com.ixtaren.extremedisasters.network.VolcanicSmokeMessage;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.StandInModLoader;
import net.minecraftforge.network.PacketDistributor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** S1 (both mods started by the host) and S2 (the server config file). */
class StartTest {
    private final Host host = TestHost.get();
    /**
     * Path of the server config inside the shared world's folder; the second test reads it and
     * later reloads from that world.
     */
    private final Path configFile = TestHost.world().resolve("serverconfig/extremenaturaldisasters-server.toml");

    @AfterEach
    void clear() {
        TestHost.clear();
    }

    @Test
    void bothModsAreConstructedWithParticleConfigAndChannel() {
        assertTrue(ModList.get().isLoaded("extremenaturaldisasters") && ModList.get().isLoaded("immersiveinfrastructure"));
        // assertSame requires the registry to hold the very object the mod's holder returns, not
        // just an equal one.
        assertSame(ModParticles.FIRE_TRAIL.get(), BuiltInRegistries.f_257034_.m_7745_(new ResourceLocation("extremenaturaldisasters", "fire_trail")));
        assertTrue(Files.exists(configFile), "the registered server config is written");
        // The channel carries both messages to the player's client (sending an unregistered one throws); the map
        // payload's receipt is checked by CommandsTest.
        assertTrue(ModNetworking.canSendTo(host.player));
        // The test passes if neither send throws; nothing on the client side is checked here.
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), new VolcanicSmokeMessage(0, 80, -5000, 3, 1, 0.1));
        TectonicMapSync.send(host.player);
    }

    @Test
    void configFileHoldsDefaultsAndEditedFileIsLoadedWithCorrections() throws Exception {
        String text = Files.readString(configFile);
        // The defaults as written must include the general section, a range note and the column
        // default of 1, which the edits below replace.
        assertTrue(text.contains("[general]") && text.contains("#Range: 1 ~ 5000") && text.contains("defaultColumnsPerTick = 1"), text);
        // The edited copy goes into a fresh temporary world folder, so the shared world's file
        // stays as it was written.
        Path other = Files.createTempDirectory("config-world");
        Files.createDirectories(other.resolve("serverconfig"));
        // The (?m) regexes replace whole lines by key and keep their indentation through $1; the
        // types list gets one short entry and one six-field entry, and the magnitude list gets
        // only an entry that cannot be parsed.
        Files.writeString(other.resolve("serverconfig").resolve(configFile.getFileName()), text
                .replace("defaultColumnsPerTick = 1", "defaultColumnsPerTick = 7")
                .replace("maxColumnsPerTick = 0", "maxColumnsPerTick = 999999")
                .replace("convergentColor = \"purple\"", "convergentColor = \"chartreuse\"")
                .replace("divergentColor = \"blue\"", "divergentColor = \"green\"")
                .replaceAll("(?m)^(\\s*types) = .*$", "$1 = [\"huge,1\", \"small,50,12,60,5,60\"]")
                .replaceAll("(?m)^(\\s*magnitudeProfiles) = .*$", "$1 = [\"x\"]"));
        try {
            // Loads every server config from the other folder in place of the shared one.
            StandInModLoader.loadServerConfigs(other);
            assertEquals(7, ConfigManager.DEFAULT_COLUMNS_PER_TICK);
            // The command reports the loaded default, 7, as its result.
            assertEquals(7, host.command("endisaster columnsPerTick"));
            assertEquals(100000, ConfigManager.MAX_COLUMNS_PER_TICK, "out of range: the nearest bound");
            assertEquals("purple", ConfigManager.TECTONIC_CONVERGENT_COLOR, "bad colour name: the default");
            assertEquals("green", ConfigManager.TECTONIC_DIVERGENT_COLOR);
            // Of the two volcano types, only the six-field one, small, survives.
            assertEquals(List.of("small"), ConfigManager.VOLCANO_TYPES.stream().map(t -> t.name()).toList(), "bad entry dropped");
            assertEquals(1, ConfigManager.EARTHQUAKE_MAGNITUDES.size(), "no entry left: the code's fallback profile");
            // The fallback profile has magnitude 3.
            assertEquals(3, ConfigManager.EARTHQUAKE_MAGNITUDES.get(0).magnitude());
        } finally {
            // Reloading from the shared world restores the defaults even when an assertion failed,
            // and the check after this block confirms it.
            StandInModLoader.loadServerConfigs(TestHost.world());
        }
        assertEquals(1, ConfigManager.DEFAULT_COLUMNS_PER_TICK);
    }

    @Test
    void commandOverridesResetWhenTheServerStarts() {
        // Both overrides are set before the event, so the assertions show that handling the event
        // clears them.
        ConfigManager.setRuntimeColumnsPerTick(9);
        ConfigManager.setRuntimeAnnouncements(false);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(host.server));
        assertFalse(ConfigManager.hasRuntimeColumnsPerTick() || ConfigManager.hasRuntimeAnnouncements());
        // With no override left, the effective value falls back to the configured default.
        assertEquals(ConfigManager.DEFAULT_COLUMNS_PER_TICK, ConfigManager.getEffectiveColumnsPerTick());
    }
}
