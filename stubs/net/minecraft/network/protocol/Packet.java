// Stand-in for Minecraft's net.minecraft.network.protocol.Packet (the game is not served here).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
