// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.event.FullscreenRenderEvent (JourneyMap is not served here):
// fired each frame the fullscreen map draws.
package journeymap.api.v2.client.event;

import journeymap.api.v2.client.fullscreen.IFullscreen;

public class FullscreenRenderEvent extends FullscreenDisplayEvent {
    public FullscreenRenderEvent(IFullscreen fullscreen) {
        super(fullscreen);
    }
}
