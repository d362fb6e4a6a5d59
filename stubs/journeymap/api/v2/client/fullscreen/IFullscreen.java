// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.fullscreen.IFullscreen (JourneyMap is not served here).
package journeymap.api.v2.client.fullscreen;

import net.minecraft.client.gui.screens.Screen;

public interface IFullscreen {
    Screen getScreen();

    double getCenterBlockX(boolean raw);

    double getCenterBlockZ(boolean raw);
}
