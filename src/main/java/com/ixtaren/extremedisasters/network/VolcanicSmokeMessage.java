package com.ixtaren.extremedisasters.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * One burst of volcanic smoke for the client's smoke puffs. The signs of count and spread carry
 * flags (see ClientVolcanicSmokeHooks), so both travel as they are.
 */
public record VolcanicSmokeMessage(double x, double y, double z, int count, double spread, double upwardSpeed) {

    public VolcanicSmokeMessage(FriendlyByteBuf buffer) {
        // Same order and widths as encode().
        this(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readInt(), buffer.readDouble(), buffer.readDouble());
    }

    /** A fixed-width int keeps a negative count as small as a positive one, which a VarInt would not. */
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeInt(count);
        buffer.writeDouble(spread);
        buffer.writeDouble(upwardSpeed);
    }

    public static void handle(VolcanicSmokeMessage message, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The work is queued to the main thread instead of running on the network thread.
        context.enqueueWork(() -> ClientVolcanicSmokeHooks.handle(message));
        context.setPacketHandled(true);
    }
}
