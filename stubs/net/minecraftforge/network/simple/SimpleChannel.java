// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel (Forge is not served here): messages indexed by
// a discriminator byte. Sending encodes into a FriendlyByteBuf; the receiving side (the host's client, same process)
// decodes it with the registered decoder and hands the message to its handler.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Delivery happens inside send: for each target connection whose remote reported this channel, the
 * encoded buffer is decoded and handled at once on the sending thread. Forge's channel instead
 * writes the buffer to the network, and the handler runs later on the receiving side.
 */
public class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public ResourceLocation getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public boolean acceptsOnClient(String serverVersion) {
        return clientAcceptedVersions.test(serverVersion);
    }

    public boolean acceptsOnServer(String clientVersion) {
        return serverAcceptedVersions.test(clientVersion);
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Discriminator out of range: " + index);
        if (byIndex.containsKey(index) || byType.containsKey(messageType)) {
            throw new IllegalArgumentException("Message " + messageType.getName() + " or index " + index + " already registered on " + name);
        }
        Codec<M> codec = new Codec<>(index, encoder, decoder, messageConsumer);
        byIndex.put(index, codec);
        byType.put(messageType, codec);
    }

    /** True when the remote of {@code connection} reported this channel at login (NetworkRegistry.handshake). */
    public boolean isRemotePresent(Connection connection) {
        return connection != null && connection.remoteChannels.contains(name);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        for (Connection connection : target.connections().get()) {
            FriendlyByteBuf buffer = new FriendlyByteBuf();
            buffer.writeByte(codec.index());
            codec.encoder().accept(message, buffer);
            if (isRemotePresent(connection)) {
                receive(buffer);
            } else {
                // A remote without the channel drops what it cannot read.
                LogUtils.getLogger().debug("Dropped {} on {}: remote has no such channel", message.getClass().getSimpleName(), name);
            }
        }
    }

    /** The receiving side: the discriminator picks the decoder, whose message goes to the registered handler. */
    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buffer) {
        int index = buffer.readByte() & 0xFF;
        Codec<M> codec = (Codec<M>) byIndex.get(index);
        if (codec == null) throw new IllegalStateException("Received invalid discriminator byte " + index + " on channel " + name);
        M message = codec.decoder().apply(buffer);
        if (buffer.readableBytes() > 0) {
            LogUtils.getLogger().warn("{} bytes left over after decoding {} on {}", buffer.readableBytes(), message.getClass().getSimpleName(), name);
        }
        // A new context is made for each message, and it carries only the handled flag and the
        // work queue. Forge's context also gives the sender, the direction and the connection.
        NetworkEvent.Context context = new NetworkEvent.Context();
        codec.handler().accept(message, () -> context);
        if (!context.getPacketHandled()) {
            LogUtils.getLogger().warn("Message {} on {} was not marked handled", message.getClass().getSimpleName(), name);
        }
    }
}
