// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.IClientAPI (JourneyMap is not served here): what a plugin asks
// of the map.
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.Displayable;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.Context;

public interface IClientAPI {
    void show(Displayable displayable) throws Exception;

    void removeAll(String modId);

    UIState getUIState(Context.UI ui);
}
