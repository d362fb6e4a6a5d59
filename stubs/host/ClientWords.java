// Stand-in host (the game is not served here): the console words that show the client's side of the start — the key
// pressed, the Xaero maps, JourneyMap's overlays and the smoke drawn.
package host;

import com.mojang.blaze3d.vertex.BufferUploader;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.client.api.ClientAPI;
import journeymap.client.ui.fullscreen.Fullscreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import xaero.common.minimap.render.MinimapRenderer;
import xaero.map.WorldMapSession;
import xaero.map.gui.GuiMap;

final class ClientWords {
    private ClientWords() {
    }

    /** Runs a client console word; false when the line is none of them. */
    static boolean run(Host host, String[] w, boolean client) {
        if (!client && List.of("key", "worldmap", "minimap", "maptooltip", "journeymap").contains(w[0])) {
            System.out.println("No client runs with a dedicated server.");
            return true;
        }
        Minecraft mc = Minecraft.m_91087_();
        int x = host.player.m_146903_();
        int z = host.player.m_146907_();
        switch (w[0]) {
            case "key" -> {
                // GLFW key codes of letters and digits are their upper-case ASCII codes (O is 79); the client's tick handles it.
                System.out.println("Key " + w[1] + " pressed (" + KeyMapping.click(Character.toUpperCase(w[1].charAt(0))) + " key mappings).");
                mc.tick();
            }
            case "worldmap" -> {
                try {
                    int n = WorldMapSession.writeChunkColoursPng(x >> 4, z >> 4, w.length > 2 ? Integer.parseInt(w[2]) : 12, Path.of(w[1]));
                    System.out.println(n < 0 ? "No world map session." : "World map around the player written to " + w[1] + ": " + n + " chunks highlighted.");
                } catch (IOException e) {
                    System.out.println("Could not write " + w[1] + ": " + e);
                }
            }
            case "minimap" -> {
                GuiGraphics graphics = MinimapRenderer.renderFrame();
                System.out.println(graphics == null ? "No minimap session." : "Minimap: " + MinimapRenderer.get().lastHighlitChunks()
                        + " chunks highlighted; labels: " + String.join(" | ", graphics.texts));
            }
            case "maptooltip" -> {
                GuiGraphics graphics = GuiMap.renderFrame(x + 0.5, z + 0.5, 1.0, mc.m_91268_().m_85445_() / 2, mc.m_91268_().m_85446_() / 2);
                System.out.println("World map tooltip at " + x + ", " + z + ": " + String.join(" | ", graphics.texts));
            }
            case "journeymap" -> {
                if (w.length > 1 && w[1].equals("button")) {
                    Fullscreen screen = ClientAPI.INSTANCE.openFullscreen(x, z, 256);
                    screen.addonButtons().get(0).getButton().m_5691_();
                    System.out.println("JourneyMap button '" + screen.addonButtons().get(0).label() + "' pressed: " + screen.addonButtons().get(0).getToggled());
                    ClientAPI.INSTANCE.closeFullscreen();
                }
                Map<String, Integer> labels = new TreeMap<>();
                for (PolygonOverlay overlay : ClientAPI.INSTANCE.polygonOverlays()) {
                    labels.merge(String.valueOf(overlay.getTitle()).replace('\n', '/'), 1, Integer::sum);
                }
                System.out.println("JourneyMap: " + ClientAPI.INSTANCE.polygonOverlays().size() + " overlays " + labels);
            }
            case "smoke" -> {
                // The particles the server sent the player (a player without the mod gets vanilla smoke this way).
                Map<String, Integer> sent = new TreeMap<>();
                for (Packet<?> packet : host.player.f_8906_.sent) {
                    if (packet instanceof ClientboundLevelParticlesPacket p) {
                        sent.merge(String.valueOf(BuiltInRegistries.f_257034_.m_7981_(p.particle().m_6012_())), 1, Integer::sum);
                    }
                }
                System.out.println("Particle packets sent to the player: " + sent);
                if (client) {
                    Map<String, Integer> particles = new TreeMap<>();
                    for (Particle particle : mc.f_91061_.particles()) {
                        particles.merge(particle.getClass().getSimpleName(), 1, Integer::sum);
                    }
                    // One frame drawn now: the smoke puffs go up in one draw of 8 vertices each (two quads).
                    int draws = BufferUploader.draws();
                    mc.renderFrame(1.0F);
                    System.out.println("Smoke: " + (BufferUploader.draws() > draws ? BufferUploader.lastVertexCount() / 8 : 0) + " puffs drawn; live particles "
                            + particles + "; " + mc.f_91061_.withoutProvider() + " arrived with no client provider");
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }
}
