package com.ixtaren.extremedisasters;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Raises a snow surface one layer at a time, starting at sea level, across every loaded chunk of
 * the dimension; chunks that load later catch up through DIM_SNOW_LEVEL.
 */
public class ApocalypseSnow extends Apocalypse {

    /*
     * Per-dimension encoded snow level of the active snow apocalypse
     * (snowY * 8 + (targetLayers - 1)). Dimensions without an active snow
     * apocalypse have no entry. Chunks loaded later are brought up to this
     * level by fillNewChunk.
     */
    static final ConcurrentHashMap<net.minecraft.resources.ResourceKey<Level>, Integer> DIM_SNOW_LEVEL = new ConcurrentHashMap<>();
    /** snowY at which the apocalypse is finished. */
    static final int MAX_SNOW_Y = 300;

    // -----------------------------------------------------------------------
    // Cached parsed replaceable block data
    // -----------------------------------------------------------------------
    private static java.util.List<net.minecraft.world.level.block.Block> replaceableBlocks = null;
    private static java.util.List<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>> replaceableTags = null;

    /** Clears the cache so the config values are re-parsed on next use. */
    static void invalidateReplaceableCache() {
        // Both are cleared so the next isReplaceable call reads the config lists again.
        replaceableBlocks = null;
        replaceableTags = null;
    }

    private static void ensureReplaceableCache() {
        if (replaceableBlocks != null) return;
        java.util.List<net.minecraft.world.level.block.Block> blocks = new java.util.ArrayList<>();
        java.util.List<net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block>> tags = new java.util.ArrayList<>();
        // Entries starting with "#" are block tags and lose the "#"; other entries are block IDs,
        // and IDs not in the registry are dropped without error.
        for (final String entry : ConfigManager.SNOW_REPLACEABLE_BLOCKS) {
            final String s = entry.trim();
            if (s.startsWith("#")) {
                tags.add(net.minecraft.tags.TagKey.m_203882_(net.minecraft.core.registries.Registries.f_256747_,
                        new net.minecraft.resources.ResourceLocation(s.substring(1))));
            } else {
                net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_6612_(new net.minecraft.resources.ResourceLocation(s))
                        .ifPresent(blocks::add);
            }
        }
        // Stored only after the loop finishes, so if a constructor throws midway the cache stays
        // empty and the next call parses again.
        replaceableBlocks = blocks;
        replaceableTags = tags;
    }

    /** True if the block state matches a configured replaceable block or tag. */
    static boolean isReplaceable(net.minecraft.world.level.block.state.BlockState bs) {
        ensureReplaceableCache();
        for (net.minecraft.world.level.block.Block b : replaceableBlocks)
            if (bs.m_60713_(b)) return true;
        for (net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> t : replaceableTags)
            if (bs.m_204336_(t)) return true;
        return false;
    }

    /**
     * Fills a newly-loaded chunk to match the dimension's current snow level.
     * No-op if no snow apocalypse is active.
     */
    static void fillNewChunk(final ServerLevel sl, final LevelChunk chunk) {
        final Integer encoded = DIM_SNOW_LEVEL.get(sl.m_46472_());
        if (encoded == null) return;
        // A missing key leaves the chunk untouched. Decoding 562 gives snowY 562 / 8 = 70 and
        // topLayers 562 % 8 + 1 = 3. No per-block packets are sent while a loading chunk is caught
        // up.
        doFillChunk(sl, chunk, encoded / 8, encoded % 8 + 1, false);
    }

    /**
     * Fills every column of the chunk up to snowY (see doFillColumn).
     * If {@code sendUpdates} is true, broadcasts block-change packets to nearby
     * players.
     */
    static boolean doFillChunk(final ServerLevel sl, final LevelChunk chunk,
            final int snowY, final int topLayers, final boolean sendUpdates) {
        boolean changed = false;
        for (int bx = 0; bx < 16; bx++) {
            for (int bz = 0; bz < 16; bz++) {
                changed |= doFillColumn(sl, chunk, bx, bz, snowY, topLayers, sendUpdates);
            }
        }
        // Blocks are written straight into the chunk sections, so the chunk is flagged once here,
        // and only when some column changed.
        if (changed) chunk.m_8092_(true);
        return changed;
    }

    /**
     * Fills one column from its terrain base up to snowY:
     *   base              → fluid is frozen
     *   base+1 … snowY-1  → air becomes snow blocks, fluids are frozen
     *   snowY             → snow layer with LAYERS = topLayers
     *   above snowY       → stacked snow is removed
     * Columns whose terrain already reaches snowY are left alone.
     */
    private static boolean doFillColumn(final ServerLevel sl, final LevelChunk chunk,
            final int bx, final int bz, final int snowY, final int topLayers,
            final boolean sendUpdates) {
        // A column with nothing solid or fluid gets minBuild - 1, so filling starts at the lowest
        // buildable Y.
        final int base = findTerrainBase(chunk, bx, bz);
        if (base >= snowY) return false; // terrain is already at or above the target

        final int maxBuild = chunk.m_151558_() - 1;
        boolean changed = false;
        // Chunk to block coordinates: chunk x -3 gives -48, so this chunk's block x runs from -48
        // to -33.
        final int baseX = chunk.m_7697_().f_45578_ << 4;
        final int baseZ = chunk.m_7697_().f_45579_ << 4;

        // Freeze a fluid sitting at the terrain base.
        {
            // For an empty column the base lies below the world and maps to a section index
            // outside 0 … count-1, so this check skips it.
            final int si = chunk.m_151564_(base);
            if (si >= 0 && si < chunk.m_151559_()) {
                final net.minecraft.world.level.chunk.LevelChunkSection sec = chunk.m_183278_(si);
                // Local Y within the section; & 0xF also works for negative Y, e.g. -5 gives 11.
                final BlockState bs = sec.m_62982_(bx, base & 0xF, bz);
                if (!bs.m_60819_().m_76178_()) { // holds a fluid
                    sec.m_62991_(bx, base & 0xF, bz, Blocks.f_50568_.m_49966_(), false);
                    if (sendUpdates) sl.m_7726_().m_8450_(new BlockPos(baseX + bx, base, baseZ + bz));
                    changed = true;
                }
            }
        }

        // Fill base+1 … snowY-1: air becomes snow blocks, fluids are frozen.
        // Clamp to maxBuild so we never call getSection on an out-of-range section.
        // Stop filling if snowY itself is above the world build height.
        // When snowY is above the build limit, nothing is filled, not even the rows below it.
        if (snowY <= maxBuild) {
            for (int y = base + 1; y < snowY && y <= maxBuild; y++) {
                final int si = chunk.m_151564_(y);
                if (si < 0 || si >= chunk.m_151559_()) continue;
                final net.minecraft.world.level.chunk.LevelChunkSection sec = chunk.m_183278_(si);
                final BlockState cur = sec.m_62982_(bx, y & 0xF, bz);
                // Cells that are already filled are skipped, so they don't count as progress.
                if (cur.m_60713_(Blocks.f_50127_) || cur.m_60713_(Blocks.f_50568_)) continue;
                // Only air and fluids are filled.
                if (!cur.m_60795_() && cur.m_60819_().m_76178_()) continue;
                // Any state holding a fluid becomes the frozen block; plain air becomes a snow
                // block.
                final BlockState fill = !cur.m_60819_().m_76178_() ? Blocks.f_50568_.m_49966_()
                        : Blocks.f_50127_.m_49966_();
                sec.m_62991_(bx, y & 0xF, bz, fill, false);
                if (sendUpdates) sl.m_7726_().m_8450_(new BlockPos(baseX + bx, y, baseZ + bz));
                changed = true;
            }

            // Set the snow layer at snowY to topLayers layers (air or existing
            // snow layers only).
            final int si = chunk.m_151564_(snowY);
            if (si >= 0 && si < chunk.m_151559_()) {
                final net.minecraft.world.level.chunk.LevelChunkSection sec = chunk.m_183278_(si);
                final BlockState cur = sec.m_62982_(bx, snowY & 0xF, bz);
                // At snowY only air or an existing snow layer is overwritten; any other block
                // there is kept.
                if (cur.m_60795_() || cur.m_60713_(Blocks.f_50125_)) {
                    final BlockState desired = Blocks.f_50125_.m_49966_().m_61124_(BlockStateProperties.f_61417_, topLayers);
                    // Writing only on a real difference keeps the return value false for finished
                    // columns. That lets tick see no progress and advance the row.
                    if (!desired.equals(cur)) {
                        sec.m_62991_(bx, snowY & 0xF, bz, desired, false);
                        if (sendUpdates) sl.m_7726_().m_8450_(new BlockPos(baseX + bx, snowY, baseZ + bz));
                        changed = true;
                    }
                }
            }

            // Remove snow stacked above snowY.
            for (int y = snowY + 1; y <= maxBuild; y++) {
                final int si2 = chunk.m_151564_(y);
                if (si2 < 0 || si2 >= chunk.m_151559_()) break;
                final net.minecraft.world.level.chunk.LevelChunkSection sec2 = chunk.m_183278_(si2);
                final BlockState curAbove = sec2.m_62982_(bx, y & 0xF, bz);
                if (curAbove.m_60713_(Blocks.f_50125_) || curAbove.m_60713_(Blocks.f_50127_)) {
                    sec2.m_62991_(bx, y & 0xF, bz, Blocks.f_50016_.m_49966_(), false);
                    if (sendUpdates) sl.m_7726_().m_8450_(new BlockPos(baseX + bx, y, baseZ + bz));
                    changed = true;
                } else {
                    break; // once we hit a non-snow block, stop checking higher.
                }
            }
        }

        return changed;
    }

    /**
     * Returns the Y of the highest block in the column that holds a fluid or has
     * a collision shape, ignoring snow layers and snow blocks.
     * Returns {@code minBuild - 1} if no such block exists.
     */
    private static int findTerrainBase(final LevelChunk chunk, final int bx, final int bz) {
        final int x = (chunk.m_7697_().f_45578_ << 4) + bx;
        final int z = (chunk.m_7697_().f_45579_ << 4) + bz;
        final net.minecraft.core.BlockPos.MutableBlockPos pos = new net.minecraft.core.BlockPos.MutableBlockPos(x, 0, z);
        for (int y = chunk.m_151558_() - 1; y >= chunk.m_141937_(); y--) {
            pos.m_142448_(y);
            final BlockState bs = chunk.m_8055_(pos);
            // Skip existing snow; air and blocks without collision are passed over.
            if (bs.m_60713_(Blocks.f_50125_)) continue;
            if (bs.m_60713_(Blocks.f_50127_)) continue; // snow_block terrain
            // The first fluid or colliding block found while scanning down is the base. Snow never
            // counts, so refills measure from the ground beneath earlier snow.
            if (!bs.m_60819_().m_76178_() || !bs.m_60812_(chunk, pos).m_83281_()) return y;
        }
        return chunk.m_141937_() - 1;
    }

    /**
     * With a 5% chance, fills the column (bx, bz) up to snowY via doFillColumn.
     * Skips columns whose terrain already reaches snowY, and does nothing when
     * snowY is above the build height.
     */
    private static boolean doPlaceLayerOnTop(final ServerLevel sl, final LevelChunk chunk,
            final int bx, final int bz, final int snowY, final int targetLayers, final boolean sendUpdates) {
        final int baseX = chunk.m_7697_().f_45578_ << 4;
        final int baseZ = chunk.m_7697_().f_45579_ << 4;
        final int maxBuild = chunk.m_151558_() - 1;

        // Early-out: if the terrain base is already at or above snowY, skip.
        // findTerrainBase passes over blocks without collision, so this finds
        // the top of the solid ground.
        final int terrainBase = findTerrainBase(chunk, bx, bz);
        // These checks come before the random draw, so ineligible columns always return false and
        // never consume a random value.
        if (terrainBase >= snowY) return false;

        // Defensive cap: don't place above the world build limit.
        if (snowY > maxBuild) return false;

        // Only fill 5% of the time for a gradual effect.
        if (sl.f_46441_.m_188501_() > 0.05f)
            return false;

        return doFillColumn(sl, chunk, bx, bz, snowY, targetLayers, sendUpdates);
    }

    /** Tries doPlaceLayerOnTop for every column of the chunk. */
    private static boolean doPlaceLayerChunk(final ServerLevel sl, final LevelChunk chunk,
            final int snowY, final int targetLayers, final boolean sendUpdates) {
        boolean changed = false;
        for (int bx = 0; bx < 16; bx++) {
            for (int bz = 0; bz < 16; bz++) {
                changed |= doPlaceLayerOnTop(sl, chunk, bx, bz, snowY, targetLayers, sendUpdates);
            }
        }
        if (changed) chunk.m_8092_(true);
        return changed;
    }

    @Override
    public int getApocalypseWeight() {
        return ConfigManager.SNOW_WEIGHT;
    }

    @Override
    public ResourceKey<Level> getDimensionKey() {
        return Level.f_46428_; // Overworld
    }

    @Override
    public Disaster.Occurence getNewOccurenceInstance(final Level level, final BlockPos originPos) {
        return new OccurenceSnowApocalypse(level, originPos);
    }

    @Override
    public Disaster.Occurence getNewOccurenceInstance(final BlockPos originPos) {
        return new OccurenceSnowApocalypse(originPos);
    }

    @Override
    public String toString() {
        return "SnowApocalypse";
    }

    public class OccurenceSnowApocalypse extends Disaster.Occurence implements CommandSkippable {

        // ---- NBT keys -------------------------------------------------------
        private static final String KEY_SNOW_Y = "snowY";
        private static final String KEY_TARGET_LAYERS = "targetLayers";
        private static final String KEY_DONE = "done";

        // ---- State ----------------------------------------------------------
        /** Absolute Y of the current snow surface. -1 = uninitialized. */
        private int snowY = -1;
        /** Layer count (1-8) being placed for the current snowY row. */
        private int targetLayers = 1;
        /**
         * Ticks since last progress. Resets whenever any column is filled for the
         * current (snowY, targetLayers) row. After ADVANCE_AFTER_IDLE_TICKS ticks
         * without progress the row is completed and targetLayers (then snowY)
         * advances.
         */
        private int ticksNoProgress = 0;
        private static final int ADVANCE_AFTER_IDLE_TICKS = 20;
        private boolean done;
        /** True once the weather-cycle game rule has been disabled. */
        private boolean weatherSet = false;
        /** The weather cycle rule before the apocalypse switched it off; saved, so cleanup puts it back after a reload too. */
        private Boolean weatherCycleBefore;
        /** Dimension key for the current apocalypse, set on first tick. */
        private net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimKey = null;

        // ---- New occurrence constructor -------------------------------------
        protected OccurenceSnowApocalypse(Level world, BlockPos originPos) {
            // Only a newly started occurrence announces itself; the restore constructor stays
            // silent.
            super(world, originPos);
            this.done = false;
            broadcastStart(world);
        }

        // ---- NBT restore constructor ----------------------------------------
        protected OccurenceSnowApocalypse(BlockPos pos) {
            super(pos);
            this.done = false;
        }

        // ---- Announcement ---------------------------------------------------
        private void broadcastStart(Level world) {
            if (!ConfigManager.areApocalypseAnnouncementsEnabled())
                return;
            if (world instanceof ServerLevel sl) {
                sl.m_7654_().m_6846_().m_240416_(
                        Component.m_237115_("message.extremenaturaldisasters.snow_start"), false);
            }
        }

        // ---- Occurence interface --------------------------------------------
        @Override
        public String getDisasterName() {
            return ApocalypseSnow.this.toString();
        }

        @Override
        public String getStatusInfo() {
            if (done)
                return "done";
            return "snowY=" + snowY + "/" + MAX_SNOW_Y + " layer=" + targetLayers + "/8";
        }

        @Override
        protected boolean isFinished() {
            return done;
        }

        @Override
        public void skip(final ServerPlayer player) {
            done = true;
            // onFinish may call cleanup again later; that second call does nothing because the
            // first one cleared dimKey.
            cleanup(); // clean up now rather than waiting for onFinish.
        }

        @Override
        protected void onFinish() {
            cleanup();
        }

        @Override
        protected void tick() {
            if (done)
                return;
            // Only server levels are processed; on any other level the tick does nothing and the
            // state is untouched.
            if (!(world instanceof ServerLevel sl))
                return;

            final int seaLevel = sl.m_5736_();

            // --- First tick in this dimension: initialise state + disable weather cycle ---
            if (dimKey == null) {
                dimKey = sl.m_46472_();
                // A fresh or restored snowY below sea level starts at sea level; a higher restored
                // value is kept.
                if (snowY < seaLevel)snowY = seaLevel;

                if (ConfigManager.APOCALYPSE_BIOME_CONVERSION) {
                    ApocalypseBiomeManager.startOverride(sl, new net.minecraft.resources.ResourceLocation(ConfigManager.SNOW_BIOME));
                }

                if (!weatherSet) {
                    // The weather cycle rule is switched off once; cleanup switches it back to
                    // what it was only if this instance switched it off.
                    if (weatherCycleBefore == null) weatherCycleBefore = sl.m_7654_().m_129900_().m_46170_(GameRules.f_46150_).m_46223_();
                    sl.m_7654_().m_129900_()
                            .m_46170_(GameRules.f_46150_)
                            .m_46246_(false, sl.m_7654_());
                    weatherSet = true;
                }

                // Register encoded level for chunk loads in this dimension.
                DIM_SNOW_LEVEL.put(dimKey, encodeLevel(snowY, targetLayers));
            }

            // Keep it precipitating while the weather cycle is disabled.
            if (weatherSet) {
                // Applied every tick, so any weather change made while the apocalypse runs is
                // overridden.
                sl.m_8606_(0, Integer.MAX_VALUE, true, false);
            }

            // Copied so the placement pass and the completion pass below iterate the same set of
            // chunks.
            final java.util.List<net.minecraft.world.level.ChunkPos> loaded =
                    new java.util.ArrayList<>(LoadedChunkTracker.getLoadedChunks(sl));
            boolean anyPlaced = false;
            for (final net.minecraft.world.level.ChunkPos cp : loaded) {
                if (!sl.m_7232_(cp.f_45578_, cp.f_45579_)) continue;
                final LevelChunk chunk = sl.m_6325_(cp.f_45578_, cp.f_45579_);
                boolean chunkChanged = false;
                for (int bx = 0; bx < 16; bx++) {
                    for (int bz = 0; bz < 16; bz++) {
                        if (doPlaceLayerOnTop(sl, chunk, bx, bz, snowY, targetLayers, true)) {
                            chunkChanged = true;
                            anyPlaced = true;
                        }
                    }
                }
                if (chunkChanged) chunk.m_8092_(true);
            }

            // Any placement resets the idle counter, so a row ends only after 20 consecutive ticks
            // with no placement in any loaded chunk.
            if (anyPlaced) {
                ticksNoProgress = 0;
            } else {
                ticksNoProgress++;
                if (ticksNoProgress >= ADVANCE_AFTER_IDLE_TICKS) {
                    // No column progressed for a while: complete the row in all
                    // loaded chunks, then advance to the next row.
                    ticksNoProgress = 0;
                    for (final net.minecraft.world.level.ChunkPos cp : loaded) {
                        if (!sl.m_7232_(cp.f_45578_, cp.f_45579_)) continue;
                        // The completion pass has no random chance, so every eligible column
                        // reaches the current row before the row advances.
                        doFillChunk(sl, sl.m_6325_(cp.f_45578_, cp.f_45579_), snowY, targetLayers, true);
                    }
                    // Rows go through layers 1 … 8, then snowY rises by one and layers restart at
                    // 1. From a sea level of 63, reaching 300 takes 237 × 8 = 1896 rows, each
                    // lasting at least 20 ticks.
                    targetLayers++;
                    if (targetLayers > 8) {
                        targetLayers = 1;
                        snowY++;
                    }
                    // Re-register updated level for newly loading chunks.
                    DIM_SNOW_LEVEL.put(dimKey, encodeLevel(snowY, targetLayers));
                    if (snowY >= MAX_SNOW_Y) {
                        done = true;
                        cleanup();
                    }
                }
            }
        }

        private static int encodeLevel(final int snowY, final int targetLayers) {
            // targetLayers is 1 … 8, so the low part 0 … 7 never spills into snowY: (70, 3)
            // encodes as 70 * 8 + 2 = 562.
            return snowY * 8 + (targetLayers - 1);
        }

        private void cleanup() {
            if (dimKey != null) {
                DIM_SNOW_LEVEL.remove(dimKey);
                if (world instanceof ServerLevel sl) {
                    if (ConfigManager.APOCALYPSE_BIOME_CONVERSION) {
                        ApocalypseBiomeManager.stopOverride(sl);
                    }
                    if (weatherSet) {
                        sl.m_7654_().m_129900_()
                                .m_46170_(GameRules.f_46150_)
                                .m_46246_(weatherCycleBefore, sl.m_7654_());
                        weatherSet = false;
                    }
                }
                dimKey = null;
            }
        }

        // ---- NBT ------------------------------------------------------------
        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            // The unset value -1 is saved as 0; on restore, the first tick lifts anything below
            // sea level up to sea level.
            tag.m_128405_(KEY_SNOW_Y, Math.max(0, snowY));
            tag.m_128405_(KEY_TARGET_LAYERS, targetLayers);
            tag.m_128379_(KEY_DONE, done);
            // Note: ticksNoProgress is not persisted and restarts at 0 after a reload.
            if (weatherCycleBefore != null) tag.m_128379_("weatherCycleBefore", weatherCycleBefore);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            // A missing key restores -1, the uninitialised marker, which the first tick replaces
            // with sea level.
            snowY = tag.m_128441_(KEY_SNOW_Y) ? tag.m_128451_(KEY_SNOW_Y) : -1;
            targetLayers = tag.m_128441_(KEY_TARGET_LAYERS) ? tag.m_128451_(KEY_TARGET_LAYERS) : 1;
            // dimKey and weatherSet are not restored; the first tick after loading sets them
            // again.
            done = tag.m_128471_(KEY_DONE);
            if (tag.m_128441_("weatherCycleBefore")) weatherCycleBefore = tag.m_128471_("weatherCycleBefore");
        }
    }
}
