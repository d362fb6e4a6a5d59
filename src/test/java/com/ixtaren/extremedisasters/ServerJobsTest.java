/*
 * Exercises the mod's server-side jobs by ticking the shared test host's server: tectonic map
 * generation on level load, automatic disaster rolls, zone enter and leave chat messages, saving
 * and resuming disaster data, loaded-chunk tracking, deferred relighting and the watchdog setting.
 * Each test moves the player into its own part of the area and reads results back through the
 * running and saved helpers. After every test, back calls TestHost.clear and returns the player to
 * 0.5, 64, 0.5 with one tick. Tests that change ConfigManager statics or regenerate the tectonic
 * map restore them in finally blocks, because those values are shared by every later test.
 */
package com.ixtaren.extremedisasters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import host.TestHost;

import net.minecraft.network.chat.Component;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** S9, S10, S13-S18: what the server does by itself as the world ticks (area x -1500..1500, z 3000..8000). */
class ServerJobsTest {
    private final Host host = TestHost.get();
    private final ServerLevel overworld = host.server.m_129783_();
    /**
     * Kept squared because it is passed as the distance limit to nearestBoundary and
     * nearestAquifer; for example, a radius of 100 gives 10000.
     */
    private final int radiusSq = ConfigManager.TECTONIC_PROXIMITY_RADIUS * ConfigManager.TECTONIC_PROXIMITY_RADIUS;

    @AfterEach
    void back() {
        TestHost.clear();
        host.teleport(0.5, 64, 0.5, Level.f_46428_);
        host.tick(1);
    }

    /** Moves the player, ticks once and returns the messages it got. */
    private List<String> moveTo(int x, int z) {
        // Records the size of the player's full message history first, so the sublist below holds
        // only messages that arrived during this move's single tick.
        int n = host.player.received.size();
        host.teleport(x + 0.5, 64, z + 0.5, Level.f_46428_);
        host.tick(1);
        return host.player.received.subList(n, host.player.received.size()).stream().map(Component::getString).toList();
    }

    private Set<Disaster.Occurence> running(Disaster disaster) {
        // The fresh empty set is returned but never put into the map, so callers can call isEmpty
        // or iterator without checking for null.
        return DisasterWorldData.get(overworld).getOccurenceMap().getOrDefault(disaster, new HashSet<>());
    }

    /** What the next start reads: the mod's own load from the level's data folder. */
    private static DisasterWorldData saved() {
        // Opens a separate storage over the world folder's data directory, so this reads what
        // saveAll wrote to disk rather than the live object. The name must match the one the mod
        // saves under, which is the same name used when the copy is installed in the resume test.
        return new DimensionDataStorage(TestHost.world().resolve("data"))
                .m_164861_(DisasterWorldData::load, DisasterWorldData::create, "extremenaturaldisasters_disasters");
    }

    private static boolean inArea(int x, int z) {
        // Accepted points lie at z 6500 or below, which keeps them clear of the z 7000 and 7900
        // spots used by the save and lighting tests.
        return x >= -1500 && x <= 1500 && z >= 3000 && z <= 6500;
    }

    private TectonicManager.TectonicAquifer loneAquifer() {
        // The limit of 4 * radiusSq means no boundary within twice the proximity radius; for
        // example, radius 100 means nothing within 200 blocks. orElseThrow fails the test if no
        // such aquifer exists.
        return TectonicManager.getAquifersInArea(-1500, 1500, 3000, 6500).stream()
                .filter(a -> inArea(a.x, a.z) && TectonicManager.nearestBoundary(a.x, a.z, 4 * radiusSq) == null)
                .findFirst().orElseThrow();
    }

    private static List<String> mapInArea() {
        // Each boundary becomes its type followed by every waypoint's Arrays.toString, so two maps
        // compare equal only if every type and waypoint matches, in order.
        return TectonicManager.getBoundariesInArea(-1500, 1500, 3000, 8000).stream()
                .map(b -> b.type + b.waypoints.stream().map(Arrays::toString).collect(Collectors.joining())).toList();
    }

    @Test
    void tectonicMapIsMadeFromTheWorldSeedOnOverworldLoad() {
        List<String> fromSeed = mapInArea();
        try {
            // A seed one off the world's produces a different map, so the next assertion can tell
            // whether the load event rebuilt it.
            TectonicManager.generate(overworld.m_7328_() + 1, ConfigManager.TECTONIC_PLATE_CELL_SIZE, 40, 1);
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(host.server.m_129880_(Level.f_46429_)));
            assertNotEquals(fromSeed, mapInArea(), "the nether's load leaves the map alone");
        } finally {
            // Posting the load for this level rebuilds the map from the world seed. Doing it in
            // finally means later tests see that map even if the assertion above fails.
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        }
        assertEquals(fromSeed, mapInArea());
    }

    @Test
    void autoRollSpawnsMeteorsInInhabitedChunksAndFeatureDisastersOnceChunksAreOldEnough() {
        int interval = ConfigManager.DISASTER_BASE_INTERVAL, age = ConfigManager.TECTONIC_MIN_CHUNK_AGE;
        int separation = ConfigManager.GLOBAL_DISASTER_MIN_SEPARATION, days = ConfigManager.METEOR_MIN_DAYS;
        Double sinkhole = ConfigManager.DISASTER_CHANCES.get(Disasters.SINKHOLE), meteor = ConfigManager.DISASTER_CHANCES.get(Disasters.METEOR);
        try {
            // An interval of 1 rolls on every chance, and a minimum chunk age of Integer.MAX_VALUE
            // makes no chunk old enough, so only the meteor can start at first.
            ConfigManager.DISASTER_BASE_INTERVAL = 1;
            ConfigManager.TECTONIC_MIN_CHUNK_AGE = Integer.MAX_VALUE;
            ConfigManager.GLOBAL_DISASTER_MIN_SEPARATION = 0;
            ConfigManager.METEOR_MIN_DAYS = 0;
            ConfigManager.DISASTER_CHANCES.put(Disasters.SINKHOLE, 1.0);
            ConfigManager.DISASTER_CHANCES.put(Disasters.METEOR, 1.0);
            TectonicManager.TectonicAquifer aquifer = loneAquifer();
            moveTo(aquifer.x, aquifer.z);
            host.tick(20);
            assertFalse(running(Disasters.METEOR).isEmpty(), "meteors need only inhabited chunks");
            assertTrue(running(Disasters.SINKHOLE).isEmpty(), "chunks younger than minChunkAgeTicks are refused");

            // With the age limit lowered to 1, the same chunks qualify within the next 10 ticks.
            ConfigManager.TECTONIC_MIN_CHUNK_AGE = 1;
            host.tick(10);
            assertFalse(running(Disasters.SINKHOLE).isEmpty());
            var origin = running(Disasters.SINKHOLE).iterator().next().getOriginPos();
            // The sinkhole's origin must lie within the proximity radius plus 12 plus its maximum
            // spawn distance from the aquifer; for example, 100 + 12 + 30 gives 142 blocks.
            double reach = ConfigManager.TECTONIC_PROXIMITY_RADIUS + 12 + ConfigManager.getSpawnDistMax(Disasters.SINKHOLE);
            assertTrue(Math.hypot(origin.m_123341_() - aquifer.x, origin.m_123343_() - aquifer.z) <= reach, "near the aquifer: " + origin);
        } finally {
            ConfigManager.DISASTER_BASE_INTERVAL = interval;
            ConfigManager.TECTONIC_MIN_CHUNK_AGE = age;
            ConfigManager.GLOBAL_DISASTER_MIN_SEPARATION = separation;
            ConfigManager.METEOR_MIN_DAYS = days;
            ConfigManager.DISASTER_CHANCES.put(Disasters.SINKHOLE, sinkhole);
            ConfigManager.DISASTER_CHANCES.put(Disasters.METEOR, meteor);
        }
    }

    @Test
    void tectonicZoneMessagesOnEnterAndLeave() {
        int[] point = TectonicManager.getBoundariesInArea(-1500, 1500, 3000, 6500).stream().flatMap(b -> b.waypoints.stream())
                .filter(w -> inArea(w[0], w[1])).findFirst().orElseThrow();
        // The expected message text is the lower-cased boundary type followed by the zone suffix.
        String boundary = TectonicManager.nearestBoundary(point[0], point[1], 0).type.name().toLowerCase() + " plate boundary zone";
        // Checked with contains, because other messages arriving in the same tick must not fail
        // it.
        assertTrue(moveTo(point[0], point[1]).contains("Entering " + boundary));
        TectonicManager.TectonicAquifer aquifer = loneAquifer();
        // Compared as an exact list, so the leave message must come before the enter message.
        assertEquals(List.of("Leaving " + boundary, "Entering unstable aquifer zone"), moveTo(aquifer.x, aquifer.z));
        try {
            // One hotspot in every cell, so the area has one.
            TectonicManager.generate(overworld.m_7328_(), ConfigManager.TECTONIC_PLATE_CELL_SIZE, ConfigManager.TECTONIC_AQUIFER_COUNT, 16);
            // The hotspot must have neither a boundary nor an aquifer within the proximity radius,
            // so entering it is the only zone change on this move.
            TectonicManager.TectonicHotspot hotspot = TectonicManager.getHotspotsInArea(-1500, 1500, 3000, 6500).stream()
                    .filter(h -> inArea(h.x, h.z) && TectonicManager.nearestBoundary(h.x, h.z, radiusSq) == null
                            && TectonicManager.nearestAquifer(h.x, h.z, radiusSq) == null).findFirst().orElseThrow();
            assertEquals(List.of("Leaving unstable aquifer zone", "Entering tectonic hotspot zone"), moveTo(hotspot.x, hotspot.z));
        } finally {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(overworld));
        }
    }

    @Test
    void activeDisasterZoneMessagesOnEnterAndLeave() {
        assertEquals(1, host.command("endisaster spawn Earthquake -1000 64 4000"));
        // -980 is 20 blocks from the origin. The enter message must begin with the warning sign
        // and end with the origin coordinates.
        assertTrue(moveTo(-980, 4000).stream().anyMatch(m -> m.startsWith("\u26a0 Entering Earthquake") && m.endsWith("(origin: -1000, 4000)")));
        // -600 is 400 blocks from the origin, which is outside the earthquake's zone.
        assertTrue(moveTo(-600, 4000).contains("\u2714 Leaving Earthquake zone"));
    }

    @Test
    void savedDisasterDataResumesAndDropsFinishedOnes() {
        // Moves there first so the chunks at the spawn point are loaded before the commands run.
        moveTo(500, 7000);
        assertEquals(1, host.command("endisaster spawn FaultLine 500 64 7000"));
        assertEquals(1, host.command("endisaster spawn ConvergentFault 500 64 7000"));
        // Their geometry is computed off-thread; a save right away waits for it, so the next start has all of it.
        Disaster.Occurence fault = running(Disasters.FAULT_LINE).iterator().next();
        Disaster.Occurence ridge = running(Disasters.CONVERGENT_FAULT).iterator().next();
        host.server.saveAll();
        DisasterWorldData first = saved();
        assertEquals(fault.getStatusInfo(), first.getOccurenceMap().get(Disasters.FAULT_LINE).iterator().next().getStatusInfo());
        assertEquals(ridge.getStatusInfo(), first.getOccurenceMap().get(Disasters.CONVERGENT_FAULT).iterator().next().getStatusInfo());
        assertEquals(1, host.command("endisaster spawn Earthquake 560 64 7000"));
        // One tick before saving, so the second save holds the earthquake as still running.
        host.tick(1);
        host.server.saveAll();
        Disaster.Occurence quake = running(Disasters.EARTHQUAKE).iterator().next();
        // Captured after the first save; the last assertion on the reloaded fault line shows that
        // its status moved on and that the later save holds the newer value.
        String firstSaved = fault.getStatusInfo();
        // Capped at 700 ticks, so an earthquake that never ends fails the assertion instead of
        // hanging the test.
        for (int i = 0; i < 700 && running(Disasters.EARTHQUAKE).contains(quake); i++) {
            host.tick(1);
        }
        assertFalse(running(Disasters.EARTHQUAKE).contains(quake), "the earthquake finished");
        assertEquals(1, host.command("endisaster spawn Volcano 400 64 7000"));
        host.tick(1);
        host.server.saveAll();

        DisasterWorldData saved = saved();
        // The earthquake was in the second save; the third save, made after it ended, must not
        // contain it.
        assertTrue(saved.getOccurenceMap().getOrDefault(Disasters.EARTHQUAKE, new HashSet<>()).isEmpty(), "a finished one stays gone");
        Disaster.Occurence back = saved.getOccurenceMap().get(Disasters.FAULT_LINE).iterator().next();
        assertEquals(fault.getOriginPos(), back.getOriginPos());
        assertEquals(fault.getStatusInfo(), back.getStatusInfo());
        assertNotEquals(firstSaved, back.getStatusInfo());

        // The next start ticks what it read back: the volcano's tremor goes on, and the volcano builds once it ends.
        overworld.m_8895_().m_164855_("extremenaturaldisasters_disasters", saved);
        Disaster.Occurence tremor = running(DisasterVolcano.TREMOR_DISASTER).iterator().next();
        Disaster.Occurence volcano = running(Disasters.VOLCANO).iterator().next();
        host.tick(1);
        assertTrue(running(DisasterVolcano.TREMOR_DISASTER).contains(tremor));
        assertEquals("TREMORS", volcano.getStatusInfo());
        for (int i = 0; i < 2000 && running(DisasterVolcano.TREMOR_DISASTER).contains(tremor); i++) host.tick(1);
        assertFalse(running(DisasterVolcano.TREMOR_DISASTER).contains(tremor), "the tremor finished");
        host.tick(1);
        // One tick after the tremor is gone, the volcano moves from TREMORS to CONSTRUCTING.
        assertEquals("CONSTRUCTING", volcano.getStatusInfo());
    }

    @Test
    void loadedChunkTrackerFollowsLoadsAndUnloads() {
        moveTo(-1400, 3100);
        Set<ChunkPos> loaded = overworld.loadedChunks().stream().map(LevelChunk::m_7697_).collect(Collectors.toSet());
        assertEquals(loaded, new HashSet<>(LoadedChunkTracker.getLoadedChunks(overworld)));
        // Chunk 0,0, where back left the player, must be absent, which shows that unloads are
        // tracked as well as loads.
        assertTrue(loaded.contains(host.player.m_146902_()) && !loaded.contains(new ChunkPos(0, 0)));
    }

    @Test
    void markedChunkIsRelitOnceWhenSentToThePlayer() {
        ThreadedLevelLightEngine light = overworld.m_7726_().m_7827_();
        DeferredChunkLighting.mark(overworld, 1300, 70, 7900);
        // chunksLit is read just before the move, so only relights caused by this move are
        // counted.
        int lit = light.chunksLit;
        moveTo(1300, 7900);
        assertEquals(lit + 1, light.chunksLit, "only the marked chunk is relit");
        moveTo(1300, 7300);
        // Moving 600 blocks away and back sends the chunk again; an unchanged count shows the mark
        // was used up the first time.
        moveTo(1300, 7900);
        assertEquals(lit + 1, light.chunksLit, "its marks were used up");
    }

    @Test
    void watchdogIsDisabledOnADedicatedServerWhenOptedIn(@TempDir Path dir) {
        boolean disable = ConfigManager.DISABLE_SERVER_WATCHDOG;
        // Both servers share the temporary directory; only the flag differs between the two
        // starting events.
        DedicatedServer optedIn = new DedicatedServer(dir), optedOut = new DedicatedServer(dir);
        try {
            ConfigManager.DISABLE_SERVER_WATCHDOG = true;
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(optedIn));
            ConfigManager.DISABLE_SERVER_WATCHDOG = false;
            MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(optedOut));
        } finally {
            // Restored before the asserts, so a failing assert cannot leave the watchdog flag
            // changed for later tests.
            ConfigManager.DISABLE_SERVER_WATCHDOG = disable;
        }
        assertEquals(-1L, optedIn.m_7913_().maxTickTime());
        assertEquals(60000L, optedOut.m_7913_().maxTickTime());
    }
}
