// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.fullscreen.ThemeButtonDisplay (JourneyMap is not served here).
package journeymap.api.v2.client.fullscreen;

import net.minecraft.resources.ResourceLocation;

public interface ThemeButtonDisplay {
    IThemeButton addThemeToggleButton(String labelOn, String labelOff, ResourceLocation icon, boolean toggled, IThemeButton.Action onPress);
}
