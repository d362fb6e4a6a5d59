// Stand-in for Forge's net.minecraftforge.network.PacketDistributor (Forge is not served here): where a message goes;
// PLAYER sends to one player's connection.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(
            player -> List.of(player.f_8906_.f_9742_));

    private final Function<T, List<Connection>> connections;

    private PacketDistributor(Function<T, List<Connection>> connections) {
        this.connections = connections;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> connections.apply(input.get()));
    }

    /** The connections are looked up when the message is sent. */
    public record PacketTarget(Supplier<List<Connection>> connections) {
    }
}
