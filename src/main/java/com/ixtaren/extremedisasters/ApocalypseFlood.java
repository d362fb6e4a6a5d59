package com.ixtaren.extremedisasters;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Base class for apocalypse disasters that raise the flood level layer-by-layer.
 *
 * <p>Blocks are written directly into the {@link LevelChunkSection}s and each
 * change is reported to the chunk source so players receive it.
 *
 * <ol>
 *   <li>The flood rises one layer every
 *       {@code ConfigManager.FLOOD_APOC_BLOCK_COOLDOWN} ticks (at least 1).</li>
 *   <li>Newly loaded chunks are filled via
 *       {@link #fillNewChunk(ServerLevel, LevelChunk)} so they match the
 *       current flood level.</li>
 * </ol>
 */
public abstract class ApocalypseFlood extends Apocalypse {

    // ── Per-dimension flood state ─────────────────────────────────────────────

    /**
     * State of an active flood in one dimension.
     * The {@code volatile} fields allow lock-free reads from the chunk-load handler.
     */
    static final class FloodEntry {
        final ResourceKey<Level> dimension;
        volatile BlockState      liquid;
        volatile int             floodY;

        FloodEntry(ResourceKey<Level> dim, BlockState liq, int y) {
            dimension = dim;
            liquid    = liq;
            floodY    = y;
        }
    }

    /** dimension → active flood entry. */
    static final ConcurrentHashMap<ResourceKey<Level>, FloodEntry> DIM_FLOODS
            = new ConcurrentHashMap<>();

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Fills a newly-loaded chunk up to the current flood level in its dimension.
     */
    static void fillNewChunk(ServerLevel sl, LevelChunk chunk) {
        // No entry means no flood is running in this dimension, so the chunk is left as loaded.
        FloodEntry entry = DIM_FLOODS.get(sl.m_46472_());
        if (entry == null) return;
        // Fill from sea level up to current flood Y.
        int seaLevel = sl.m_5736_();
        // Fills from sea level every time, with sendUpdates false. Unlike fillAllLoaded, no
        // per-block change is reported for these positions.
        doFillRange(sl, chunk, seaLevel, entry.floodY, entry.liquid, false);
    }

    // ── Section-level fill helper ─────────────────────────────────────────────

    /**
     * Fills every air block between {@code fromY} and {@code toY} in the given chunk
     * with the liquid and waterlogs waterloggable blocks there.
     * Positions at or below the topmost solid or fluid block of a column are skipped.
     */
    private static void doFillRange(ServerLevel sl, LevelChunk chunk,
                                    int fromY, int toY,
                                    BlockState liquid, boolean sendUpdates) {

        int cx     = chunk.m_7697_().f_45578_;
        int cz     = chunk.m_7697_().f_45579_;
        // Chunk coordinate times 16 gives the block origin; for example, chunk x = -3 gives block
        // x = -48.
        int baseX  = cx << 4;
        int baseZ  = cz << 4;
        boolean anyChanged = false;

        for (int bx = 0; bx < 16; bx++) {
            for (int bz = 0; bz < 16; bz++) {

                // Compute the topmost occupied Y of this column.
                int skyFloor = findSkyFloor(sl, chunk, bx, bz);

                // Begin one above the floor (so we don't fill ground).
                int firstY = Math.max(fromY, skyFloor + 1);
                // Only air above the topmost occupied block of a column is filled, so air under a
                // roof or overhang never is. The loop runs zero times when the floor is at or
                // above toY, or when fromY is above toY.
                for (int y = firstY; y <= toY; y++) {
                    // Get the section for this Y.
                    int sectionIdx = chunk.m_151564_(y);
                    // A Y outside the chunk's sections is skipped instead of indexed.
                    if (sectionIdx < 0 || sectionIdx >= chunk.m_151559_()) continue;
                    LevelChunkSection section = chunk.m_183278_(sectionIdx);
                    // This holds for negative Y too: y = -1 gives 15, the top row of the section
                    // below zero.
                    int ly = y & 15; // local Y within section 0–15

                    BlockState bs = section.m_62982_(bx, ly, bz);
                    if (bs.m_60795_()) {
                        section.m_62991_(bx, ly, bz, liquid, false);

                        if (sendUpdates) {
                            sl.m_7726_().m_8450_(new BlockPos(baseX + bx, y, baseZ + bz));
                        }

                        anyChanged = true;
                    } else if (bs.m_61138_(BlockStateProperties.f_61362_)
                            && !bs.m_61143_(BlockStateProperties.f_61362_)) {
                        // Only blocks that have f_61362_ with a false value are changed, and they
                        // are set to true. Every other non-air block is left as it is.
                        section.m_62991_(bx, ly, bz, bs.m_61124_(BlockStateProperties.f_61362_, true), false);
                        if (sendUpdates) {
                            sl.m_7726_().m_8450_(new BlockPos(baseX + bx, y, baseZ + bz));
                        }
                        anyChanged = true;
                    }
                }
            }
        }

        if (anyChanged) {
            // Mark the chunk unsaved so the modified sections get saved.
            chunk.m_8092_(true);
        }

        // Hand the filled region to the level's scheduled ticks.
        sl.m_183324_().m_193234_(new BoundingBox(baseX, fromY, baseZ, baseX + 15, toY, baseZ + 15));

        // Re-check lighting at the top filled layer of every column.
        for (int bx = 0; bx < 16; bx++) {
            for (int bz = 0; bz < 16; bz++) {
                sl.m_5518_().m_7174_(new BlockPos(baseX + bx, toY, baseZ + bz));
            }
        }
    }

    /**
     * Finds the highest Y in the given column that holds a fluid or a block with a
     * collision shape, or one below the minimum build height if there is none.
     */
    private static int findSkyFloor(ServerLevel sl, LevelChunk chunk, int bx, int bz) {
        int x = (chunk.m_7697_().f_45578_ << 4) + bx;
        int z = (chunk.m_7697_().f_45579_ << 4) + bz;
        // Scan top-down; return the first occupied block.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        // Each doFillRange call scans all 256 columns from the top, so even a one-layer rise costs
        // a full-height scan per column.
        for (int y = chunk.m_151558_() - 1; y >= chunk.m_141937_(); y--) {
            pos.m_142448_(y);
            BlockState state = chunk.m_8055_(pos);
            // Fluids count as floor, so liquid placed earlier raises the floor. For example, with
            // liquid at 64 and a rise to 65, firstY = max(65, 64 + 1) = 65.
            if (!state.m_60819_().m_76178_() || !state.m_60812_(sl, pos).m_83281_()) {
                return y;
            }
        }
        // For a column with nothing in it, this makes firstY in doFillRange equal the chunk's
        // minimum Y, or fromY if that is higher.
        return chunk.m_141937_() - 1;
    }

    // ── Abstract hooks for subclasses ─────────────────────────────────────────

    public abstract Block getLiquidBlock();
    /**
     * Layers are added only while currentFloodY is below this value; reaching it marks the
     * occurrence done.
     */
    public abstract int    getMaxFloodY();

    // ── Disaster boilerplate ──────────────────────────────────────────────────

    @Override
    public net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> getDimensionKey() {
        return net.minecraft.world.level.Level.f_46428_;
    }

    /**
     * Only this overload announces the start; the position-only one below does not.
     */
    @Override
    public Disaster.Occurence getNewOccurenceInstance(Level level, BlockPos pos) {
        return new OccurenceFloodApocalypse(level, pos);
    }

    @Override
    public Disaster.Occurence getNewOccurenceInstance(BlockPos pos) {
        return new OccurenceFloodApocalypse(pos);
    }

    // ── OccurrenceFloodApocalypse ─────────────────────────────────────────────

    public class OccurenceFloodApocalypse extends Disaster.Occurence implements CommandSkippable {

        private static final String FLOOD_LEVEL = "floodLevel";
        private static final String DONE        = "done";
        /**
         * Marks a Y not yet taken from the level. tick and skip replace it with sea level on first
         * use.
         */
        private static final int    UNINIT      = Integer.MIN_VALUE;

        private int           currentFloodY;
        private boolean       done;
        /**
         * layerTimer, weatherSet and dimEntry are never written to NBT. After loading, dimEntry is
         * null, so the next tick registers the flood again and refills loaded chunks from sea
         * level.
         */
        private int           layerTimer = 0;
        private boolean       weatherSet = false;
        private FloodEntry    dimEntry   = null;
        /** The weather cycle rule before the flood switched it off; saved, so cleanup puts it back after a reload too. */
        private Boolean       weatherCycleBefore;

        protected OccurenceFloodApocalypse(Level world, BlockPos originPos) {
            super(world, originPos);
            currentFloodY = UNINIT;
            done          = false;
            broadcastStart(world);
        }

        protected OccurenceFloodApocalypse(BlockPos pos) {
            super(pos);
            currentFloodY = UNINIT;
            done          = false;
        }

        private void broadcastStart(Level world) {
            if (!ConfigManager.areApocalypseAnnouncementsEnabled()) return;
            if (world instanceof ServerLevel sl) {
                sl.m_7654_().m_6846_().m_240416_(
                        Component.m_237110_("message.extremenaturaldisasters.flood_start",
                                ApocalypseFlood.this.toString(), getMaxFloodY()),
                        false
                );
            }
        }

        @Override
        public String getDisasterName() { return ApocalypseFlood.this.toString(); }

        @Override
        public String getStatusInfo() {
            if (done) return "done";
            return "y=" + currentFloodY + "/" + getMaxFloodY() + " timer=" + layerTimer;
        }

        @Override
        protected boolean isFinished() { return done; }

        /**
         * Adds exactly one layer at once, ignoring the cooldown. On first registration here,
         * neither the biome override nor the weather rule is touched. At or above the maximum Y it
         * only finishes.
         */
        @Override
        public void skip(ServerPlayer player) {
            if (world instanceof ServerLevel sl) {
                int maxFloodY = getMaxFloodY();
                if (currentFloodY >= maxFloodY) {
                    done = true;
                    cleanup();
                    return;
                }

                if (currentFloodY == UNINIT) {
                    currentFloodY = sl.m_5736_();
                }

                currentFloodY++;
                layerTimer = 0;

                Block liquid = ApocalypseFlood.this.getLiquidBlock();
                BlockState liquidState = liquid.m_49966_();

                if (dimEntry == null) {
                    dimEntry = new FloodEntry(sl.m_46472_(), liquidState, currentFloodY);
                    DIM_FLOODS.put(sl.m_46472_(), dimEntry);
                    // The first registration fills from sea level to the new Y so loaded chunks
                    // catch up; later calls fill only the new layer.
                    fillAllLoaded(sl, sl.m_5736_(), currentFloodY, liquidState);
                } else {
                    dimEntry.floodY = currentFloodY;
                    fillAllLoaded(sl, currentFloodY, currentFloodY, liquidState);
                }

                if (currentFloodY >= maxFloodY) {
                    done = true;
                    cleanup();
                }
                return;
            }
        }

        @Override
        protected void tick() {
            if (done) return;
            if (!(world instanceof ServerLevel sl)) return;

            int maxFloodY = getMaxFloodY();

            if (currentFloodY == UNINIT) {
                currentFloodY = sl.m_5736_();
            }

            Block liquid  = ApocalypseFlood.this.getLiquidBlock();
            BlockState liquidState = liquid.m_49966_();

            // Register flood entry for this dimension so chunk-load handler can find it.
            if (dimEntry == null) {
                dimEntry = new FloodEntry(sl.m_46472_(), liquidState, currentFloodY);
                DIM_FLOODS.put(sl.m_46472_(), dimEntry);
                // Start the biome override and stop the weather cycle
                if (ConfigManager.APOCALYPSE_BIOME_CONVERSION) {
                    ApocalypseBiomeManager.startOverride(
                            sl,
                            new ResourceLocation(ConfigManager.FLOOD_BIOME));
                }

                // weatherSet stops the rule from being switched off twice and tells cleanup to
                // switch it back to what it was.
                if (!weatherSet) {
                    GameRules.BooleanValue doWeatherCycle = sl.m_7654_().m_129900_().m_46170_(GameRules.f_46150_);
                    if (weatherCycleBefore == null) weatherCycleBefore = doWeatherCycle.m_46223_();
                    doWeatherCycle.m_46246_(false, sl.m_7654_());
                    weatherSet = true;
                }

                fillAllLoaded(sl, sl.m_5736_(), currentFloodY, liquidState);
            } else {
                dimEntry.liquid = liquidState;  // keep liquid type in sync for chunk fills
            }

            // Keep it raining every tick
            if (weatherSet) {
                sl.m_8606_(
                        0,
                        Integer.MAX_VALUE,
                        true,
                        false);
            }

            // ── level step at configured interval ───────────────────────────────
            layerTimer++;
            // Config values of 0 or below are clamped to 1. For example, a cooldown of 20 adds one
            // layer per 20 ticks.
            int cooldown = Math.max(1, ConfigManager.FLOOD_APOC_BLOCK_COOLDOWN);

            // At most one layer is added per tick.
            if (layerTimer >= cooldown && currentFloodY < maxFloodY) {
                currentFloodY++;
                // Updated before filling, so fillNewChunk uses the new height for chunks loaded
                // from now on.
                dimEntry.floodY = currentFloodY;
                layerTimer = 0;

                fillAllLoaded(sl, currentFloodY, currentFloodY, liquidState);

                if (currentFloodY >= maxFloodY) {
                    done = true;
                    cleanup();
                }
            }
        }

        // ── Fill all currently-loaded chunks in this dimension ────────────────

        /**
         * Fills all loaded chunks from {@code fromY} to {@code toY} and sends
         * every changed block to the players.
         */
        private void fillAllLoaded(ServerLevel sl, int fromY, int toY, BlockState liquidState) {
            for (ChunkPos cp : LoadedChunkTracker.getLoadedChunks(sl)) {
                if (!sl.m_7232_(cp.f_45578_, cp.f_45579_)) continue;
                LevelChunk chunk = sl.m_6325_(cp.f_45578_, cp.f_45579_);
                doFillRange(sl, chunk, fromY, toY, liquidState, true);
            }
        }

        private void cleanup() {
            if (dimEntry != null) {
                // The two-argument remove drops the entry only if it is still this occurrence's,
                // so an entry put by another occurrence for the same dimension stays.
                DIM_FLOODS.remove(dimEntry.dimension, dimEntry);
                if (world instanceof ServerLevel sl) {
                    if (ConfigManager.APOCALYPSE_BIOME_CONVERSION) {
                        ApocalypseBiomeManager.stopOverride(sl);
                    }
                    // Sets the rule back to the value it had before the flood.
                    if (weatherSet) {
                        GameRules.BooleanValue doWeatherCycle = sl.m_7654_().m_129900_().m_46170_(GameRules.f_46150_);
                        doWeatherCycle.m_46246_(weatherCycleBefore, sl.m_7654_());
                        weatherSet = false;
                    }
                }
                // A later call does nothing, because everything above is guarded by dimEntry.
                dimEntry = null;
            }
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_(FLOOD_LEVEL, currentFloodY);
            tag.m_128379_(DONE, done);
            if (weatherCycleBefore != null) tag.m_128379_("weatherCycleBefore", weatherCycleBefore);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            // A tag without the key gives UNINIT, so the flood restarts from sea level on the next
            // tick.
            currentFloodY = tag.m_128441_(FLOOD_LEVEL) ? tag.m_128451_(FLOOD_LEVEL) : UNINIT;
            done          = tag.m_128471_(DONE);
            layerTimer    = 0;
            if (tag.m_128441_("weatherCycleBefore")) weatherCycleBefore = tag.m_128471_("weatherCycleBefore");
        }
    }
}
