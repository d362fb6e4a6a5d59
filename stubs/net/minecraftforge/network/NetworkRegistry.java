// Stand-in for Forge's net.minecraftforge.network.NetworkRegistry (Forge is not served here): the mods' channels, and
// the login handshake that records on a connection which of them its remote has.
package net.minecraftforge.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The version a remote with mods but without the channel reports for it. */
    public static final String ABSENT = "ABSENT";
    /** The version reported for every channel of a vanilla remote. */
    public static final String ACCEPTVANILLA = "ALLOWVANILLA";

    private static final List<SimpleChannel> CHANNELS = new CopyOnWriteArrayList<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        for (SimpleChannel channel : CHANNELS) {
            if (channel.getName().equals(name)) throw new IllegalArgumentException("Network channel " + name + " already registered.");
        }
        SimpleChannel channel = new SimpleChannel(name, networkProtocolVersion.get(), clientAcceptedVersions, serverAcceptedVersions);
        CHANNELS.add(channel);
        return channel;
    }

    /**
     * Host: the login handshake of a client over {@code connection}. A client with the mods (the host's own client,
     * same process) reports each channel's own version, a vanilla client ACCEPTVANILLA; each side tests the other's
     * version with its predicate. The remote's channels are recorded on the connection. False means a predicate
     * refused a version, and the login must be refused.
     */
    public static boolean handshake(Connection connection, boolean clientHasMods) {
        connection.remoteChannels.clear();
        for (SimpleChannel channel : CHANNELS) {
            String remote = clientHasMods ? channel.getVersion() : ACCEPTVANILLA;
            if (!channel.acceptsOnServer(remote) || clientHasMods && !channel.acceptsOnClient(channel.getVersion())) {
                return false;
            }
            if (clientHasMods) connection.remoteChannels.add(channel.getName());
        }
        return true;
    }
}
