// Stand-in for the JourneyMap API v2 journeymap.api.v2.common.event.FullscreenEventRegistry (JourneyMap is not served here):
// the fullscreen map's events the mods subscribe to.
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.FullscreenDisplayEvent;
import journeymap.api.v2.client.event.FullscreenRenderEvent;
import journeymap.api.v2.common.event.impl.Event;

public final class FullscreenEventRegistry {
    public static final Event<FullscreenDisplayEvent.AddonButtonDisplayEvent> ADDON_BUTTON_DISPLAY_EVENT = new Event<>();
    public static final Event<FullscreenRenderEvent> FULLSCREEN_RENDER_EVENT = new Event<>();

    private FullscreenEventRegistry() {
    }
}
