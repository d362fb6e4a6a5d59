// Stand-in for the JourneyMap API v2 journeymap.api.v2.common.Context (JourneyMap is not served here): the map views.
package journeymap.api.v2.common;

public interface Context {
    enum UI {
        Any, Fullscreen, Minimap, Webmap
    }
}
