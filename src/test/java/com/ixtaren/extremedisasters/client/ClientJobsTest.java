/*
 * Exercises the mod's client side through the test host's client: tectonic data reaching the
 * client, volcanic smoke messages drawn as puffs or replaced by vanilla particles, and the Xaero
 * world map, Xaero minimap and JourneyMap overlays together with their shared toggle. Tests
 * teleport the player into the x 6000..9000 area and tick the server and client. After every test,
 * back turns the overlay back on, clears the host and returns the player to 0.5, 64, 0.5. Frame
 * checks go through puffsDrawn, which renders one frame and reads BufferUploader's draw counters.
 */
package com.ixtaren.extremedisasters.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtaren.extremedisasters.CommandTectonicMap;
import com.ixtaren.extremedisasters.ConfigManager;
import com.ixtaren.extremedisasters.TectonicManager;
import com.ixtaren.extremedisasters.client.particle.FireTrailParticle;
import com.ixtaren.extremedisasters.network.ModNetworking;
import com.ixtaren.extremedisasters.network.VolcanicSmokeMessage;
import com.mojang.blaze3d.vertex.BufferUploader;

import host.Host;
import host.TestHost;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import journeymap.client.api.ClientAPI;
import journeymap.client.ui.fullscreen.Fullscreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import xaero.common.minimap.render.MinimapRenderer;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;

/** C1-C9: the network messages and the client's overlays as the start's client shows them (area x 6000..9000, z -3000..3000). */
class ClientJobsTest {
    private final Host host = TestHost.get();
    private final Minecraft mc = Minecraft.m_91087_();

    @AfterEach
    void back() {
        // Re-enabled first, so a test that ends with the overlay off does not leave later tests
        // without overlays.
        XaeroOverlayToggle.setEnabled(true);
        TestHost.clear();
        host.teleport(0.5, 64, 0.5, Level.f_46428_);
        host.tick(1);
    }

    private void moveTo(int x, int z, int ticks) {
        host.teleport(x + 0.5, 64, z + 0.5, Level.f_46428_);
        host.tick(ticks);
    }

    /** Stands on a convergent boundary of the area, away from its ends (chunks loaded and mapped); returns the point. */
    private int[] standOnBoundary() {
        // Keeps convergent waypoints at least 100 blocks inside the area's edges, then takes the
        // middle one; for example, 9 points gives index 4.
        List<int[]> points = TectonicManager.getBoundariesInArea(6000, 9000, -3000, 3000).stream()
                .filter(b -> b.type == TectonicManager.BoundaryType.CONVERGENT).flatMap(b -> b.waypoints.stream())
                .filter(w -> w[0] > 6100 && w[0] < 8900 && Math.abs(w[1]) < 2900).toList();
        int[] p = points.get(points.size() / 2);
        // Three ticks give the chunks around the point time to load and be mapped.
        moveTo(p[0], p[1], 3);
        return p;
    }

    /** A point of the area with no tectonic feature within minimap reach. */
    private int[] quietPoint() {
        int reach = ConfigManager.TECTONIC_PROXIMITY_RADIUS + 150;
        IntPredicate free = i -> {
            // Walks a 20 by 20 grid: x runs 6200..8670 in steps of 130 and z runs -2800..2520 in
            // steps of 280. For example, i = 45 gives x 6850 and z -2240.
            int x = 6200 + i % 20 * 130, z = -2800 + i / 20 * 280;
            return TectonicManager.nearestBoundary(x, z, reach * reach) == null && TectonicManager.nearestAquifer(x, z, reach * reach) == null
                    && TectonicManager.nearestHotspot(x, z, reach * reach) == null;
        };
        int i = IntStream.range(0, 400).filter(free).findFirst().orElseThrow();
        // Repeats the grid formula from the predicate, so the two must stay in step.
        return new int[]{6200 + i % 20 * 130, -2800 + i / 20 * 280};
    }

    /** Smoke puffs drawn in one frame (two quads, 8 vertices, each). */
    private int puffsDrawn() {
        int draws = BufferUploader.draws();
        mc.renderFrame(1.0F);
        // Only the last draw's vertices are counted, so all puffs must be drawn in one draw; for
        // example, 48 vertices give 6 puffs. If no draw happened during the frame, the result is
        // 0.
        return BufferUploader.draws() > draws ? BufferUploader.lastVertexCount() / 8 : 0;
    }

    /** Into the nether and back: the client gets a new level, which drops the old smoke puffs. */
    private void freshClientLevel(int x, int z) {
        // A tick in the other level and a move back give the client a fresh level, so earlier
        // puffs are dropped.
        host.teleport(x + 0.5, 64, z + 0.5, Level.f_46429_);
        host.tick(1);
        moveTo(x, z, 1);
    }

    private boolean clientHasMarkerAt(int x) {
        // Markers are matched by x alone, which is why each trigger below spawns at its own x.
        return XaeroTectonicOverlayData.activeSnapshot().stream().anyMatch(d -> d.x() == x);
    }

    @Test
    void tectonicMapReachesTheClientOnLoginDimensionChangeAndChange() {
        List<Runnable> triggers = List.of(
                () -> MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player)),
                () -> {
                    host.teleport(6000.5, 64, 0.5, Level.f_46429_);
                    mc.tick();
                    host.teleport(6000.5, 64, 0.5, Level.f_46428_);
                },
                () -> host.tick(40));
        for (int i = 0; i < triggers.size(); i++) {
            // Cleared before each trigger, so the marker checked afterwards can only come from
            // this round.
            TestHost.clear();
            // The x values are 6100, 6200 and 6300, one for each trigger.
            int x = 6100 + 100 * i;
            host.command("endisaster spawn MeteorShower " + x + " 64 2000");
            mc.tick();
            assertFalse(clientHasMarkerAt(x), "not sent before trigger " + i);
            triggers.get(i).run();
            mc.tick();
            assertTrue(clientHasMarkerAt(x), "sent on trigger " + i);
        }
    }

    @Test
    void volcanicSmokeReachesTheSmokePuffsOrComesAsVanillaSmoke() {
        freshClientLevel(7000, 0);
        List<?> sent = host.player.f_8906_.sent;
        int before = sent.size();
        // A false handshake makes the player look like a client without the mod until the finally
        // block restores it.
        NetworkRegistry.handshake(host.player.f_8906_.f_9742_, false);
        try {
            host.command("endisaster spawn VolcanoBombTest 7010 64 0");
            host.tick(2);
            assertEquals(0, puffsDrawn(), "a player without the mod gets no smoke message");
            // Only packets sent after the handshake are checked, using the size recorded
            // beforehand.
            assertTrue(sent.subList(before, sent.size()).stream()
                    .anyMatch(p -> p instanceof ClientboundLevelParticlesPacket l && l.particle() == ParticleTypes.f_123777_));
        } finally {
            NetworkRegistry.handshake(host.player.f_8906_.f_9742_, true);
        }
        TestHost.clear();
        host.command("endisaster spawn MeteorShower 7000 64 10");
        host.tick(1);
        // The meteor shower's smoke goes to the mod's puffs instead of vanilla particles.
        assertTrue(puffsDrawn() > 0, "the meteor's smoke");
        host.command("endisaster spawn VolcanoBombTest 7010 64 0");
        host.tick(1);
        assertTrue(mc.f_91061_.particles().stream().anyMatch(FireTrailParticle.class::isInstance), "C3: the bombs' fire trail");
    }

    @Test
    void smokeMessagesAreDrawnAsPuffsWithTheirSignFlags() {
        freshClientLevel(7200, 0);
        // A count of 0 still makes one puff; a negative count (plume) makes as many as its size.
        for (int count : new int[]{0, -5}) {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), new VolcanicSmokeMessage(7200, 70, 5, count, -1.0, 0.02));
        }
        host.tick(1);
        // The 0 count gives one puff and the -5 plume gives five, so six are drawn together in one
        // frame.
        assertEquals(6, puffsDrawn());

        // Drawn every frame to their ends: the last frames of wide smoke have only puffs too faint to draw.
        for (int i = 0; i < 560; i++) {
            // At tick 440 a message with a count of 128 and a size of 20.0 starts wide smoke,
            // which must also run out within the remaining ticks.
            if (i == 440) ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), new VolcanicSmokeMessage(7200, 70, 5, 128, 20.0, 0.02));
            mc.tick();
            // A frame is rendered after every tick, so the puffs age through every frame until
            // they end.
            puffsDrawn();
        }
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player), new VolcanicSmokeMessage(7200, 70, 5, 0, 1.0, 0.02));
        host.tick(1);
        // Exactly one puff means nothing from the earlier messages is still drawn.
        assertEquals(1, puffsDrawn(), "the next frame draws");
    }

    @Test
    void worldMapIsColouredAlongBoundariesUntilToggledOff() throws Exception {
        int[] p = standOnBoundary();
        Path png = TestHost.world().resolve("worldmap.png");
        // Writes the chunk colours in a radius of 4 chunks around the player's chunk. At one pixel
        // per block, the centre chunk starts at pixel 64 on each axis.
        assertTrue(WorldMapSession.writeChunkColoursPng(p[0] >> 4, p[1] >> 4, 4, png) > 0);
        // The block's offset within its chunk picks the pixel; for example, x 7005 gives 7005 & 15
        // = 13, which is column 77.
        int pixel = ImageIO.read(png.toFile()).getRGB(64 + (p[0] & 15), 64 + (p[1] & 15));
        int rgb = CommandTectonicMap.mapColorNameToRgb(ConfigManager.TECTONIC_CONVERGENT_COLOR);
        for (int shift = 0; shift <= 16; shift += 8) {
            // Shifts of 0, 8 and 16 compare the blue, green and red channels, each of which must
            // be within 31 of the configured boundary colour.
            assertTrue(Math.abs((pixel >> shift & 255) - (rgb >> shift & 255)) < 32, "boundary pixel " + Integer.toHexString(pixel));
        }
        try (var files = Files.list(TestHost.world().resolve("config/extremenaturaldisasters"))) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().startsWith("xaero-discovery-")));
        }
        // The map's tiles hold 4x4 chunks: the chunk at the tile's coordinates, never visited, is not explored.
        assertFalse(XaeroWorldMapCompat.isChunkDiscovered(p[0] >> 6, p[1] >> 6));
        XaeroOverlayToggle.setEnabled(false);
        // With the overlay off, no coloured chunks are written.
        assertEquals(0, WorldMapSession.writeChunkColoursPng(p[0] >> 4, p[1] >> 4, 4, png));
    }

    @Test
    void minimapHighlightsAndLabelsFollowTheDataAndTheToggle() {
        int[] p = standOnBoundary();
        GuiGraphics frame = MinimapRenderer.renderFrame();
        assertTrue(MinimapRenderer.get().lastHighlitChunks() > 0);
        assertTrue(frame.texts.contains("Convergent plate boundary"), frame.texts::toString);
        host.teleport(p[0] + 0.5, 64, p[1] + 0.5, Level.f_46429_);
        host.tick(1);
        MinimapRenderer.renderFrame();
        // Rendered from the other level, the minimap must show no overworld highlights.
        assertEquals(0, MinimapRenderer.get().lastHighlitChunks(), "the overworld's highlights stay in the overworld");
        moveTo(p[0], p[1], 1);
        XaeroOverlayToggle.setEnabled(false);
        assertTrue(MinimapRenderer.renderFrame().texts.isEmpty());
        assertEquals(0, MinimapRenderer.get().lastHighlitChunks(), "the minimap is refreshed on a toggle");
        XaeroOverlayToggle.setEnabled(true);
        int[] q = quietPoint();
        moveTo(q[0], q[1], 1);
        MinimapRenderer.renderFrame();
        // At the quiet point, nothing is highlighted until new data arrives.
        assertEquals(0, MinimapRenderer.get().lastHighlitChunks());
        host.command("endisaster spawn MeteorShower " + q[0] + " 64 " + q[1]);
        // The meteor shower and the tectonicmap command give the minimap new data, which must show
        // within one tick and one frame.
        host.command("endisaster tectonicmap");
        host.tick(1);
        MinimapRenderer.renderFrame();
        assertTrue(MinimapRenderer.get().lastHighlitChunks() > 0, "the minimap is refreshed on new data");
    }

    @Test
    void journeyMapKeepsTheOverlaysAndTheToggleButton() {
        int[] p = standOnBoundary();
        assertTrue(ClientAPI.INSTANCE.plugins().stream().anyMatch(JourneyMapOverlayProvider.class::isInstance));
        assertTrue(ClientAPI.INSTANCE.polygonOverlays().stream().anyMatch(o -> o.getTitle().contains("Convergent plate boundary")));
        Fullscreen screen = ClientAPI.INSTANCE.openFullscreen(p[0], p[1], 256);
        try {
            // The first addon button is the overlay toggle; one press turns it off and removes
            // every polygon overlay.
            screen.addonButtons().get(0).getButton().m_5691_();
            assertFalse(XaeroOverlayToggle.isEnabled());
            assertTrue(ClientAPI.INSTANCE.polygonOverlays().isEmpty());
            screen.addonButtons().get(0).getButton().m_5691_();
            // One tick after the second press, the overlays are rebuilt and the button shows as
            // toggled.
            host.tick(1);
            assertTrue(XaeroOverlayToggle.isEnabled() && screen.addonButtons().get(0).getToggled());
            assertFalse(ClientAPI.INSTANCE.polygonOverlays().isEmpty());
        } finally {
            // Closed in finally, so a failed assertion does not leave the fullscreen map open for
            // later tests.
            ClientAPI.INSTANCE.closeFullscreen();
        }
    }

    @Test
    void keyOTogglesTheOverlayWithItsMessage() {
        for (String state : new String[]{"OFF", "ON"}) {
            // Each click flips the overlay, so the two rounds expect OFF and then ON, read from
            // the last shown message.
            KeyMapping.click(79);
            host.tick(1);
            List<Component> shown = mc.f_91074_.shown;
            assertEquals("Extreme Disasters map overlay: " + state, shown.get(shown.size() - 1).getString());
            assertEquals(state.equals("ON"), XaeroOverlayToggle.isEnabled());
        }
    }

    @Test
    void worldMapCursorShowsTheTooltip() {
        int[] p = standOnBoundary();
        // The cursor is at the centre of the window while the map is centred on the player at
        // scale 1.0, so it rests on the boundary point.
        GuiGraphics frame = GuiMap.renderFrame(p[0] + 0.5, p[1] + 0.5, 1.0, mc.m_91268_().m_85445_() / 2, mc.m_91268_().m_85446_() / 2);
        assertTrue(frame.texts.contains("Convergent plate boundary"), frame.texts::toString);
        // Index 4 of each fill holds its colour, and the tooltip box is found by that colour.
        assertTrue(frame.fills.stream().anyMatch(f -> f[4] == 0xD0101010), "the overlay's tooltip box");
    }
}
