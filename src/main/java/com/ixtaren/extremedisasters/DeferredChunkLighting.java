/*
 * Remembers which block columns of each chunk changed, per dimension, and fully relights a chunk
 * when a player starts watching it. mark feeds DIRTY; onChunkSent takes the chunk's entry out,
 * clears its stored sky and block light, then asks the light engine to relight it and send the
 * result. tick drains each dimension's queue of Repair tasks under a budget of 256 light checks
 * per call. Unloading a level drops both maps for that dimension.
 */
package com.ixtaren.extremedisasters;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.level.ChunkWatchEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "extremenaturaldisasters")
public final class DeferredChunkLighting {
    // Per dimension and chunk, the dirty (x, z) columns with their min/max dirty Y.
    private static final Map<ResourceKey<Level>, Map<Long, DirtyColumns>> DIRTY = new HashMap<>();
    // Per dimension, light repairs processed in budgeted steps each tick.
    private static final Map<ResourceKey<Level>, ArrayDeque<Repair>> REPAIRS =
            new HashMap<>();

    private DeferredChunkLighting() {}

    public static void mark(ServerLevel level, int x, int y, int z) {
        // Shifting by 4 floors toward negative infinity, so block x = -1 lands in chunk -1, not 0.
        long chunkKey = ChunkPos.m_45589_(x >> 4, z >> 4);
        DirtyColumns columns = DIRTY
                .computeIfAbsent(level.m_46472_(), dimension -> new HashMap<>())
                .computeIfAbsent(chunkKey, key -> new DirtyColumns());
        // The & 15 keeps local coordinates in 0..15 even for negative blocks: -1 & 15 is 15.
        columns.mark(x & 15, y, z & 15);
    }

    @SubscribeEvent
    public static void onChunkSent(ChunkWatchEvent.Watch event) {
        relight(event.getLevel(), event.getChunk());
    }

    private static void relight(ServerLevel level, LevelChunk chunk) {
        ChunkPos pos = chunk.m_7697_();
        Map<Long, DirtyColumns> byChunk = DIRTY.get(level.m_46472_());
        if (byChunk == null) {
            return;
        }

        // Removing the entry means each batch of marks relights the chunk once; later marks start
        // a new entry.
        DirtyColumns columns = byChunk.remove(pos.m_45588_());
        if (columns != null) {
            ThreadedLevelLightEngine engine = level.m_7726_().m_7827_();

            // Clear the stored light of every section of the column, starting one section
            // below the build floor.
            for (int sectionY = level.m_151560_() - 1; sectionY <= level.m_151561_(); sectionY++) {
                SectionPos section = SectionPos.m_123196_(pos, sectionY);
                engine.m_284126_(LightLayer.SKY, section, null);
                engine.m_284126_(LightLayer.BLOCK, section, null);
            }

            // Relight the chunk, then send the light update.
            engine.m_284138_(chunk, true)
                  .thenCompose(lit -> engine.m_9353_(lit, false));
        }

        // The dimension's map is dropped once its last dirty chunk is consumed, so later lookups
        // return null early.
        if (byChunk.isEmpty()) {
            DIRTY.remove(level.m_46472_());
        }
    }

    public static void tick(ServerLevel level) {
        ArrayDeque<Repair> repairs = REPAIRS.get(level.m_46472_());
        if (repairs == null) {
            return;
        }

        int budget = 256;
        while (budget > 0 && !repairs.isEmpty()) {
            Repair repair = repairs.peek();
            // process returns only the checks it actually made, so clean columns and out-of-range
            // Y values cost no budget.
            budget -= repair.process(level, budget);
            // An unfinished head stays at the front and resumes next tick, keeping repairs in
            // queue order.
            if (!repair.done()) {
                break;
            }
            repairs.poll();
        }
        if (repairs.isEmpty()) {
            REPAIRS.remove(level.m_46472_());
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            DIRTY.remove(level.m_46472_());
            REPAIRS.remove(level.m_46472_());
        }
    }

    private static final class DirtyColumns {
        /**
         * Indexed by z << 4 | x. MAX_VALUE in minY marks a column that was never marked.
         */
        final int[] minY = new int[256];
        final int[] maxY = new int[256];

        DirtyColumns() {
            Arrays.fill(minY, Integer.MAX_VALUE);
            Arrays.fill(maxY, Integer.MIN_VALUE);
        }

        void mark(int x, int y, int z) {
            // For local x = 3, z = 2 the index is 32 | 3 = 35.
            int index = z << 4 | x;
            minY[index] = Math.min(minY[index], y);
            maxY[index] = Math.max(maxY[index], y);
        }
    }

    private static final class Repair {
        final ChunkPos pos;
        final DirtyColumns columns;
        /**
         * Index of the next column to check, 0..255; reaching 256 means done.
         */
        int column;
        /**
         * Which of the three heights of the current column comes next: 0 is minY, 1 is maxY, 2 is
         * maxY + 1.
         */
        int endpoint;

        Repair(ChunkPos pos, DirtyColumns columns) {
            this.pos = pos;
            this.columns = columns;
        }

        boolean done() {
            return column >= 256;
        }

        int process(ServerLevel level, int limit) {
            int processed = 0;
            // column and endpoint persist between calls, so one repair can span several ticks.
            while (processed < limit && column < 256) {
                if (columns.minY[column] == Integer.MAX_VALUE) {
                    column++;
                    endpoint = 0;
                    continue;
                }

                // For minY 60 and maxY 70 the three checks are at 60, 70 and 71.
                int y = endpoint == 0 ? columns.minY[column]
                        : endpoint == 1 ? columns.maxY[column] : columns.maxY[column] + 1;
                // column & 15 and column >> 4 undo the z << 4 | x packing from DirtyColumns.mark.
                int x = pos.m_45604_() + (column & 15);
                int z = pos.m_45605_() + (column >> 4);
                // A height outside the level's range is skipped without counting, but endpoint
                // still advances past it.
                if (y >= level.m_141937_() && y < level.m_151558_()) {
                    level.m_7726_().m_7827_().m_7174_(new BlockPos(x, y, z));
                    processed++;
                }

                if (++endpoint >= 3) {
                    endpoint = 0;
                    column++;
                }
            }
            return processed;
        }
    }
}
