/*
 * Wraps a string as a literal chat component and sends it to one player.
 */
package com.ixtaren.extremedisasters.utils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class Server223 {
    public static void sendMessage(ServerPlayer player,String message){
        player.m_213846_(Component.m_237113_(message));
    }
}
