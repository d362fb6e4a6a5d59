package com.ixtaren.extremedisasters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks which chunks are currently loaded for each server dimension and
 * hands newly loaded chunks to the disaster systems.
 */
@Mod.EventBusSubscriber(modid = ExtremeDisasters.MOD_ID)
public class LoadedChunkTracker {

    // Thread-safe set of loaded chunk positions, keyed by dimension
    private static final Map<ResourceKey<Level>, Set<ChunkPos>> LOADED
            = new ConcurrentHashMap<>();

    // ── Forge Bus Events ─────────────────────────────────────────────────────

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client-side chunk events are ignored; only server levels are tracked.
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // Adding is idempotent, so a chunk that loads while already in the set leaves the set
        // unchanged.
        LOADED.computeIfAbsent(sl.m_46472_(),
                k -> ConcurrentHashMap.newKeySet()).add(event.getChunk().m_7697_());
        ChunkAccess chunk = event.getChunk();
        if (chunk instanceof LevelChunk lc) {
            // Purge any block entities whose blocks are no longer BE blocks.
            purgeInvalidBlockEntities(lc);
            // Invalid block entities are purged before the disaster fillers and biome manager see
            // the chunk.
            ApocalypseFlood.fillNewChunk(sl, lc);
            ApocalypseSnow.fillNewChunk(sl, lc);
            ApocalypseSolar.fillNewChunk(sl, lc);
            ApocalypseBiomeManager.onChunkLoad(sl, lc);
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        Set<ChunkPos> set = LOADED.get(sl.m_46472_());
        // An unload for a dimension that has no set yet is a no-op.
        if (set != null) set.remove(event.getChunk().m_7697_());
        ChunkAccess chunk = event.getChunk();
        if (chunk instanceof LevelChunk lc) {
            ApocalypseBiomeManager.onChunkUnload(sl, lc);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // After this, getLoadedChunks returns an empty set for the level until chunks load again.
        LOADED.remove(sl.m_46472_());
        // Drop the per-dimension disaster state of the unloaded level.
        ApocalypseFlood.DIM_FLOODS.remove(sl.m_46472_());
        ApocalypseSolar.DIM_SOLAR_STATE.remove(sl.m_46472_());
        ApocalypseBiomeManager.clearDimension(sl.m_46472_());
    }

    // ── Public query ──────────────────────────────────────────────────────────

    /** Returns the set of chunk positions currently loaded on {@code sl}. */
    public static Set<ChunkPos> getLoadedChunks(ServerLevel sl) {
        // Returns the live set rather than a copy, so callers see concurrent changes; the empty
        // default is immutable and rejects additions.
        return LOADED.getOrDefault(sl.m_46472_(), Collections.emptySet());
    }

    /**
     * Removes block entities from {@code chunk} whose blocks no longer support
     * them.
     *
     * @param chunk the {@link LevelChunk} to inspect and clean up
     */
    private static void purgeInvalidBlockEntities(LevelChunk chunk) {
        // The positions are copied first so that removals inside the loop don't modify the
        // collection being iterated.
        for (BlockPos bePos : new ArrayList<>(chunk.m_5928_())) {
            if (!chunk.m_8055_(bePos).m_155947_()) {
                chunk.m_8114_(bePos);
            }
        }
    }
}
