// Stand-in for Forge's net.minecraftforge.network.NetworkDirection (Forge is not served here): which way a play
// message travels.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
