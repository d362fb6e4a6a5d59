package com.ixtaren.extremedisasters.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetworking {
    private static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("extremenaturaldisasters", "main"),
            () -> VERSION,
            ModNetworking::acceptVersion,
            ModNetworking::acceptVersion
    );

    private ModNetworking() {
    }

    /**
     * Used for both the client and the server version check.
     */
    private static boolean acceptVersion(String version) {
        // Remotes without the mod (ABSENT/ACCEPTVANILLA) are accepted too; canSendTo()
        // checks for the mod's presence before anything is sent.
        return VERSION.equals(version)
                || NetworkRegistry.ABSENT.equals(version)
                || NetworkRegistry.ACCEPTVANILLA.equals(version);
    }

    /** True when {@code player}'s connection can carry our custom messages (i.e. they have the mod). */
    public static boolean canSendTo(ServerPlayer player) {
        // A player with no connection yet cannot be sent to.
        return player.f_8906_ != null && CHANNEL.isRemotePresent(player.f_8906_.f_9742_);
    }

    public static void register() {
        // Ids follow registration order and must match on both sides, so new messages go at the
        // end.
        int id = 0;
        CHANNEL.registerMessage(id++, VolcanicSmokeMessage.class, VolcanicSmokeMessage::encode, VolcanicSmokeMessage::new, VolcanicSmokeMessage::handle);
        // The payload record encodes and decodes itself, and TectonicMapMessage handles it.
        CHANNEL.registerMessage(id, TectonicMapPayload.class, TectonicMapPayload::encode, TectonicMapPayload::new, TectonicMapMessage::handle);
    }
}
