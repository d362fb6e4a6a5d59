// Stand-in for Minecraft's net.minecraft.world.level.chunk.PalettedContainerRO (the game is not served here): the
// read side of a section's 4x4x4 biome cells.
package net.minecraft.world.level.chunk;

import net.minecraft.core.IdMap;
import net.minecraft.network.FriendlyByteBuf;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

public interface PalettedContainerRO<T> {
    /** get */
    T m_63087_(int x, int y, int z);

    /** getAll */
    void m_196879_(Consumer<T> consumer);

    /** maybeHas */
    boolean m_63109_(Predicate<T> predicate);

    /** count */
    void m_63099_(PalettedContainer.CountConsumer<T> consumer);

    /** write */
    void m_63135_(FriendlyByteBuf buf);

    /** getSerializedSize */
    int m_63137_();

    /** recreate */
    PalettedContainer<T> m_238334_();

    /** pack */
    PackedData<T> m_188064_(IdMap<T> idMap, PalettedContainer.Strategy strategy);

    record PackedData<T>(List<T> paletteEntries, int[] storage) {
    }
}
