// Stand-in for Minecraft's net.minecraft.server.dedicated.DedicatedServer (the game is not served here).
package net.minecraft.server.dedicated;

import net.minecraft.server.MinecraftServer;

import java.nio.file.Path;

public class DedicatedServer extends MinecraftServer {
    /**
     * Defaults only; the game reads these from server.properties.
     */
    private final DedicatedServerProperties properties = new DedicatedServerProperties();

    public DedicatedServer(Path worldDir) {
        super(worldDir);
    }

    /** getProperties */
    public DedicatedServerProperties m_7913_() {
        return properties;
    }

    @Override
    public boolean m_6982_() {
        return true;
    }
}
