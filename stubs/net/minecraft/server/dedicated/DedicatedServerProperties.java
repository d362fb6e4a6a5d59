// Stand-in for Minecraft's net.minecraft.server.dedicated.DedicatedServerProperties (the game is not served here): the
// watchdog's max tick time, which the mods set by reflection.
package net.minecraft.server.dedicated;

public class DedicatedServerProperties {
    // Set in the constructor rather than as a constant, so reads see what the mods write by reflection.
    private final long maxTickTime;

    public DedicatedServerProperties() {
        maxTickTime = 60000L;
    }

    public long maxTickTime() {
        return maxTickTime;
    }
}
