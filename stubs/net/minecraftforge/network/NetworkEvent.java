// Stand-in for Forge's net.minecraftforge.network.NetworkEvent (Forge is not served here): the context a message
// handler gets. Work it enqueues goes to the client's task queue (Minecraft, an Executor), which runs it at the next
// client tick, as the game's main thread would.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private boolean packetHandled;

        /** Only client-bound messages exist here (PacketDistributor.PLAYER), so the work is the client's. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            CompletableFuture<Void> work = CompletableFuture.runAsync(runnable, Minecraft.m_91087_());
            work.exceptionally(e -> {
                LogUtils.getLogger().error("Enqueued network work failed", e);
                return null;
            });
            return work;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }
    }
}
