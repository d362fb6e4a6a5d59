// Stand-in for Minecraft's net.minecraft.server.players.PlayerList (the game is not served here): the players online.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final int viewDistance;

    public PlayerList(int viewDistance) {
        this.viewDistance = viewDistance;
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getViewDistance */
    public int m_11312_() {
        return viewDistance;
    }

    /** broadcastSystemMessage */
    public void m_240416_(Component message, boolean overlay) {
        // Unlike the game, nothing goes to the server's own log; only players receive it.
        for (ServerPlayer player : players) {
            if (overlay) player.m_5661_(message, true);
            else player.m_213846_(message);
        }
    }
}
