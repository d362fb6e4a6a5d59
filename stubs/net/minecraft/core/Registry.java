// Stand-in for Minecraft's net.minecraft.core.Registry (the game is not served here): ids to values and back, in
// registration order.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class Registry<T> implements IdMap<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final List<T> ordered = new ArrayList<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** register */
    public static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        // This stub registry never freezes, so registering works at any time and only a repeated
        // id throws; Minecraft's registries refuse new entries once frozen.
        if (registry.byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + registry.key);
        }
        registry.byId.put(id, value);
        registry.byValue.put(value, id);
        registry.ordered.add(value);
        registry.holders.put(value, new Holder.Reference<>(value, ResourceKey.m_135785_(registry.key, id)));
        return value;
    }

    /** get: null when absent */
    public T m_7745_(ResourceLocation id) {
        // Minecraft's defaulted registries, the block registry among them, return their default
        // entry here rather than null.
        return byId.get(id);
    }

    /** getOptional */
    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        T value = byId.get(key.m_135782_());
        return value == null ? Optional.empty() : Optional.of(holders.get(value));
    }

    /** asHolderIdMap */
    public IdMap<Holder<T>> m_206115_() {
        return new IdMap<>() {
            @Override
            public int m_7447_(Holder<T> holder) {
                return ordered.indexOf(holder.m_203334_());
            }

            @Override
            public Holder<T> m_7942_(int id) {
                return id >= 0 && id < ordered.size() ? holders.get(ordered.get(id)) : null;
            }

            @Override
            public int m_13562_() {
                return ordered.size();
            }
        };
    }

    @Override
    public int m_7447_(T value) {
        return ordered.indexOf(value);
    }

    @Override
    public T m_7942_(int id) {
        return id >= 0 && id < ordered.size() ? ordered.get(id) : null;
    }

    @Override
    public int m_13562_() {
        return ordered.size();
    }
}
