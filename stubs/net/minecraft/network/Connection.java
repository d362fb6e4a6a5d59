// Stand-in for Minecraft's net.minecraft.network.Connection (the game is not served here): a player's connection and
// the mod channels its client has.
package net.minecraft.network;

import net.minecraft.resources.ResourceLocation;

import java.util.HashSet;
import java.util.Set;

public class Connection {
    /** Channels the remote side registered; empty for a vanilla client. */
    public final Set<ResourceLocation> remoteChannels = new HashSet<>();
}
