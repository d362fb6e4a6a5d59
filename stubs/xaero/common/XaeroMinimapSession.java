// Stand-in for Xaero's Minimap xaero.common.XaeroMinimapSession (the minimap mod is not served here): the minimap session
// that exists while the client is in a world (and the minimap is among the loaded mods).
package xaero.common;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;
import xaero.common.minimap.MinimapProcessor;

public class XaeroMinimapSession {
    private static XaeroMinimapSession current;
    private final MinimapProcessor minimapProcessor = new MinimapProcessor();

    public static XaeroMinimapSession getCurrentSession() {
        if (!ModList.get().isLoaded("xaerominimap") || Minecraft.m_91087_().f_91073_ == null) {
            current = null;
            return null;
        }
        if (current == null) {
            current = new XaeroMinimapSession();
        }
        return current;
    }

    public MinimapProcessor getMinimapProcessor() {
        return minimapProcessor;
    }
}
