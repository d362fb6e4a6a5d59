/*
 * Runs the /endisaster subcommands as the host's player, through the dispatcher the host
 * registers. It checks each command's result, what the player was told, and the config values,
 * disasters, map pixels or client overlay the command changed. said() joins every message the
 * player received, so start() empties that list and answers() checks its last line. Each test
 * begins and ends with TestHost.clear. end() also empties the player's hand and moves them back to
 * the origin, since tectonicmap answers differently when a map is held.
 */
package com.ixtaren.extremedisasters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtaren.extremedisasters.client.XaeroTectonicOverlayData;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.Host;
import host.TestHost;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** S3-S8: the /endisaster subcommands through the dispatcher the host registers, run by the player. */
class CommandsTest {
    private final Host host = TestHost.get();
    private final ServerPlayer player = host.player;

    @BeforeEach
    void start() {
        TestHost.clear();
        // said() must see only this test's messages.
        player.received.clear();
    }

    @AfterEach
    void end() {
        // A map left in hand would change how tectonicmap answers in the next test.
        player.setMainHandItem(ItemStack.f_41583_);
        host.teleport(0, 64, 0, Level.f_46428_);
        TestHost.clear();
    }

    private String said() {
        return player.received.stream().map(Component::getString).collect(Collectors.joining("\n"));
    }

    /** Runs "/endisaster command": its result, and the last line the player was told. */
    private void answers(int result, String command, String lastLine) {
        assertEquals(result, host.command("endisaster " + command), command);
        // endsWith on the joined text checks the last line; the full text serves as the failure
        // message.
        assertTrue(said().endsWith(lastLine), said());
    }

    private HashSet<Disaster.Occurence> running(Disaster disaster) {
        // getOrDefault gives an empty set when the disaster has no entry, so callers can iterate
        // without a null check.
        return DisasterWorldData.get(player.m_284548_()).getOccurenceMap().getOrDefault(disaster, new HashSet<>());
    }

    /** A filled map with the given id (null: none) and data (null: none), in the player's hand. */
    private void holdMap(Integer id, MapItemSavedData data) {
        ItemStack stack = new ItemStack(Items.f_42573_, 1);
        // The map id goes in the item's "map" tag; without it the item points at no map.
        if (id != null) stack.m_41784_().m_128405_("map", id);
        // Registers the data in the overworld's saved data under "map_" plus the id, the name a
        // map with that id is looked up by.
        if (data != null) host.server.m_129783_().m_8895_().m_164855_("map_" + id, data);
        player.setMainHandItem(stack);
    }

    @Test
    void mapinfoSendsTheLegend() {
        assertEquals(1, host.command("endisaster mapinfo"));
        // The legend names the configured proximity radius.
        assertTrue(said().startsWith("Tectonic Map Legend") && said().contains("within " + ConfigManager.TECTONIC_PROXIMITY_RADIUS + " blocks"), said());
    }

    @Test
    void columnsPerTickReportsAndOverridesWithinItsBounds() {
        // With no argument the command returns the value in effect, here the configured default.
        assertEquals(ConfigManager.DEFAULT_COLUMNS_PER_TICK, host.command("endisaster columnsPerTick"));
        // Setting a value returns the new value.
        assertEquals(12, host.command("endisaster columnsPerTick 12"));
        answers(12, "columnsPerTick", "is 12 (temporary override).");
        // The parser refuses values outside 1..5000; the override stays.
        assertEquals(0, host.command("endisaster columnsPerTick 0"));
        assertEquals(0, host.command("endisaster columnsPerTick 5001"));
        assertEquals(12, ConfigManager.getEffectiveColumnsPerTick());
    }

    @Test
    void announcementsReportToggleAndSet() {
        // Results are 1 when announcements end up on, and 0 when they end up off or the argument
        // is refused. Here toggle turns them off and true turns them back on.
        assertEquals(1, host.command("endisaster announcements"));
        assertEquals(0, host.command("endisaster announcements toggle"));
        answers(0, "announcements", "disasters=false, apocalypses=false (temporary override).");
        assertEquals(1, host.command("endisaster announcements true"));
        // An unknown word is refused and leaves them on.
        assertEquals(0, host.command("endisaster announcements maybe"));
        assertTrue(ConfigManager.areDisasterAnnouncementsEnabled());
    }

    @Test
    void tectonicmapWithoutMapSyncsTheClientAndSendsTheLegend() {
        host.teleport(0, 64, -5000, Level.f_46428_);
        // The xz form puts the volcano at the default Y.
        assertEquals(1, host.command("endisaster spawn Volcano 300 -6000"));
        // With nothing in hand, tectonicmap syncs the client's Xaero overlay instead of drawing on
        // a map.
        answers(1, "tectonicmap", "refreshed on Xaero's maps.");
        assertTrue(said().contains("Tectonic Map Legend"));
        // One client tick brings the synced data into the overlay snapshot.
        Minecraft.m_91087_().tick();
        assertTrue(XaeroTectonicOverlayData.activeSnapshot().stream().anyMatch(a -> a.x() == 300 && a.z() == -6000));
    }

    @Test
    void tectonicmapDrawsBoundariesAquifersHotspotsAndActiveDisasters() {
        host.teleport(-600, 64, -5000, Level.f_46428_);
        host.command("endisaster spawn DivergentFault -466 -4888");
        host.command("endisaster spawn MeteorShower -1500 63 -5900");
        // host.giveMap(4) returns the data of the map the command then draws on.
        MapItemSavedData map = host.giveMap(4);
        assertEquals(1, host.command("endisaster tectonicmap"));
        // The three boundary kinds, and the active divergent fault's band (pink: no boundary here is).
        String drawn = new String(map.f_77891_, java.nio.charset.StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char from 0 to 255, so indexOf(b & 255) finds a colour
        // byte anywhere in the pixels; e.g. byte -1 is char 255.
        for (String colour : List.of(ConfigManager.TECTONIC_CONVERGENT_COLOR, ConfigManager.TECTONIC_DIVERGENT_COLOR, ConfigManager.TECTONIC_TRANSFORM_COLOR, "pink")) {
            assertTrue(drawn.indexOf(CommandTectonicMap.colorNameToByte(colour) & 255) >= 0, colour);
        }
        // The map's centre in block coordinates.
        int cx = map.f_256718_, cz = map.f_256789_;
        // Keeps only aquifers whose point lies within 1000 blocks of the centre on both axes.
        List<TectonicManager.TectonicAquifer> aquifers = TectonicManager.getAquifersInArea(cx - 1024, cx + 1024, cz - 1024, cz + 1024).stream()
                .filter(a -> Math.abs(a.x - cx) < 1000 && Math.abs(a.z - cz) < 1000).toList();
        assertEquals(2, aquifers.size());
        // Each of them is drawn in the aquifer colour at its own point.
        for (TectonicManager.TectonicAquifer a : aquifers) assertEquals(CommandTectonicMap.colorNameToByte(ConfigManager.TECTONIC_AQUIFER_COLOR), at(map, a.x, a.z));
        // The active meteor shower's origin is drawn white.
        assertEquals(CommandTectonicMap.colorNameToByte("white"), at(map, -1500, -5900));
        // No hotspot lies near the test area: a scale-0 map centred on one further west.
        TectonicManager.TectonicHotspot h = TectonicManager.getHotspotsInArea(-24000, -20000, -8000, -3000).get(0);
        MapItemSavedData hotspotMap = new MapItemSavedData(h.x, h.z, (byte) 0);
        // Id 9001 ties this data to the held map, so the command draws on it.
        holdMap(9001, hotspotMap);
        assertEquals(1, host.command("endisaster tectonicmap"));
        byte yellow = CommandTectonicMap.colorNameToByte(ConfigManager.TECTONIC_HOTSPOT_COLOR);
        // The hotspot colour shows at its point and 3 blocks east, so its mark spans more than one
        // pixel on a scale-0 map.
        assertTrue(at(hotspotMap, h.x, h.z) == yellow && at(hotspotMap, h.x + 3, h.z) == yellow);
    }

    private static byte at(MapItemSavedData map, int x, int z) {
        // Blocks per pixel: 2 to the power of the map's scale, e.g. 16 at scale 4.
        int scale = 1 << map.f_77890_;
        // Column and row are the offset from the centre in pixels plus 64, and each row is 128
        // bytes; at scale 4, x = centre + 40 gives column 66. Division truncates toward zero, so
        // offsets from -15 to 15 all land on column 64.
        return map.f_77891_[(x - map.f_256718_) / scale + 64 + ((z - map.f_256789_) / scale + 64) * 128];
    }

    @Test
    void tectonicmapRefusesWithoutTectonicDataAndMapsWithoutData() throws Exception {
        holdMap(null, null);
        // An item with no map id has no data.
        answers(0, "tectonicmap", "This map has no data.");
        holdMap(9002, null);
        // An id with nothing saved under it cannot be loaded.
        answers(0, "tectonicmap", "Could not load map data.");
        Field generated = TectonicManager.class.getDeclaredField("initialized");
        generated.setAccessible(true);
        // Marking the tectonic layout as not initialized makes the command refuse. The finally
        // block sets it back for later tests even when the check fails.
        generated.set(null, false);
        try {
            answers(0, "tectonicmap", "Make sure you are in the Overworld.");
        } finally {
            generated.set(null, true);
        }
    }

    @Test
    void spawnTakesXzAtDefaultYOrXyz() {
        host.teleport(0, 64, -5000, Level.f_46428_);
        int y = ConfigManager.DEFAULT_DISASTER_Y;
        // The xz form takes its Y from this field, which finally restores whatever the outcome.
        ConfigManager.DEFAULT_DISASTER_Y = -40;
        try {
            assertEquals(1, host.command("endisaster spawn Volcano 300 -6000"));
        } finally {
            ConfigManager.DEFAULT_DISASTER_Y = y;
        }
        // The xyz form uses the Y it is given.
        answers(1, "spawn Volcano 600 30 -6000", "Spawned Volcano at 600, 30, -6000.");
        // Both origins are compared as sets, so the order of the occurrences does not matter.
        assertEquals(java.util.Set.of(new BlockPos(300, -40, -6000), new BlockPos(600, 30, -6000)),
                running(Disasters.VOLCANO).stream().map(Disaster.Occurence::getOriginPos).collect(Collectors.toSet()));
    }

    @Test
    void spawnRefusesUnknownNamesOtherDimensionsAndPlacesTheDisasterRejects() {
        answers(0, "spawn Nothing 300 -6000", "Unknown disaster: Nothing");
        // Y -70 is refused with the disaster's own reason, and nothing is spawned.
        answers(0, "spawn Volcano 300 -70 -6000", "Volcano cannot spawn here. " + Disasters.VOLCANO.getCommandErrorReason());
        assertTrue(running(Disasters.VOLCANO).isEmpty());
        // The player moves to the Nether, where Volcano is refused.
        host.teleport(0, 64, -5000, ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("the_nether")));
        answers(0, "spawn Volcano 300 -6000", "Volcano cannot spawn in this dimension.");
        assertTrue(running(Disasters.VOLCANO).isEmpty());
    }

    @Test
    void skipAdvancesRunningSkippableOccurencesAndRefusesWhenNoneRuns() {
        host.teleport(0, 64, -5000, Level.f_46428_);
        answers(0, "skip Volcano", "No skippable Volcano is running in this dimension.");
        host.command("endisaster spawn Sinkhole 300 63 -6000");
        // A running Sinkhole gives the same refusal, so it does not count as skippable.
        answers(0, "skip Sinkhole", "No skippable Sinkhole is running in this dimension.");
        host.command("endisaster spawn Volcano 300 40 -6000");
        Disaster.Occurence volcano = running(Disasters.VOLCANO).iterator().next();
        // A fresh volcano starts in TREMORS; one skip moves it to CONSTRUCTING and tells the
        // player.
        assertEquals("TREMORS", volcano.getStatusInfo());
        answers(1, "skip Volcano", "Skipped 1 Volcano.");
        assertEquals("CONSTRUCTING", volcano.getStatusInfo());
        assertTrue(said().contains("tremors stage skipped"));
    }

    @Test
    void consoleAndUnprivilegedSourcesAreRefused() throws Exception {
        // The console (no entity) is told "This command must be run by a player." on standard output.
        CommandSourceStack console = new CommandSourceStack("Server", null, host.server.m_129783_(), 4);
        for (String command : List.of("tectonicmap", "mapinfo", "skip Volcano")) {
            // Each command returns 0 instead of throwing.
            assertEquals(0, host.dispatcher.execute("endisaster " + command, console), command);
        }
        // Permission level 1 falls short of what endisaster requires, so the dispatcher cannot
        // parse the command and throws.
        CommandSourceStack unprivileged = new CommandSourceStack("Guest", player, player.m_284548_(), 1);
        assertThrows(CommandSyntaxException.class, () -> host.dispatcher.execute("endisaster mapinfo", unprivileged));
    }
}
