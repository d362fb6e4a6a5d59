// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.display.Displayable (JourneyMap is not served here): anything a
// plugin shows, owned by its mod id.
package journeymap.api.v2.client.display;

public abstract class Displayable {
    private final String modId;

    protected Displayable(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }
}
