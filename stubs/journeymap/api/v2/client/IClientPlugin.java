// Stand-in for the JourneyMap API v2 journeymap.api.v2.client.IClientPlugin (JourneyMap is not served here).
package journeymap.api.v2.client;

public interface IClientPlugin {
    void initialize(IClientAPI api);

    String getModId();
}
