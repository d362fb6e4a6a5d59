/*
 * Drives each apocalypse through the test host's server. A test changes ConfigManager's public
 * static fields through set, moves the player into the apocalypse area, starts the apocalypse with
 * the endisaster command, ticks the server, and checks blocks, game rules, weather, chat and the
 * apocalypses' static state. The host, its level and those static fields outlive a single test. So
 * back() runs after each one: it skips whatever is still running, clears the host, puts every
 * changed field back and returns the player to the origin. assertBackToNormal is the shared check
 * that an ended apocalypse left nothing switched on.
 */
package com.ixtaren.extremedisasters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import host.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundChunksBiomesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** A1-A6 and S11: the apocalypses from their start to their end (area x -6000..-2000, z -3000..3000). */
class ApocalypsesTest {
    private final Host host = TestHost.get();
    private final ServerLevel level = host.server.m_129783_();
    /**
     * Original values of the config fields a test changed, keyed by field name; back() writes them
     * back.
     */
    private final Map<String, Object> savedConfig = new HashMap<>();

    @AfterEach
    void back() throws ReflectiveOperationException {
        // Whatever a failed test left running is ended through its own skip, before the config comes back.
        for (int i = 0; i < 30 && !running().isEmpty(); i++) {
            // A skip advances an apocalypse by one stage, so one with several stages can need
            // several rounds. The cap of 30 rounds ends the loop even if something never stops.
            running().forEach(d -> host.command("endisaster skip " + d));
            host.tick(1);
        }
        TestHost.clear();
        // Reflection with a null target writes the static field; getField reaches only public
        // fields.
        for (Map.Entry<String, Object> e : savedConfig.entrySet()) ConfigManager.class.getField(e.getKey()).set(null, e.getValue());
        host.teleport(0.5, 64, 0.5, Level.f_46428_);
        host.tick(1);
    }

    private void set(String field, Object value) {
        try {
            // putIfAbsent keeps the value from before the first change. So a field set twice in
            // one test, such as APOCALYPSE_NONE_WEIGHT set to 1 and then 0, still gets its
            // original back.
            savedConfig.putIfAbsent(field, ConfigManager.class.getField(field).get(null));
            ConfigManager.class.getField(field).set(null, value);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so the tests need no throws clause for them.
            throw new IllegalStateException(e);
        }
    }

    private Set<Disaster> running() {
        // Only Apocalypse keys count, and a key whose occurrence set is empty counts as not
        // running.
        return DisasterWorldData.get(level).getOccurenceMap().entrySet().stream()
                .filter(e -> e.getKey() instanceof Apocalypse && !e.getValue().isEmpty()).map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    private void moveTo(int x, int z) {
        // Centre of the block, at y 64, one above the flat ground whose top is at 63.
        host.teleport(x + 0.5, 64, z + 0.5, Level.f_46428_);
    }

    private Block block(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    private String chatSince(int n) {
        // Only messages received from index n on, so a test sees what arrived after it took n.
        return host.player.received.subList(n, host.player.received.size()).stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    private boolean rule(GameRules.Key<GameRules.BooleanValue> key) {
        return level.m_46469_().m_46170_(key).m_46223_();
    }

    private Holder<Biome> biome(String name) {
        // Looks the biome up by name in the level's biome registry; orElseThrow fails the test if
        // no such biome exists.
        return level.m_9598_().m_175515_(Registries.f_256952_).m_203636_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name))).orElseThrow();
    }

    private static boolean allSectionsReport(LevelChunk chunk, Holder<Biome> biome) {
        // Samples one biome cell, at (1, 2, 3) of each section, and compares holders by identity.
        // So every section must report exactly the given registry entry.
        return Arrays.stream(chunk.m_7103_()).allMatch(s -> s.m_204433_(1, 2, 3) == biome);
    }

    /**
     * Counts the given block at height y over every column of each loaded chunk. The result
     * therefore depends on which chunks the player's position keeps loaded.
     */
    private int countInLoadedChunks(Block block, int y) {
        int n = 0;
        for (LevelChunk chunk : level.loadedChunks()) {
            // i runs over the chunk's 16 x 16 columns: i % 16 is the x offset and i / 16 the z
            // offset, e.g. i = 37 is x + 5, z + 2.
            for (int i = 0; i < 256; i++) n += chunk.m_8055_(new BlockPos(chunk.m_7697_().m_45604_() + i % 16, y, chunk.m_7697_().m_45605_() + i / 16)).m_60713_(block) ? 1 : 0;
        }
        return n;
    }

    /** Nothing an apocalypse switches globally is left switched once it has ended. */
    private void assertBackToNormal() {
        assertTrue(running().isEmpty());
        assertTrue(rule(GameRules.f_46150_) && rule(GameRules.f_254725_), "weather cycle and water source conversion back on");
        assertTrue(ApocalypseFlood.DIM_FLOODS.isEmpty() && ApocalypseSnow.DIM_SNOW_LEVEL.isEmpty() && ApocalypseSolar.DIM_SOLAR_STATE.isEmpty());
        assertTrue(ApocalypseBiomeManager.ACTIVE_OVERRIDE.isEmpty());
        assertFalse(ApocalypseSolar.active);
    }

    @ParameterizedTest
    @CsvSource({"FloodWaterApocalypse, -5600, water", "FloodLavaApocalypse, -4800, lava"})
    void floodRisesLayerByLayerInLoadedChunksToMaxFloodYThenEnds(String name, int x, String liquidName) {
        // Looks the liquid block up by the registry name in the CSV row.
        Block liquid = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(liquidName));
        set("FLOOD_APOC_BLOCK_COOLDOWN", 2);
        set("FLOOD_WATER_MAX_Y", 66);
        set("FLOOD_LAVA_MAX_Y", 66);
        int z = -2500;
        moveTo(x, z);
        int n = host.player.received.size();
        // The command returns 1 when the apocalypse was spawned.
        assertEquals(1, host.command("endisaster spawn " + name + " " + x + " " + z));
        assertTrue(chatSince(n).contains(name + " has begun! The liquid will rise up to Y 66."));
        host.tick(1);
        assertFalse(rule(GameRules.f_46150_), "the weather cycle stops");
        assertTrue(level.raining);
        // After one tick the first layer has not appeared yet.
        assertSame(Blocks.f_50016_, block(x, 64, z));
        // Each round of two ticks adds one layer under the 2-tick cooldown: y 64, then 65, then
        // 66.
        for (int y = 64; y <= 66; y++) {
            if (y == 66) {
                // chunks loaded while it runs are filled to the flood's level at once
                z += 400;
                moveTo(x, z);
                // The chunk just loaded already holds liquid at 65 before the next two ticks, with
                // the grass at 63 kept beneath it.
                assertSame(liquid, block(x, 65, z));
                assertSame(Blocks.f_50440_, block(x, 63, z));
            }
            host.tick(2);
            assertSame(liquid, block(x, y, z));
            // A point 70 blocks off on both axes lies in another chunk, so the rise must cover the
            // loaded chunks and not just the origin's.
            assertSame(liquid, block(x + 70, y, z - 70));
            assertSame(Blocks.f_50016_, block(x, y + 1, z));
        }
        // No further tick is run: once the flood stands at its max Y of 66 it has already ended
        // and restored every global switch.
        assertBackToNormal();
    }

    @Test
    void snowFreezesWaterAndStacksSnowLayersUntilSkipped() {
        int x = -4000, z = -2500;
        moveTo(x, z);
        // a pit down to water at y 60; the flat ground is at sea level, where the snow starts
        for (int y = 61; y <= 63; y++) level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(new BlockPos(x, 60, z), Blocks.f_49990_.m_49966_(), 3);
        int n = host.player.received.size();
        host.command("endisaster spawn SnowApocalypse " + x + " " + z);
        assertTrue(chatSince(n).contains("A snow apocalypse has begun! Snow and ice are building up."));
        BlockPos top = new BlockPos(x, 63, z);
        // Ticks until the top of the pit holds two snow layers, for at most 150 ticks, so a
        // stalled snowfall fails at the assertion below.
        for (int i = 0; i < 150 && !(level.m_8055_(top).m_60713_(Blocks.f_50125_) && level.m_8055_(top).m_61143_(BlockStateProperties.f_61417_) == 2); i++) {
            host.tick(1);
        }
        assertEquals(2, level.m_8055_(top).m_61143_(BlockStateProperties.f_61417_), "the second layer rests on the first");
        assertSame(Blocks.f_50568_, block(x, 60, z), "the water froze");
        assertSame(Blocks.f_50127_, block(x, 61, z));
        assertSame(Blocks.f_50127_, block(x, 62, z));
        assertSame(Blocks.f_50440_, block(x + 1, 63, z), "ground at the snow's level is left");
        assertFalse(rule(GameRules.f_46150_));
        assertTrue(level.raining);
        host.command("endisaster skip SnowApocalypse");
        // One skip and one tick end the snow apocalypse.
        host.tick(1);
        assertBackToNormal();
    }

    @Test
    void solarStagesAdvanceWithTheirMessagesAndConversionsAndSkipAdvancesOne() {
        set("SOLAR_APOC_MIN_DAYS", 0);
        for (String stage : List.of("WARNING", "HEAT_WAVE", "DRYING", "SOLAR_FLARES", "SCORCHING", "IGNITING", "MELTING", "INFERNO")) {
            set("SOLAR_APOC_DURATION_" + stage, 20);
        }
        set("SOLAR_APOC_CONVERSIONS_PER_TICK", 800);
        // With minimum days at 0 and each of the eight stages at 20 ticks, the whole run fits in a
        // few hundred ticks.
        int x = -5600, z = 0;
        moveTo(x, z);
        int n = host.player.received.size();
        assertEquals(1, host.command("endisaster spawn SolarApocalypse " + x + " " + z));
        // Ten ticks into the warning stage, with up to 800 conversions a tick already turning
        // grass near the player.
        host.tick(10);
        Disaster.Occurence solar = DisasterWorldData.get(level).getOccurenceMap().get(Apocalypses.SOLAR_APOCALYPSE).iterator().next();
        assertEquals("WARNING", solar.getStatusInfo());
        assertTrue(countInLoadedChunks(Blocks.f_152481_, 63) > 0, "grass turns to dirt path");
        MobEffectInstance fatigue = host.player.m_21124_(BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation("mining_fatigue")));
        assertNotNull(fatigue, "the exposed player tires");
        assertFalse(rule(GameRules.f_46150_) || rule(GameRules.f_254725_));
        // A skip advances the stage at once, without a tick.
        host.command("endisaster skip SolarApocalypse");
        assertEquals("HEAT_WAVE", solar.getStatusInfo());
        host.tick(10);
        // chunks loaded now are brought to the stage and its progress at once, from their top block down
        moveTo(x, z + 400);
        // The chunks loaded by the move already show dirt path at 63 and the next conversion one
        // block below.
        assertTrue(countInLoadedChunks(Blocks.f_152481_, 63) > 0);
        assertTrue(countInLoadedChunks(Blocks.f_50546_, 62) > 0);
        // This makes 140 ticks after the skip: 20 for the heat wave plus 20 for each of the six
        // later stages. So every stage through inferno has run and ended.
        host.tick(10 + 6 * 20);
        String chat = chatSince(n);
        int at = 0;
        for (String part : List.of("Solar warning:", "Heat wave:", "Drying:", "Solar flares:", "Scorching:", "Igniting:", "Melting:",
                "Inferno: magma turns to lava; the heat reaches 20 blocks deep.", "The solar apocalypse has ended.")) {
            // Each search starts at the previous match, so the messages must have arrived in this
            // order.
            at = chat.indexOf(part, at);
            assertTrue(at >= 0, part + " in order in " + chat);
        }
        // At y 55 the stone has either melted or been replaced by lava.
        assertTrue(countInLoadedChunks(Blocks.f_50450_, 55) + countInLoadedChunks(Blocks.f_49991_, 55) > 0, "stone melts at last");
        assertBackToNormal();
    }

    @Test
    void noneChangesNothingEndsAtOnceAndHoldsOffOthersWhileListed() {
        int x = -4800, z = 0;
        moveTo(x, z);
        // The chunk source's count of block changes; it must not move while None runs.
        int changes = level.m_7726_().blockChanges;
        assertEquals(1, host.command("endisaster spawn Apocalypse_None " + x + " " + z));
        // A second spawn returns 0 while None is listed.
        assertEquals(0, host.command("endisaster spawn SnowApocalypse " + x + " " + z));
        host.tick(1);
        // After a single tick None has ended without changing a block.
        assertEquals(changes, level.m_7726_().blockChanges);
        assertSame(Blocks.f_50016_, block(x, 64, z));
        assertBackToNormal();
    }

    @Test
    void sectionsReportTheOverrideBiomeWhileAnApocalypseRunsAndTheirOwnAfter() {
        int x = -3200, z = -2500;
        moveTo(x, z);
        // Chunk coordinates come from shifting out the 4 bits of the in-chunk offset: -3200 >> 4
        // is -200, and -2500 >> 4 is -157.
        LevelChunk here = level.m_6325_(x >> 4, z >> 4);
        List<?> sent = host.player.f_8906_.sent;
        // Only packets sent after this index are searched for the biome update.
        int packets = sent.size();
        host.command("endisaster spawn SnowApocalypse " + x + " " + z);
        host.tick(1);
        assertTrue(allSectionsReport(here, biome("snowy_slopes")));
        assertTrue(sent.subList(packets, sent.size()).stream().anyMatch(p -> p instanceof ClientboundChunksBiomesPacket b && b.chunks().contains(here.m_7697_())));
        // chunks left behind get their own biomes back when they unload; chunks loaded meanwhile get the override
        moveTo(x, z + 400);
        LevelChunk there = level.m_6325_(x >> 4, (z + 400) >> 4);
        // The move 400 blocks along z unloads the first chunk, whose sections report plains again.
        assertTrue(allSectionsReport(here, biome("plains")));
        assertTrue(allSectionsReport(there, biome("snowy_slopes")));
        host.command("endisaster skip SnowApocalypse");
        host.tick(1);
        // After the skip and one tick, the override is gone from the chunks still loaded too.
        assertTrue(allSectionsReport(there, biome("plains")));
        assertBackToNormal();
    }

    @Test
    void autoRollSpawnsByWeightAndNoneMeansNothing() {
        for (String weight : List.of("FLOOD_WATER_WEIGHT", "FLOOD_LAVA_WEIGHT", "SNOW_WEIGHT", "SOLAR_APOC_WEIGHT")) set(weight, 0);
        set("APOCALYPSE_NONE_WEIGHT", 1);
        set("APOCALYPSE_CHECK_INTERVAL", 1);
        set("APOCALYPSE_AUTO_SPAWN", true);
        set("FLOOD_APOC_BLOCK_COOLDOWN", 1);
        set("FLOOD_LAVA_MAX_Y", 64);
        int x = -4000, z = 0;
        moveTo(x, z);
        // With every other weight at 0, each roll can only pick None.
        host.tick(3);
        assertTrue(running().isEmpty(), "None is rolled and nothing spawns");
        set("APOCALYPSE_NONE_WEIGHT", 0);
        set("FLOOD_LAVA_WEIGHT", 1);
        int n = host.player.received.size();
        // With lava now holding the only weight, the next roll starts the lava flood.
        host.tick(1);
        set("APOCALYPSE_AUTO_SPAWN", false);
        // Auto spawning was turned off right after that tick, so exactly the one flood runs.
        assertEquals(Set.of(Apocalypses.FLOOD_LAVA_APOCALYPSE), running());
        assertTrue(chatSince(n).contains("An apocalypse has begun: FloodLavaApocalypse"));
        host.tick(2);
        // A lava max Y of 64 and a cooldown of 1 let two ticks raise the single layer, which also
        // ends the flood.
        assertSame(Blocks.f_49991_, block(x, 64, z));
        assertBackToNormal();
    }
}
