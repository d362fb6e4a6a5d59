/*
 * Replaces the biomes of whole chunks in one dimension with a single biome, and later puts the
 * original biome data back. startOverride records the biome for the dimension and swaps a
 * single-biome container into every section of each tracked chunk. onChunkLoad does the same for
 * chunks that load while the override is recorded. ORIGINAL keeps, per dimension and chunk key,
 * the section containers seen on a chunk's first swap, and onChunkUnload and stopOverride write
 * them back. Swapped or restored chunks are sent to the level's players as one biome packet per
 * batch, but unloads send nothing.
 */
package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.mixin.LevelChunkSectionAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.IdMap;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundChunksBiomesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.chunk.PalettedContainerRO;

public final class ApocalypseBiomeManager {

    // Looks up the biome holder in the level's registry; null if the biome is unknown.
    private static Holder<Biome> resolveHolder(ServerLevel level, ResourceLocation id) {
        // This is the same registry lookup that biomeIdMap uses. An id missing from it yields
        // null, which makes startOverride and onChunkLoad return without swapping anything.
        var lookup = level.m_9598_().m_175515_(Registries.f_256952_);

        ResourceKey<Biome> key =
                ResourceKey.m_135785_(Registries.f_256952_, id);

        var holderOpt = lookup.m_203636_(key);

        if (holderOpt.isEmpty()) {
            ExtremeDisasters.LOGGER.warn(
                    "[BiomeManager] Unknown biome '{}' \u2014 override skipped.",
                    id
            );
            return null;
        }

        return holderOpt.get();
    }

    /** Active override rl per dimension. */
    static final ConcurrentHashMap<ResourceKey<Level>, ResourceLocation> ACTIVE_OVERRIDE = new ConcurrentHashMap<>();
    /** Saved original PalettedContainerRO<Holder<Biome>> per chunk. */

    private static final ConcurrentHashMap<ResourceKey<Level>, Map<Long, PalettedContainerRO<Holder<Biome>>[]>> ORIGINAL = new ConcurrentHashMap<>();

    private ApocalypseBiomeManager() {}

    public static void startOverride(ServerLevel sl, ResourceLocation biomeRL) {
        // The id is stored before it is resolved, so an unknown id stays recorded. Each later
        // chunk load resolves it again, logs the warning and skips the chunk.
        ACTIVE_OVERRIDE.put(sl.m_46472_(), biomeRL);
        Holder<Biome> holder = resolveHolder(sl, biomeRL);
        if (holder == null) return;
        IdMap<Holder<Biome>> idMap = biomeIdMap(sl);
        List<LevelChunk> updated = new ArrayList<>();
        for (ChunkPos cp : LoadedChunkTracker.getLoadedChunks(sl)) {
            // Chunks that fail this check are skipped; the rest are swapped and gathered so that
            // one packet covers them all.
            if (!sl.m_7232_(cp.f_45578_, cp.f_45579_)) continue;
            LevelChunk chunk = sl.m_6325_(cp.f_45578_, cp.f_45579_);
            swapIn(sl, chunk, holder, idMap);
            updated.add(chunk);
        }
        sendBiomePacket(sl, updated);
    }

    public static void onChunkLoad(ServerLevel sl, LevelChunk chunk) {
        ResourceLocation biomeRL = ACTIVE_OVERRIDE.get(sl.m_46472_());
        if (biomeRL == null) return;
        Holder<Biome> holder = resolveHolder(sl, biomeRL);
        if (holder == null) return;
        swapIn(sl, chunk, holder, biomeIdMap(sl));
        // Sends a packet for just this chunk, so newly loaded chunks reach players with the
        // override.
        sendBiomePacket(sl, List.of(chunk));
    }

    public static void onChunkUnload(ServerLevel sl, LevelChunk chunk) {
        Map<Long, PalettedContainerRO<Holder<Biome>>[]> dimOrig = ORIGINAL.get(sl.m_46472_());
        if (dimOrig == null) return;
        // Removing the entry means a chunk that loads again gets its originals saved afresh on its
        // next swap. Chunks that were never swapped have no entry and are left untouched.
        PalettedContainerRO<Holder<Biome>>[] originals = dimOrig.remove(chunk.m_7697_().m_45588_());
        if (originals == null) return;
        swapOut(chunk, originals);
    }

    public static void stopOverride(ServerLevel sl) {
        ACTIVE_OVERRIDE.remove(sl.m_46472_());
        // The dimension's map is taken out before the loop, so onChunkUnload finds nothing for
        // these chunks afterwards.
        Map<Long, PalettedContainerRO<Holder<Biome>>[]> dimOrig = ORIGINAL.remove(sl.m_46472_());
        if (dimOrig == null) return;
        List<LevelChunk> updated = new ArrayList<>();
        for (Map.Entry<Long, PalettedContainerRO<Holder<Biome>>[]> e : dimOrig.entrySet()) {
            ChunkPos cp = new ChunkPos(e.getKey());
            if (!sl.m_7232_(cp.f_45578_, cp.f_45579_)) continue;
            LevelChunk chunk = sl.m_6325_(cp.f_45578_, cp.f_45579_);
            swapOut(chunk, e.getValue());
            updated.add(chunk);
        }
        sendBiomePacket(sl, updated);
    }

    /**
     * Drops the override and every saved container for the dimension, without touching chunks or
     * sending packets.
     */
    public static void clearDimension(ResourceKey<Level> dim) {
        ACTIVE_OVERRIDE.remove(dim);
        ORIGINAL.remove(dim);
    }

    // --- Internal helpers ---

    private static void swapIn(ServerLevel sl, LevelChunk chunk, Holder<Biome> holder, IdMap<Holder<Biome>> idMap) {
        // The per-dimension map is created on first use. The inner computeIfAbsent saves originals
        // only once per chunk, so a second swap (for example a second startOverride) never stores
        // the proxy as an original.
        Map<Long, PalettedContainerRO<Holder<Biome>>[]> dimMap = ORIGINAL
                .computeIfAbsent(sl.m_46472_(), k -> new ConcurrentHashMap<>());

        // Remember the original biome containers only the first time a chunk is swapped.
        dimMap.computeIfAbsent(chunk.m_7697_().m_45588_(), k -> {
            @SuppressWarnings("unchecked")
            PalettedContainerRO<Holder<Biome>>[] arr =
                    new PalettedContainerRO[chunk.m_151559_()];

            for (int i = 0; i < chunk.m_151559_(); i++) {
                arr[i] = chunk.m_183278_(i).m_187996_();
            }
            return arr;
        });

        SingleBiomeContainer proxy = new SingleBiomeContainer(holder, idMap);

        for (int i = 0; i < chunk.m_151559_(); i++) {
            setBiomesField(chunk.m_183278_(i), proxy);
        }
    }

    private static void swapOut(LevelChunk chunk, PalettedContainerRO<Holder<Biome>>[] originals) {
        // Stops at the shorter of the section count and the saved array length. Sections with no
        // saved container are left as they are.
        for (int i = 0; i < chunk.m_151559_() && i < originals.length; i++) {
            if (originals[i] != null) {
                setBiomesField(chunk.m_183278_(i), originals[i]);
            }
        }
    }

    /**
     * Writes the section's biome container through the LevelChunkSectionAccessor interface that
     * the section is cast to.
     */
    private static void setBiomesField(LevelChunkSection section, PalettedContainerRO<Holder<Biome>> value) {
        ((LevelChunkSectionAccessor) section).extremeDisasters$setBiomes(value);
    }

    /**
     * This is the biome registry's id map, which is passed to each SingleBiomeContainer for its
     * delegate.
     */
    private static IdMap<Holder<Biome>> biomeIdMap(ServerLevel sl) {
        return sl.m_9598_()
                .m_175515_(Registries.f_256952_)
                .m_206115_();
    }

    private static void sendBiomePacket(ServerLevel sl, List<LevelChunk> chunks) {
        // An empty batch sends nothing; otherwise one packet built from all the chunks goes to
        // each player of the level.
        if (chunks.isEmpty()) return;
        ClientboundChunksBiomesPacket packet = ClientboundChunksBiomesPacket.m_274415_(chunks);
        for (ServerPlayer player : sl.m_6907_()) {
            player.f_8906_.m_9829_(packet);
        }
    }

    /** Read-only biome container that reports a single biome everywhere. */
    private static final class SingleBiomeContainer implements PalettedContainerRO<Holder<Biome>> {
        private final Holder<Biome> override;
        /**
         * A real container holding only the override, used for the calls that serialize, size or
         * copy biome data, so that those match the single biome the read calls report.
         */
        private final PalettedContainer<Holder<Biome>> delegate;

        SingleBiomeContainer(Holder<Biome> override, IdMap<Holder<Biome>> idMap) {
            this.override = override;
            this.delegate = new PalettedContainer<>(idMap, override, PalettedContainer.Strategy.f_188138_);
        }

        /**
         * Every coordinate answers with the override, whatever the section's real biomes were.
         */
        @Override public Holder<Biome> m_63087_(int x, int y, int z) { return override; }
        @Override public void m_196879_(Consumer<Holder<Biome>> consumer) { consumer.accept(override); }
        @Override public boolean m_63109_(Predicate<Holder<Biome>> pred) { return pred.test(override); }
        @Override public void m_63099_(PalettedContainer.CountConsumer<Holder<Biome>> consumer) { consumer.m_63144_(override, 64); }
        @Override public void m_63135_(FriendlyByteBuf buf) { delegate.m_63135_(buf); }
        @Override public int m_63137_() { return delegate.m_63137_(); }
        @Override public PalettedContainer<Holder<Biome>> m_238334_() { return delegate.m_238334_(); }
        @Override public PackedData<Holder<Biome>> m_188064_(IdMap<Holder<Biome>> idMap, PalettedContainer.Strategy strategy) {
            return delegate.m_188064_(idMap, strategy);
        }
    }
}
