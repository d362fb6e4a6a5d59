// Stand-in for Minecraft's net.minecraft.server.dedicated.DedicatedServerProperties (the game is not served here): the
// watchdog's max tick time, which the mods set by reflection.
package net.minecraft.server.dedicated;

public class DedicatedServerProperties {
    private final long maxTickTime = 60000L;

    public long maxTickTime() {
        return maxTickTime;
    }
}
