// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener (the game is not served here): what
// the client does with the game packets the server sends it here. Level particles go to the particle engine; the
// other packets need nothing, the client level being a view over the server's.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;

public class ClientPacketListener {
    public void handle(Packet<?> packet) {
        if (packet instanceof ClientboundLevelParticlesPacket p) {
            Minecraft mc = Minecraft.m_91087_();
            mc.execute(() -> mc.f_91061_.levelParticles(p.particle(), p.x(), p.y(), p.z(), p.xDist(), p.yDist(), p.zDist(), p.maxSpeed(), p.count()));
        }
    }
}
