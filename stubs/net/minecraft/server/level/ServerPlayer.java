// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the game is not served here): the player on the
// server; what is sent to it is printed on standard output.
package net.minecraft.server.level;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    public final String name;
    public final int permissionLevel;
    /** Every chat and action-bar message sent to this player, in order. */
    public final java.util.List<Component> received = new java.util.ArrayList<>();

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(level);
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.f_8906_ = new ServerGamePacketListenerImpl(new Connection());
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) level;
    }

    /** moves the player to another level */
    public void setLevel(ServerLevel level) {
        this.level = level;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        received.add(message);
        System.out.println("[chat] " + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean overlay) {
        received.add(message);
        System.out.println((overlay ? "[action bar] " : "[chat] ") + message.getString());
    }
}
