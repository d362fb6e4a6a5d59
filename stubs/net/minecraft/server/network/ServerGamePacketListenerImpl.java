// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl (the game is not served here):
// packets sent to a player are kept and handed to the client side of this process.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ServerGamePacketListenerImpl {
    /** The client side of this process, when one runs. */
    public static Consumer<Packet<?>> clientHandler;
    /** connection */
    public final Connection f_9742_;
    public final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(Connection connection) {
        this.f_9742_ = connection;
    }

    /** send */
    public void m_9829_(Packet<?> packet) {
        sent.add(packet);
        if (clientHandler != null) {
            clientHandler.accept(packet);
        }
    }
}
