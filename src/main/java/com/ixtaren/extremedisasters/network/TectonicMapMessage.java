/*
 * Handles a received TectonicMapPayload by queuing XaeroTectonicOverlayData.accept on the
 * context's work queue and marks the packet handled at once.
 */
package com.ixtaren.extremedisasters.network;

import com.ixtaren.extremedisasters.client.XaeroTectonicOverlayData;

import java.util.function.Supplier;

import net.minecraftforge.network.NetworkEvent;

public final class TectonicMapMessage {

    private TectonicMapMessage() {}

    public static void handle(TectonicMapPayload payload, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> XaeroTectonicOverlayData.accept(payload));
        context.setPacketHandled(true);
    }
}
