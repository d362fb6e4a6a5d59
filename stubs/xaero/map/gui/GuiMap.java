// Stand-in for Xaero's World Map xaero.map.gui.GuiMap (the map mod is not served here): the fullscreen world map screen,
// looking at a camera position at a scale (screen pixels per block, framebuffer pixels).
package xaero.map.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import xaero.map.WorldMapSession;

public class GuiMap extends Screen {
    private double cameraX;
    private double cameraZ;
    private double scale;

    public GuiMap(double cameraX, double cameraZ, double scale) {
        super(Component.m_237113_("World Map"));
        this.cameraX = cameraX;
        this.cameraZ = cameraZ;
        this.scale = scale;
    }

    /**
     * For the host: opens the map at a camera position and scale, draws one frame with the cursor at (mouseX, mouseY)
     * in GUI units (the highlighters' tooltips for the block under it), then posts ScreenEvent.Render.Post as Forge
     * does after a screen draws; returns what was drawn.
     */
    public static GuiGraphics renderFrame(double cameraX, double cameraZ, double scale, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        GuiMap screen = new GuiMap(cameraX, cameraZ, scale);
        screen.m_6575_(mc, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
        GuiGraphics graphics = new GuiGraphics();
        // The map's own tooltip: what the highlighters say about the block under the cursor.
        WorldMapSession session = WorldMapSession.getCurrentSession();
        if (session != null) {
            double blocksPerUnit = mc.m_91268_().m_85449_() / scale;
            int blockX = (int) Math.floor(cameraX + (mouseX - screen.f_96543_ / 2.0D) * blocksPerUnit);
            int blockZ = (int) Math.floor(cameraZ + (mouseY - screen.f_96544_ / 2.0D) * blocksPerUnit);
            int top = mouseY - 12;
            for (Component line : session.getMapProcessor().getMapWorld().getDimension(mc.f_91073_.m_46472_()).getHighlightHandler().blockTooltips(blockX, blockZ)) {
                graphics.m_280614_(mc.f_91062_, line, mouseX + 12, top, 0xFFFFFFFF, true);
                top -= 10;
            }
        }
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, 0.0F));
        return graphics;
    }
}
