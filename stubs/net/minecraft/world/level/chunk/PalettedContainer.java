// Stand-in for Minecraft's net.minecraft.world.level.chunk.PalettedContainer (the game is not served here): a
// section's biome cells, kept as a plain array; written as a palette and ids.
package net.minecraft.world.level.chunk;

import net.minecraft.core.IdMap;
import net.minecraft.network.FriendlyByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Keeps biome cells in one plain array and builds a palette from it on demand. write sends the
 * palette size, the palette's registry ids and one varint index per cell, unlike the game's
 * bits-per-entry byte and packed long array. maybeHas tests every cell exactly, while the game
 * checks only its palette.
 */
public class PalettedContainer<T> implements PalettedContainerRO<T> {
    private final IdMap<T> registry;
    private final Strategy strategy;
    private final Object[] values;

    public PalettedContainer(IdMap<T> registry, T value, Strategy strategy) {
        this.registry = registry;
        this.strategy = strategy;
        this.values = new Object[strategy.size * strategy.size * strategy.size];
        Arrays.fill(values, value);
    }

    private int index(int x, int y, int z) {
        return (y * strategy.size + z) * strategy.size + x;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T m_63087_(int x, int y, int z) {
        return (T) values[index(x, y, z)];
    }

    /** set */
    public void set(int x, int y, int z, T value) {
        values[index(x, y, z)] = value;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void m_196879_(Consumer<T> consumer) {
        for (Object v : new java.util.LinkedHashSet<>(Arrays.asList(values))) consumer.accept((T) v);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean m_63109_(Predicate<T> predicate) {
        for (Object v : values) if (predicate.test((T) v)) return true;
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void m_63099_(CountConsumer<T> consumer) {
        Map<T, Integer> counts = new HashMap<>();
        for (Object v : values) counts.merge((T) v, 1, Integer::sum);
        counts.forEach(consumer::m_63144_);
    }

    @Override
    public void m_63135_(FriendlyByteBuf buf) {
        PackedData<T> packed = m_188064_(registry, strategy);
        buf.m_130130_(packed.paletteEntries().size());
        for (T entry : packed.paletteEntries()) buf.m_130130_(registry.m_7447_(entry));
        for (int i : packed.storage()) buf.m_130130_(i);
    }

    @Override
    public int m_63137_() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        m_63135_(buf);
        return buf.readableBytes();
    }

    @Override
    public PalettedContainer<T> m_238334_() {
        return new PalettedContainer<>(registry, m_63087_(0, 0, 0), strategy);
    }

    @Override
    @SuppressWarnings("unchecked")
    public PackedData<T> m_188064_(IdMap<T> idMap, Strategy strategy) {
        List<T> palette = new ArrayList<>();
        int[] storage = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            int at = palette.indexOf(values[i]);
            if (at < 0) {
                palette.add((T) values[i]);
                at = palette.size() - 1;
            }
            storage[i] = at;
        }
        return new PackedData<>(palette, storage);
    }

    public static class Strategy {
        /** SECTION_BIOMES: 4x4x4 cells */
        public static final Strategy f_188138_ = new Strategy(4);
        private final int size;

        private Strategy(int size) {
            this.size = size;
        }
    }

    @FunctionalInterface
    public interface CountConsumer<T> {
        /** accept */
        void m_63144_(T value, int count);
    }
}
