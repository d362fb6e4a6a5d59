// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.event.FullscreenDisplayEvent (JourneyMap is not served here).
package journeymap.api.v2.client.event;

import journeymap.api.v2.client.fullscreen.IFullscreen;
import journeymap.api.v2.client.fullscreen.ThemeButtonDisplay;

public class FullscreenDisplayEvent {
    private final IFullscreen fullscreen;

    public FullscreenDisplayEvent(IFullscreen fullscreen) {
        this.fullscreen = fullscreen;
    }

    public IFullscreen getFullscreen() {
        return fullscreen;
    }

    /** Fired when the fullscreen map lays out its add-on buttons. */
    public static class AddonButtonDisplayEvent extends FullscreenDisplayEvent {
        private final ThemeButtonDisplay display;

        public AddonButtonDisplayEvent(IFullscreen fullscreen, ThemeButtonDisplay display) {
            super(fullscreen);
            this.display = display;
        }

        public ThemeButtonDisplay getThemeButtonDisplay() {
            return display;
        }
    }
}
