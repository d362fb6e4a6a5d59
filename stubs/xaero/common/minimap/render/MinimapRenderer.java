// Stand-in for Xaero's Minimap xaero.common.minimap.render.MinimapRenderer (the minimap mod is not served here): draws
// the minimap's highlighted chunks around the player. No Mixin runtime runs here, so this stand-in plays Mixin's part
// for the mods' mixin that targets renderMinimap: it extends that mixin class (so the handlers' `this` is the
// renderer, as after a real mixin) and calls the handlers its @Inject annotations put at HEAD and at TAIL.
package xaero.common.minimap.render;

import com.ixtaren.extremedisasters.mixin.XaeroMinimapVectorOverlayMixin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.highlight.DimensionHighlighterHandler;

public class MinimapRenderer extends XaeroMinimapVectorOverlayMixin {
    private static final MinimapRenderer INSTANCE = new MinimapRenderer();
    private int lastHighlitChunks;

    public void renderMinimap(XaeroMinimapSession session, GuiGraphics graphics, MinimapProcessor processor, int x, int y,
                              int screenWidth, int screenHeight, double guiScale, int fps, float partialTick, Object customVertexConsumers) {
        Object[] args = {session, graphics, processor, x, y, screenWidth, screenHeight, guiScale, fps, partialTick, customVertexConsumers, null};
        injected("HEAD", args);
        Minecraft mc = Minecraft.m_91087_();
        lastHighlitChunks = 0;
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            DimensionHighlighterHandler handler = processor.getMinimapWriter().getDimensionHighlightHandler();
            int halfBlocks = (int) Math.ceil(processor.getMinimapSize() / 2.0D / processor.getMinimapZoom());
            int playerX = mc.f_91074_.m_146903_();
            int playerZ = mc.f_91074_.m_146907_();
            for (int cz = (playerZ - halfBlocks) >> 4; cz <= (playerZ + halfBlocks) >> 4; cz++) {
                for (int cx = (playerX - halfBlocks) >> 4; cx <= (playerX + halfBlocks) >> 4; cx++) {
                    int[] colours = handler.chunkColours(mc.f_91073_.m_46472_(), cx, cz);
                    if (colours != null) {
                        lastHighlitChunks++;
                        int left = x + (int) Math.round(((cx << 4) - playerX) * processor.getMinimapZoom()) + processor.getMinimapSize() / 2;
                        int top = y + (int) Math.round(((cz << 4) - playerZ) * processor.getMinimapZoom()) + processor.getMinimapSize() / 2;
                        int rgba = Arrays.stream(colours).filter(c -> c != 0).findFirst().orElse(0);
                        graphics.m_280509_(left, top, left + (int) Math.ceil(16 * processor.getMinimapZoom()), top + (int) Math.ceil(16 * processor.getMinimapZoom()),
                                (rgba & 0xFF) << 24 | rgba >>> 8);
                    }
                }
            }
        }
        injected("TAIL", args);
    }

    /** Calls the mixin's handlers injected into renderMinimap at the given point, each with a fresh CallbackInfo. */
    private void injected(String at, Object[] args) {
        for (Method method : handlers(at)) {
            args[args.length - 1] = new CallbackInfo("renderMinimap", false);
            try {
                method.setAccessible(true);
                method.invoke(this, args);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mixin handler " + method.getName() + " failed", e.getCause());
            }
        }
    }

    private static List<Method> handlers(String at) {
        List<Method> handlers = new ArrayList<>();
        for (Method method : XaeroMinimapVectorOverlayMixin.class.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject != null && Arrays.asList(inject.method()).contains("renderMinimap")
                    && Arrays.stream(inject.at()).anyMatch(point -> point.value().equals(at))) {
                handlers.add(method);
            }
        }
        return handlers;
    }

    /** Chunks with a highlight in the last frame, for the host. */
    public int lastHighlitChunks() {
        return lastHighlitChunks;
    }

    public static MinimapRenderer get() {
        return INSTANCE;
    }

    /** For the host: draws one minimap frame at the window's top left; null without a minimap session. */
    public static GuiGraphics renderFrame() {
        XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
        if (session == null) {
            return null;
        }
        Minecraft mc = Minecraft.m_91087_();
        GuiGraphics graphics = new GuiGraphics();
        INSTANCE.renderMinimap(session, graphics, session.getMinimapProcessor(), 0, 0, mc.m_91268_().m_85445_(), mc.m_91268_().m_85446_(),
                mc.m_91268_().m_85449_(), 60, 0.0F, null);
        return graphics;
    }
}
