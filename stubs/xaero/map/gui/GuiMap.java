// Stand-in for Xaero's World Map xaero.map.gui.GuiMap (the map mod is not served here): the fullscreen world map screen,
// looking at a camera position at a scale (screen pixels per block, framebuffer pixels).
package xaero.map.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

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
     * in GUI units, posting ScreenEvent.Render.Post as Forge does after a screen draws; returns what was drawn.
     */
    public static GuiGraphics renderFrame(double cameraX, double cameraZ, double scale, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        GuiMap screen = new GuiMap(cameraX, cameraZ, scale);
        screen.m_6575_(mc, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_());
        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY, 0.0F));
        return graphics;
    }
}
