package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.utils.Random223;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class ApocalypseSolar extends Apocalypse {

    /** True while a solar apocalypse occurrence is in progress. */
    public static volatile boolean active = false;

    // ── Dimension state ───────────────────────────────────────────────────────

    /**
     * Per-dimension apocalypse state shared between the occurrence and
     * {@link #fillNewChunk}: [stageOrdinal, conversionProgress01].
     */
    static final ConcurrentHashMap<ResourceKey<Level>, float[]> DIM_SOLAR_STATE = new ConcurrentHashMap<>();

    /**
     * Fast-forwards a freshly loaded chunk to the current global apocalypse
     * stage of its dimension.
     *
     * Two layers of conversion are applied:
     * <ol>
     *   <li>Section-level instant conversion (evaporate blocks, waterlogging,
     *       water plants, and leaves from SOLAR_FLARES on).</li>
     *   <li>Depth-weighted deterministic sampling of block conversions
     *       based on the global conversion progress percentage.</li>
     * </ol>
     * Already-converted blocks are filtered out automatically by
     * {@link #staticFindBestRule}, which only returns rules whose {@code from}
     * block matches the current block state.
     */
    static void fillNewChunk(ServerLevel sl, LevelChunk chunk) {
        // The dimension key is the map key. A missing entry means no occurrence has published
        // state for this dimension, so loaded chunks are left as they are.
        float[] state = DIM_SOLAR_STATE.get(sl.m_46472_());
        if (state == null) return; // no active apocalypse for this dimension
        // The stage ordinal is stored as a float beside the progress. Small ordinals survive the
        // round trip exactly, so the cast recovers the enum constant.
        Stage stage    = Stage.values()[(int) state[0]];
        float progress = state[1];
        doConvertChunkDirect(chunk, stage, progress);
    }

    /**
     * Directly converts blocks in a chunk's sections without invoking any world
     * mutation API. Operations: one section scan, bounded column loops, then
     * {@code setUnsaved(true)} if anything changed.
     */
    static void doConvertChunkDirect(LevelChunk chunk, Stage stage, float progress) {
        boolean changed = false;

        // ── 1. Instant section-level conversions ───────────────────────────────
        changed |= doInstantSectionConvert(chunk, stage);

        // ── 2. Depth-weighted deterministic conversion sampling ───────────────
        if (progress > 0f) {
            ChunkPos cp = chunk.m_7697_();
            int penetration = staticStagePenetration(stage);
            for (int bx = 0; bx < 16; bx++) {
                for (int bz = 0; bz < 16; bz++) {
                    int worldX = cp.m_45604_() + bx;
                    int worldZ = cp.m_45605_() + bz;
                    // Deterministic per-column seed: same result every load for this (stage, column)
                    long seed = (worldX * 6364136223846793005L)
                            ^ (worldZ * 1442695040888963407L)
                            ^ (stage.ordinal() * 2654435761L);
                    // Column-level gate: skip ~(1 - progress) fraction of columns
                    float col01 = ((seed >>> 17) & 0xFFFFL) / 65536f;
                    // The gate uses 16 bits of the column seed, read from bit 17 upward, as a
                    // value in [0, 1) with steps of 1/65536. A column converts only if that value
                    // is below the progress. At progress 0.25, a column whose bits read 20000
                    // gives 0.305 and is skipped, while one reading 10000 gives 0.153 and
                    // converts. The highest value is 65535/65536, so at progress 1.0 every column
                    // passes. The seed has no progress term, so raising the progress only adds
                    // columns and never drops one that already passed.
                    if (col01 >= progress) continue;

                    // The chunk's height is the Y of the topmost block itself, so depth 0 is that
                    // block, as in the live pass.
                    int surfaceY = chunk.m_5885_(
                            Heightmap.Types.WORLD_SURFACE, bx, bz);

                    // The bound is inclusive, so penetration + 1 blocks are visited. At WARNING
                    // (0) only the surface block is visited; at INFERNO (20) it is 21 blocks.
                    for (int d = 0; d <= penetration; d++) {
                        int y = surfaceY - d;
                        int sIdx = chunk.m_151564_(y);
                        // The walk goes downward, so leaving the section range means the column
                        // has passed the bottom of the chunk. Nothing further down can be read, so
                        // the loop stops.
                        if (sIdx < 0 || sIdx >= chunk.m_151559_()) break;
                        LevelChunkSection sec = chunk.m_183278_(sIdx);
                        // y & 0xF gives the local Y inside the section and also holds for negative
                        // world Y. For example, y = -1 gives 15 and y = -16 gives 0.
                        BlockState bs = sec.m_62982_(bx, y & 0xF, bz);
                        Block block = bs.m_60734_();
                        // Evaporate and leaf blocks were already settled by the instant section
                        // pass. Skipping them here stops a second, differently seeded roll from
                        // overriding that result.
                        if (ConfigManager.SOLAR_APOC_EVAPORATE_BLOCKS.contains(block)
                                || ConfigManager.SOLAR_APOC_LEAF_SCORCH_BLOCKS.contains(block)) continue;
                        ConversionRule best = staticFindBestRule(block, stage);
                        if (best == null) continue;
                        // Layer deterministic block-level chance roll on top of rule probability
                        BlockState target;
                        if (best.chance() >= 1.0f) {
                            target = best.to();
                        } else {
                            // Mixing in y gives each depth of a column its own roll. Reloading the
                            // chunk at the same stage repeats the same outcome.
                            long chanceSeed = seed ^ (y * 2654435761L);
                            float roll = ((chanceSeed >>> 17) & 0xFFFFL) / 65536f;
                            // A failed chance roll turns the block into air instead of leaving it
                            // unchanged. This matches the live conversion pass.
                            target = roll < best.chance() ? best.to() : Blocks.f_50016_.m_49966_();
                        }
                        // This writes straight into the section, not through the level, so no
                        // neighbour updates happen for this write.
                        sec.m_62991_(bx, y & 0xF, bz, target, false);
                        changed = true;
                    }
                }
            }
        }

        // Without this flag, the direct section edits are not known to need saving.
        if (changed) chunk.m_8092_(true); // setUnsaved(true)
    }

    /**
     * Section-level instant conversions from DRYING on: evaporate blocks become air,
     * waterlogged blocks dry out, water plants are removed, and from SOLAR_FLARES on
     * leaves burn. Does NOT touch any block entities.
     */
    static boolean doInstantSectionConvert(LevelChunk chunk, Stage stage) {
        // Stages before DRYING have no instant conversions, so the chunk is left untouched and
        // reported unchanged.
        if (stage.ordinal() < Stage.DRYING.ordinal()) return false;
        boolean doLeaves = stage.ordinal() >= Stage.SOLAR_FLARES.ordinal();
        boolean changed  = false;
        // Shifting left by 4 turns a chunk coordinate into its first block coordinate. For
        // example, chunk -3 gives block -48.
        int baseX = chunk.m_7697_().f_45578_ << 4;
        int baseZ = chunk.m_7697_().f_45579_ << 4;
        int minY  = chunk.m_141937_();
        for (int sIdx = 0; sIdx < chunk.m_151559_(); sIdx++) {
            LevelChunkSection sec = chunk.m_183278_(sIdx);
            // Sections are 16 blocks tall and indexed upward from the chunk's minimum Y. With minY
            // -64, section 5 starts at Y 16.
            int sectionBaseY = minY + sIdx * 16;
            for (int bx = 0; bx < 16; bx++) {
                for (int bz = 0; bz < 16; bz++) {
                    for (int ly = 0; ly < 16; ly++) {
                        BlockState bs = sec.m_62982_(bx, ly, bz);
                        Block block = bs.m_60734_();
                        // The branches are exclusive and checked in this order. A block that is in
                        // the evaporate list and also waterlogged becomes air and never reaches
                        // the waterlogged branch.
                        if (ConfigManager.SOLAR_APOC_EVAPORATE_BLOCKS.contains(block)) {
                            sec.m_62991_(bx, ly, bz, Blocks.f_50016_.m_49966_(), false);
                            changed = true;
                        } else if (bs.m_61138_(BlockStateProperties.f_61362_)
                                && bs.m_61143_(BlockStateProperties.f_61362_)) {
                            sec.m_62991_(bx, ly, bz, bs.m_61124_(BlockStateProperties.f_61362_, false), false);
                            changed = true;
                        } else if (block == Blocks.f_50575_ || block == Blocks.f_50576_
                                || block == Blocks.f_50037_ || block == Blocks.f_50038_
                                || block == Blocks.f_50628_) {
                            sec.m_62991_(bx, ly, bz, Blocks.f_50016_.m_49966_(), false);
                            changed = true;
                        } else if (doLeaves && ConfigManager.SOLAR_APOC_LEAF_SCORCH_BLOCKS.contains(block)) {
                            // Deterministic 25% burn: mirror the live SOLAR_FLARES leaf scorch chance
                            int worldX = baseX + bx;
                            int worldY = sectionBaseY + ly;
                            int worldZ = baseZ + bz;
                            // The seed has no stage term. A given leaf position gets the same
                            // outcome on every load and in every stage from SOLAR_FLARES on.
                            long seed = worldX * 6364136223846793005L
                                    ^ worldY * 2654435761L
                                    ^ worldZ * 1442695040888963407L;
                            float roll = ((seed >>> 17) & 0xFFFFL) / 65536f;
                            // 0.25 corresponds to seed bits below 16384 out of 65536. Those leaves
                            // become the fire-side state and all others become air.
                            BlockState target = roll < 0.25f
                                    ? Blocks.f_50083_.m_49966_()
                                    : Blocks.f_50016_.m_49966_();
                            sec.m_62991_(bx, ly, bz, target, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return changed;
    }

    /** Static mirror of {@link OccurenceSolarApocalypse#stagePenetration()} for use outside the occurrence. */
    static int staticStagePenetration(Stage s) {
        // This must return the same values as stagePenetration() in the occurrence. Otherwise,
        // freshly loaded chunks would be converted to a different depth than live ones.
        return switch (s) {
            case WARNING      -> 0;
            case HEAT_WAVE    -> 2;
            case DRYING       -> 3;
            case SOLAR_FLARES -> 5;
            case SCORCHING    -> 7;
            case IGNITING     -> 10;
            case MELTING      -> 15;
            case INFERNO      -> 20;
        };
    }

    /** Static mirror of {@link OccurenceSolarApocalypse#tryConvert} block-selection logic. */
    static ConversionRule staticFindBestRule(Block block, Stage stage) {
        // It returns null when no rule starts from this block or when every matching rule needs a
        // later stage.
        ConversionRule best = null;
        for (ConversionRule rule : CONVERSION_TREE) {
            if (rule.from() != block) continue;
            if (rule.minStage().ordinal() > stage.ordinal()) continue;
            // The comparison is strict. The rule with the highest eligible minStage wins, and
            // among rules with equal minStage the earliest in CONVERSION_TREE wins. Unlike
            // tryConvert, this method does not check whether water is a source.
            if (best == null || rule.minStage().ordinal() > best.minStage().ordinal()) {
                best = rule;
            }
        }
        return best;
    }

    /**
     * Constant order is relied on everywhere through ordinal comparisons, and the ordinal is
     * stored as a float in DIM_SOLAR_STATE. Saves store the constant name. Reordering constants
     * changes stage thresholds, and renaming them makes old saves fall back to WARNING.
     */
    public enum Stage {
        WARNING, HEAT_WAVE, DRYING, SOLAR_FLARES, SCORCHING, IGNITING, MELTING, INFERNO;

        public Stage next() {
            Stage[] vals = values();
            int next = ordinal() + 1;
            // Null after the last stage is the end signal. Both tick() and skip() finish the
            // occurrence when they see it.
            return next < vals.length ? vals[next] : null;
        }
    }

    /**
     * List order matters because it decides ties between rules of equal minStage. The list is read
     * by both the live pass and fillNewChunk.
     */
    public static final List<ConversionRule> CONVERSION_TREE = new ArrayList<>();

    /**
     * A chance below 1 is rolled per conversion, and a failed roll yields air, not the unchanged
     * block.
     */
    public record ConversionRule(Block from, BlockState to, Stage minStage, boolean spawnFireAbove, float chance) {
        public ConversionRule(Block from, BlockState to, Stage minStage, boolean spawnFireAbove) {
            // The short form always converts, with chance 1.0.
            this(from, to, minStage, spawnFireAbove, 1.0f);
        }
    }

    public static void rebuildConversionTree() {
        // Clearing first lets a rebuild after a config change replace the rules instead of adding
        // duplicates.
        CONVERSION_TREE.clear();

        // --- Vanilla Base Progression (always present) ---
        CONVERSION_TREE.add(new ConversionRule(Blocks.f_50440_, Blocks.f_152481_.m_49966_(), Stage.WARNING, false));
        // The base chain links each rule's target to the next rule's source. One visit moves a
        // block only one link, so a block reaches the end of the chain only over repeated visits
        // once each link's stage is reached.
        CONVERSION_TREE.add(new ConversionRule(Blocks.f_152481_, Blocks.f_50493_.m_49966_(),  Stage.HEAT_WAVE,  false));
        CONVERSION_TREE.add(new ConversionRule(Blocks.f_50493_,  Blocks.f_50546_.m_49966_(),  Stage.HEAT_WAVE,  false));
        CONVERSION_TREE.add(new ConversionRule(Blocks.f_50546_,  Blocks.f_49992_.m_49966_(),  Stage.SOLAR_FLARES, false));
        CONVERSION_TREE.add(new ConversionRule(Blocks.f_49992_,  Blocks.f_50062_.m_49966_(),  Stage.SCORCHING, false));
        CONVERSION_TREE.add(new ConversionRule(Blocks.f_50062_,  Blocks.f_50471_.m_49966_(),  Stage.IGNITING, false));
        CONVERSION_TREE.add(new ConversionRule(Blocks.f_50471_,  Blocks.f_50069_.m_49966_(),  Stage.MELTING, false));
        CONVERSION_TREE.add(new ConversionRule(Blocks.f_50069_,  Blocks.f_50450_.m_49966_(),  Stage.MELTING, false));
        CONVERSION_TREE.add(new ConversionRule(Blocks.f_50450_,  Blocks.f_49991_.m_49966_(),  Stage.INFERNO, false));

        // --- Modded chains ---
        // Ice-type blocks: melt to water
        for (Block b : ConfigManager.SOLAR_APOC_ICE_MELT_BLOCKS)
            CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_49990_.m_49966_(), Stage.HEAT_WAVE, false));
        // Snow blocks: melt to air
        for (Block b : ConfigManager.SOLAR_APOC_SNOW_MELT_BLOCKS)
            CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_50016_.m_49966_(), Stage.HEAT_WAVE, false));
        // Clay → terracotta
        for (Block b : ConfigManager.SOLAR_APOC_CLAY_FIRE_BLOCKS)
            CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_50352_.m_49966_(), Stage.DRYING, false));
        // Evaporate blocks: dry out and break down
        for (Block b : ConfigManager.SOLAR_APOC_EVAPORATE_BLOCKS)
            CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_50016_.m_49966_(), Stage.DRYING, false));
        // Gravel-like blocks compact at SCORCHING
        for (Block b : ConfigManager.SOLAR_APOC_GRAVEL_COMPACT_BLOCKS)
            CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_50652_.m_49966_(), Stage.SCORCHING, false));
        // Terracotta-type blocks join the base chain, which later melts on toward lava
        for (Block b : ConfigManager.SOLAR_APOC_TERRACOTTA_MELT_BLOCKS)
            CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_50069_.m_49966_(), Stage.SCORCHING, false));
        // Cobblestone-variant blocks fuse into the same chain
        for (Block b : ConfigManager.SOLAR_APOC_COBBLE_FUSE_BLOCKS)
            CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_50069_.m_49966_(), Stage.SCORCHING, false));
        // Generic soil blocks — skip vanilla blocks already in the base chain above
        for (Block b : ConfigManager.SOLAR_APOC_SOIL_SCORCH_BLOCKS) {
            // Soil rules sit at SOLAR_FLARES. For a block that is already in the base chain, such
            // a rule would outrank that block's own lower-stage rule and divert it. Those blocks
            // are therefore left out.
            if (b != Blocks.f_50440_ && b != Blocks.f_152481_ && b != Blocks.f_50493_
                    && b != Blocks.f_50546_ && b != Blocks.f_49992_)
                CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_50546_.m_49966_(), Stage.SOLAR_FLARES, false));
        }
        // Leaves: 25% catch fire, the rest burn away to air
        for (Block b : ConfigManager.SOLAR_APOC_LEAF_SCORCH_BLOCKS)
            CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_50083_.m_49966_(), Stage.SOLAR_FLARES, false, 0.25f));
        // Igneous blocks → lava during ignition
        for (Block b : ConfigManager.SOLAR_APOC_IGNEOUS_MELT_BLOCKS)
            CONVERSION_TREE.add(new ConversionRule(b, Blocks.f_49991_.m_49966_(), Stage.IGNITING, false));
    }

    // ── Construction & metadata ───────────────────────────────────────────────

    @Override
    public Disaster.Occurence getNewOccurenceInstance(Level level, BlockPos pos) {
        return new OccurenceSolarApocalypse(level, pos);
    }

    @Override
    public Disaster.Occurence getNewOccurenceInstance(BlockPos pos) {
        return new OccurenceSolarApocalypse(pos);
    }

    @Override
    public ResourceKey<Level> getDimensionKey() {
        return Level.f_46428_;
    }

    @Override
    public int getApocalypseWeight() {
        return ConfigManager.SOLAR_APOC_WEIGHT;
    }

    @Override
    public boolean canSpawnHere(Level level, BlockPos pos) {
        // Game time is divided by 24000 ticks per day. For example, 72000 ticks gives 3 days.
        long daysPlayed = level.m_46467_() / 24000L;
        if (daysPlayed < ConfigManager.SOLAR_APOC_MIN_DAYS) return false;
        return super.canSpawnHere(level, pos);
    }

    @Override
    public String toString() {
        return "SolarApocalypse";
    }

    // ── Occurrence ────────────────────────────────────────────────────────────

    public class OccurenceSolarApocalypse extends Disaster.Occurence implements CommandSkippable {

        private static final String STAGE_KEY      = "stage";
        private static final String ELAPSED_KEY    = "stageElapsed";
        private static final String FINISHED_KEY   = "finished";
        private static final String PROGRESS_KEY   = "conversionProgress";

        private Stage   stage        = Stage.WARNING;
        private int     stageElapsed = 0;
        private boolean done         = false;
        /**
         * These one-time setup flags are not saved. After a reload, the first tick repeats the
         * game-rule, weather and biome setup.
         */
        private boolean waterConversionDisabled   = false;
        private boolean weatherDisabled           = false;
        private boolean biomeOverrideStarted      = false;
        /** The two rules before this occurrence switched them off; saved, so they are put back after a reload too. */
        private Boolean waterConversionBefore, weatherCycleBefore;

        // Durations cached once when the occurrence is created.
        private int durWarning, durHeatWave, durDrying, durSolarFlares;
        private int durScorching, durIgniting, durMelting, durInferno;

        /** Fraction of the area converted for the current stage [0..1]. Stored in DIM_SOLAR_STATE. */
        private float conversionProgress = 0f;

        protected OccurenceSolarApocalypse(Level world, BlockPos originPos) {
            super(world, originPos);
            cacheDurations();
            // Only this constructor announces the first stage. The position-only constructor below
            // does not broadcast.
            broadcastStageStart(world);
        }

        protected OccurenceSolarApocalypse(BlockPos originPos) {
            super(originPos);
            cacheDurations();
        }

        private void cacheDurations() {
            durWarning     = ConfigManager.SOLAR_APOC_DURATION_WARNING;
            durHeatWave    = ConfigManager.SOLAR_APOC_DURATION_HEAT_WAVE;
            durDrying      = ConfigManager.SOLAR_APOC_DURATION_DRYING;
            durSolarFlares = ConfigManager.SOLAR_APOC_DURATION_SOLAR_FLARES;
            durScorching   = ConfigManager.SOLAR_APOC_DURATION_SCORCHING;
            durIgniting    = ConfigManager.SOLAR_APOC_DURATION_IGNITING;
            durMelting     = ConfigManager.SOLAR_APOC_DURATION_MELTING;
            durInferno     = ConfigManager.SOLAR_APOC_DURATION_INFERNO;
        }

        @Override public String getDisasterName() { return ApocalypseSolar.this.toString(); }
        @Override public String getStatusInfo()   { return stage.name(); }
        @Override protected boolean isFinished()  { return done; }

        @Override
        public void skip(ServerPlayer player) {
            // The finishing and advancing branches repeat those in tick(). Both places must clear
            // DIM_SOLAR_STATE and restore the game rules the same way.
            Stage next = stage.next();
            if (next == null) {
                done = true;
                active = false;
                if (world instanceof ServerLevel sl) {
                    DIM_SOLAR_STATE.remove(sl.m_46472_());
                    restoreWaterSourceConversion(sl);
                    restoreWeatherCycle(sl);
                    if (ConfigManager.APOCALYPSE_BIOME_CONVERSION) ApocalypseBiomeManager.stopOverride(sl);
                    broadcastAll(sl, Component.m_237115_("message.extremenaturaldisasters.solar_ended"));
                }
            } else {
                stage        = next;
                stageElapsed = 0;
                conversionProgress = 0f;
                if (world instanceof ServerLevel sl) {
                    // A new array is published, not the shared one edited. A chunk loading
                    // concurrently therefore reads a stage and progress that belong together.
                    DIM_SOLAR_STATE.put(sl.m_46472_(), new float[]{stage.ordinal(), conversionProgress});
                    broadcastStageStart(sl);
                }
            }
        }

        @Override
        protected void tick() {
            if (done) return;
            if (!(world instanceof ServerLevel sl)) return;

            // This is set on every tick, not only at start, so a loaded occurrence marks itself
            // active again on its first tick.
            active = true;

            if (!waterConversionDisabled) {
                if (waterConversionBefore == null && sl.m_7654_() != null)
                    waterConversionBefore = sl.m_7654_().m_129900_().m_46170_(GameRules.f_254725_).m_46223_();
                setWaterSourceConversion(sl, false);
                waterConversionDisabled = true;
            }
            if (!weatherDisabled) {
                if (weatherCycleBefore == null && sl.m_7654_() != null)
                    weatherCycleBefore = sl.m_7654_().m_129900_().m_46170_(GameRules.f_46150_).m_46223_();
                setWeatherCycle(sl, false);
                // This is done once, in the same step that turns the weather-cycle rule off.
                sl.m_8606_(0, 0, false, false);
                weatherDisabled = true;
            }

            if (!biomeOverrideStarted) {
                if (ConfigManager.APOCALYPSE_BIOME_CONVERSION) {
                    ApocalypseBiomeManager.startOverride(sl, new ResourceLocation(ConfigManager.SOLAR_BIOME));
                }
                biomeOverrideStarted = true;
            }

            applyStageEffects(sl);

            // The counter is raised after this tick's effects. A stage therefore lasts exactly its
            // limit in ticks, and a limit of 0 or 1 both end it after one tick.
            stageElapsed++;
            int limit = switch (stage) {
                case WARNING      -> durWarning;
                case HEAT_WAVE    -> durHeatWave;
                case DRYING       -> durDrying;
                case SOLAR_FLARES -> durSolarFlares;
                case SCORCHING    -> durScorching;
                case IGNITING     -> durIgniting;
                case MELTING      -> durMelting;
                case INFERNO      -> durInferno;
            };
            // When the stage advances, progress restarts at 0. Each new stage's rules and depth
            // spread out again from no columns.
            if (stageElapsed >= limit) {
                Stage next = stage.next();
                if (next == null) {
                    done = true;
                    active = false;
                    DIM_SOLAR_STATE.remove(sl.m_46472_());
                    restoreWaterSourceConversion(sl);
                    restoreWeatherCycle(sl);
                    if (ConfigManager.APOCALYPSE_BIOME_CONVERSION) ApocalypseBiomeManager.stopOverride(sl);
                    broadcastAll(sl, Component.m_237115_("message.extremenaturaldisasters.solar_ended"));
                } else {
                    stage        = next;
                    stageElapsed = 0;
                    conversionProgress = 0f;
                    DIM_SOLAR_STATE.put(sl.m_46472_(), new float[]{stage.ordinal(), conversionProgress});
                    broadcastStageStart(sl);
                }
            }
        }

        // ── Stage effects ─────────────────────────────────────────────────────

        private void applyStageEffects(ServerLevel sl) {
            // Game time, not stageElapsed, drives every interval check below, so the periodic
            // effects line up across all players.
            long t = sl.m_46467_();

            // Collect every loaded chunk once — shared by conversion work and water bubbles.
            List<LevelChunk> loadedChunks = new ArrayList<>();
            try {
                // The loaded-chunk list is read by reflection. If that fails, the list stays empty
                // and a warning is logged. Progress still advances as if one chunk were loaded,
                // but no live conversions or bubbles run.
                Method m = ChunkMap.class.getDeclaredMethod("getChunks");
                m.setAccessible(true);
                @SuppressWarnings("unchecked")
                Iterable<ChunkHolder> holders = (Iterable<ChunkHolder>) m.invoke(sl.m_7726_().f_8325_);
                for (ChunkHolder holder : holders) {
                    LevelChunk chunk = holder.m_140085_();
                    if (chunk != null) loadedChunks.add(chunk);
                }
            } catch (Exception e) {
                ExtremeDisasters.LOGGER.warn("[SolarApocalypse] Could not retrieve loaded chunks via reflection: {}", e.getMessage());
            }
            // The floor of 1 keeps the rate division below from dividing by zero.
            int chunkCount = Math.max(1, loadedChunks.size());

            // ── Area-proportional conversion pass ─────────────────────────────
            // Each tick converts CONVERSIONS_PER_TICK * multiplier blocks, spread
            // across loaded chunks. conversionProgress is measured against
            // chunkCount × 256 surface columns, so more loaded chunks mean slower progress.
            int multiplier = switch (stage) {
                // The last two stages do twice the conversion work and fill their progress twice
                // as fast.
                case MELTING, INFERNO -> 2;
                default -> 1;
            };
            int conversionsThisTick = ConfigManager.SOLAR_APOC_CONVERSIONS_PER_TICK * multiplier;
            // Denominator = chunkCount * 256 so 1 chunk needs the same total work regardless of count
            double rateThisTick = conversionsThisTick / (chunkCount * 256.0);
            // Progress is capped at 1.0, where every column passes the gate in fillNewChunk.
            conversionProgress = (float) Math.min(1.0, conversionProgress + rateThisTick);

            // Persist progress so chunks that load/reload during the stage resume at the right %
            DIM_SOLAR_STATE.put(sl.m_46472_(), new float[]{stage.ordinal(), conversionProgress});

            if (!loadedChunks.isEmpty()) {
                for (int i = 0; i < conversionsThisTick; i++) {
                    // When the list is not empty, chunkCount equals its size, so the random index
                    // is always valid.
                    LevelChunk chunk = loadedChunks.get(Random223.RANDOM.nextInt(chunkCount));
                    tryConvertDeep(sl, randomSurfaceInChunk(sl, chunk));
                }
            }

            // ── Surface evaporation bubbles (HEAT_WAVE+) ──────────────────────
            // Each interval, every loaded chunk rolls a chance; on success a disc of
            // surface columns around a random point in that chunk is dried out.
            if (stage.ordinal() >= Stage.HEAT_WAVE.ordinal()
                    && t % ConfigManager.SOLAR_APOC_WATER_BUBBLE_INTERVAL == 0) {
                double chance = ConfigManager.SOLAR_APOC_WATER_BUBBLE_CHANCE_PER_CHUNK;
                for (LevelChunk chunk : loadedChunks) {
                    // A chance of 1 or more bubbles every loaded chunk, and 0 or less bubbles
                    // none.
                    if (Random223.RANDOM.nextDouble() >= chance) continue;
                    tickBubbleEvaporation(sl, chunk);
                }
            }

            // ── Per-player stage effects ──────────────────────────────────────
            for (ServerPlayer player : sl.m_6907_()) {
                switch (stage) {
                    case WARNING      -> tickWarning(sl, player, t);
                    case HEAT_WAVE    -> tickHeatWave(sl, player, t);
                    case DRYING       -> tickDrying(sl, player, t);
                    case SOLAR_FLARES -> tickSolarFlares(sl, player, t);
                    case SCORCHING    -> tickScorching(sl, player, t);
                    case IGNITING     -> tickIgniting(sl, player, t);
                    case MELTING      -> tickMelting(sl, player, t);
                    case INFERNO      -> tickInferno(sl, player, t);
                }
            }
        }

        /**
         * Stage 1 WARNING:
         * Mining fatigue on exposed players; every 20 ticks a snow-melt block at a
         * random nearby surface spot is cleared.
         */
        private void tickWarning(ServerLevel sl, ServerPlayer player, long t) {
            // Every stage-effect helper runs once per player. Players in the same area each
            // trigger their own ignitions, explosions and lightning.
            if (isSolarExposed(sl, player)) {
                applyEffect(player, "mining_fatigue", 0);
            }
            // Every 20 ticks: clear a snow-melt block at a random nearby surface spot.
            if (t % 20 == 0) {
                // The spot can be null when its chunk is not loaded, so the result is checked
                // before use.
                BlockPos surface = randomSurface(sl, player, 128);
                if (surface != null) {
                    BlockState bs = sl.m_8055_(surface);
                    if (ConfigManager.SOLAR_APOC_SNOW_MELT_BLOCKS.contains(bs.m_60734_())) {
                        sl.m_7731_(surface, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }

        /**
         * Stage 2 HEAT_WAVE:
         * Mining fatigue and weakness when exposed; one ignition attempt every 2 seconds.
         */
        private void tickHeatWave(ServerLevel sl, ServerPlayer player, long t) {
            if (isSolarExposed(sl, player)) {
                applyEffect(player, "mining_fatigue", 1);
                applyEffect(player, "weakness",       0);
            }
            // Every 2 seconds: try to ignite a flammable surface block near player
            if (t % 40 == 0) {
                tryIgnite(sl, randomSurface(sl, player, 128));
            }
        }

        /**
         * Stage 3 DRYING:
         * Mining fatigue and weakness when exposed; one ignition attempt every second.
         */
        private void tickDrying(ServerLevel sl, ServerPlayer player, long t) {
            if (isSolarExposed(sl, player)) {
                applyEffect(player, "mining_fatigue", 1);
                applyEffect(player, "weakness",       0);
            }
            // Every second: try to ignite a flammable surface block near player
            if (t % 20 == 0) {
                tryIgnite(sl, randomSurface(sl, player, 128));
            }
        }

        /**
         * Stage 4 SOLAR_FLARES:
         * Exposed players get stronger effects and catch fire every 3 seconds;
         * exposed entities and items are ignited every 3 seconds; lightning every 10 seconds.
         */
        private void tickSolarFlares(ServerLevel sl, ServerPlayer player, long t) {
            if (isSolarExposed(sl, player)) {
                applyEffect(player, "mining_fatigue", 2);
                applyEffect(player, "weakness",       1);
                applyEffect(player, "slowness",       0);
                if (t % 60 == 0) {
                    player.m_20254_(4); // set on fire for 4s
                }
            }
            // Every 3 seconds: ignite entities exposed to direct sunlight
            if (t % 60 == 0) {
                igniteExposedEntities(sl, player, 128);
            }
            // Lightning every 10 seconds
            if (t % 200 == 0) {
                BlockPos lPos = randomSurface(sl, player, 128);
                if (lPos != null) spawnLightning(sl, lPos);
            }
        }

        /**
         * Stage 5 SCORCHING:
         * Exposed players take fire damage every 2 seconds; 4 ignition attempts per second;
         * exposed mobs ignited every 3 seconds; every 20 seconds a 30% chance of an explosion.
         */
        private void tickScorching(ServerLevel sl, ServerPlayer player, long t) {
            if (isSolarExposed(sl, player)) {
                applyEffect(player, "mining_fatigue", 3);
                applyEffect(player, "weakness",       2);
                applyEffect(player, "slowness",       1);
                if (t % 40 == 0) {
                    // Damage and fire are applied together on the same interval, and only while
                    // exposed.
                    player.m_6469_(sl.m_269111_().m_269549_(), 2.0f);
                    player.m_20254_(5);
                }
            }
            // Every second: try to ignite flammable blocks near player (4 attempts)
            if (t % 20 == 0) {
                for (int i = 0; i < 4; i++) tryIgnite(sl, randomSurface(sl, player, 128));
            }
            // Every 3 seconds: ignite exposed mobs near player (48 block range)
            if (t % 60 == 0) igniteMobsNearPlayer(sl, player, 48);
            // Every 20 seconds, 30% chance: explosion at a random surface spot
            if (t % 400 == 0 && Random223.chance(0.3)) {
                BlockPos bPos = randomSurface(sl, player, 128);
                if (bPos != null) explodeAt(sl, bPos, 2.5f);
            }
        }

        /**
         * Stage 6 IGNITING:
         * Exposed players take fire damage every 1.5 seconds; 8 ignition attempts per second;
         * exposed mobs ignited every 2 seconds; lightning every 10 seconds;
         * every 15 seconds a 40% chance of an explosion.
         */
        private void tickIgniting(ServerLevel sl, ServerPlayer player, long t) {
            if (isSolarExposed(sl, player)) {
                applyEffect(player, "mining_fatigue", 3);
                applyEffect(player, "weakness",       2);
                applyEffect(player, "slowness",       1);
                if (t % 30 == 0) {
                    player.m_6469_(sl.m_269111_().m_269549_(), 3.0f);
                    player.m_20254_(7);
                }
            }
            // Every second: ignite flammable blocks near player (8 attempts)
            if (t % 20 == 0) {
                for (int i = 0; i < 8; i++) tryIgnite(sl, randomSurface(sl, player, 128));
            }
            // Every 2 seconds: ignite exposed mobs near player (64 block range)
            if (t % 40 == 0) igniteMobsNearPlayer(sl, player, 64);
            // Lightning every 10 seconds
            if (t % 200 == 0) {
                BlockPos lPos = randomSurface(sl, player, 128);
                if (lPos != null) spawnLightning(sl, lPos);
            }
            // Every 15 seconds, 40% chance: explosion at a random surface spot
            if (t % 300 == 0 && Random223.chance(0.4)) {
                BlockPos bPos = randomSurface(sl, player, 128);
                if (bPos != null) explodeAt(sl, bPos, 3.0f);
            }
        }

        /**
         * Stage 7 MELTING:
         * Exposed players take fire damage every second; 12 ignition attempts per second;
         * lava placed every 2 seconds; exposed mobs ignited every 1.5 seconds;
         * every 10 seconds a 50% chance of an explosion, plus lightning every 10 seconds.
         */
        private void tickMelting(ServerLevel sl, ServerPlayer player, long t) {
            if (isSolarExposed(sl, player)) {
                applyEffect(player, "mining_fatigue", 4);
                applyEffect(player, "weakness",       3);
                applyEffect(player, "slowness",       2);
                if (t % 20 == 0) {
                    player.m_6469_(sl.m_269111_().m_269549_(), 4.0f);
                    player.m_20254_(10);
                }
            }
            // Every second: ignite flammable blocks near player (12 attempts)
            if (t % 20 == 0) {
                for (int i = 0; i < 12; i++) tryIgnite(sl, randomSurface(sl, player, 128));
            }
            // Every 2 seconds: trial spawn lava above solid block near player
            if (t % 40 == 0) trySpawnLava(sl, randomSurface(sl, player, 128));
            // Every 1.5 seconds: ignite exposed mobs near player (80 block range)
            if (t % 30 == 0) igniteMobsNearPlayer(sl, player, 80);
            // Every 10 seconds (offset), 50% chance: explosion at a random surface spot
            if (t % 200 == 50 && Random223.chance(0.5)) {
                BlockPos bPos = randomSurface(sl, player, 128);
                if (bPos != null) explodeAt(sl, bPos, 3.5f);
            }
            // Lightning every 10 seconds
            if (t % 200 == 0) {
                BlockPos lPos = randomSurface(sl, player, 128);
                if (lPos != null) spawnLightning(sl, lPos);
            }
        }

        /**
         * Stage 8 INFERNO:
         * Exposed players take fire damage every second; 15 ignition attempts per second;
         * lava placed every 2 seconds; exposed mobs ignited every second;
         * every 5 seconds a 50% chance of an explosion; lightning every 15 seconds.
         */
        private void tickInferno(ServerLevel sl, ServerPlayer player, long t) {
            if (isSolarExposed(sl, player)) {
                applyEffect(player, "mining_fatigue", 4);
                applyEffect(player, "weakness",       3);
                applyEffect(player, "slowness",       2);
                if (t % 20 == 0) {
                    player.m_6469_(sl.m_269111_().m_269549_(), 4.0f);
                    player.m_20254_(10);
                }
            }
            // Every second: ignite flammable blocks near player (15 attempts)
            if (t % 20 == 0) {
                for (int i = 0; i < 15; i++) tryIgnite(sl, randomSurface(sl, player, 128));
            }
            // Every 2 seconds: trial spawn lava above solid block near player
            if (t % 40 == 0) trySpawnLava(sl, randomSurface(sl, player, 128));
            // Every second: set exposed mobs on fire near player (96 block range)
            if (t % 20 == 0) igniteMobsNearPlayer(sl, player, 96);
            // Every 5 seconds (offset), 50% chance: explosion at a random surface spot
            if (t % 100 == 50 && Random223.chance(0.5)) {
                BlockPos bPos = randomSurface(sl, player, 128);
                if (bPos != null) explodeAt(sl, bPos, 4.0f);
            }
            // Lightning every 15 seconds
            if (t % 300 == 0) {
                BlockPos lPos = randomSurface(sl, player, 128);
                if (lPos != null) spawnLightning(sl, lPos);
            }
        }

        // ── World helpers ─────────────────────────────────────────────────────

        /** Picks a uniformly random XZ within the chunk's 16×16 footprint and returns
         *  the topmost motion-blocking block, or null if it is not loaded. */
        private BlockPos randomSurfaceInChunk(ServerLevel sl, LevelChunk chunk) {
            ChunkPos cp = chunk.m_7697_();
            int nx = cp.m_45604_() + Random223.RANDOM.nextInt(16);
            int nz = cp.m_45605_() + Random223.RANDOM.nextInt(16);
            BlockPos surface = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING, new BlockPos(nx, 0, nz)).m_7495_();
            // The result is null when the column's chunk is not loaded. Every caller checks for
            // null before use.
            return sl.m_46749_(surface) ? surface : null;
        }

        private BlockPos randomSurface(ServerLevel sl, ServerPlayer player, int radius) {
            double angle = Random223.RANDOM.nextDouble() * 2 * Math.PI;
            // The square root spreads points evenly over the disc's area instead of clustering
            // them at the centre. Half of all picks land beyond about 0.71 × radius.
            double dist  = Math.sqrt(Random223.RANDOM.nextDouble()) * radius;
            int nx = player.m_146903_() + (int)(Math.cos(angle) * dist);
            int nz = player.m_146907_() + (int)(Math.sin(angle) * dist);
            BlockPos surface = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING, new BlockPos(nx, 0, nz)).m_7495_();
            return sl.m_46749_(surface) ? surface : null;
        }

        /** Discrete trial ignition: if the block above pos is air and pos is flammable, place fire. */
        private void tryIgnite(ServerLevel sl, BlockPos surface) {
            if (surface == null) return;
            BlockPos above = surface.m_7494_();
            if (!sl.m_46749_(above)) return;
            if (!sl.m_8055_(above).m_60795_()) return;
            // Only blocks with positive flammability facing up are set alight. The fire is placed
            // in the air block above.
            if (sl.m_8055_(surface).getFlammability(sl, surface, Direction.UP) <= 0) return;
            sl.m_7731_(above, Blocks.f_50083_.m_49966_(), 3);
        }

        /**
         * How many blocks below the surface this stage's conversions reach.
         * 0 = surface only; escalates through stages.
         */
        private int stagePenetration() {
            return switch (stage) {
                case WARNING      -> 0;
                case HEAT_WAVE    -> 2;
                case DRYING       -> 3;
                case SOLAR_FLARES -> 5;
                case SCORCHING    -> 7;
                case IGNITING     -> 10;
                case MELTING      -> 15;
                case INFERNO      -> 20;
            };
        }

        /**
         * Attempts block conversions along the column at {@code surface}, penetrating
         * up to {@link #stagePenetration()} blocks below it.
         * Each depth level is independently checked against the rule tree and dewaterlogged,
         * so higher-stage conversions chain on blocks already downgraded by earlier stages.
         */
        private void tryConvertDeep(ServerLevel sl, BlockPos surface) {
            if (surface == null) return;
            int depth = stagePenetration();
            // The depth bound is inclusive, matching the chunk-load pass. The loop stops at the
            // first unloaded position instead of skipping it.
            for (int d = 0; d <= depth; d++) {
                BlockPos pos = surface.m_6625_(d);
                if (!sl.m_46749_(pos)) break;
                tryConvert(sl, pos);
                // Dewaterlogging runs after conversion on the same position, so it sees the
                // converted state.
                tryDewaterlog(sl, pos);
            }
        }

        private void tryConvert(ServerLevel sl, BlockPos pos) {
            if (pos == null) return;
            BlockState current = sl.m_8055_(pos);
            Block block = current.m_60734_();

            // Evaporate blocks are handled by the bubble and section passes — skip the conversion pass
            if (ConfigManager.SOLAR_APOC_EVAPORATE_BLOCKS.contains(block)) return;

            // Highest eligible rule wins:
            //   • Higher stage always beats lower stage (progressive escalation).
            //   • At equal stage, the first rule in list order wins.
            //   • Water only converts if it is a source block (level=0).
            ConversionRule best = null;
            for (ConversionRule rule : CONVERSION_TREE) {
                if (rule.from() != block) continue;
                if (rule.minStage().ordinal() > stage.ordinal()) continue;
                // Only source water can convert. Flowing water is never matched by a rule.
                if (block == Blocks.f_49990_ && !isWaterSource(current)) continue;
                if (best == null || rule.minStage().ordinal() > best.minStage().ordinal()) {
                    best = rule;
                }
            }
            if (best == null) return;

            // Apply chance gate: if a partial-chance rule fails its roll, the block becomes air
            BlockState target = (best.chance() >= 1.0f || Random223.RANDOM.nextFloat() < best.chance())
                    ? best.to()
                    : Blocks.f_50016_.m_49966_();

            sl.m_7731_(pos, target, 3);

            // Fire is only attempted where the rule asks for it, with a further 50% roll, and only
            // into air.
            if (best.spawnFireAbove() && Random223.chance(0.5)) {
                BlockPos above = pos.m_7494_();
                if (sl.m_46749_(above) && sl.m_8055_(above).m_60795_()) {
                    sl.m_7731_(above, Blocks.f_50083_.m_49966_(), 3);
                }
            }
        }

        /**
         * One evaporation bubble for the given chunk.
         * Picks a random surface point in the chunk as centre and, within a disc of
         * radius {@code SOLAR_APOC_WATER_BUBBLE_MAX_RADIUS}, turns surface evaporate
         * blocks into air and clears waterlogging on surface blocks.
         */
        private void tickBubbleEvaporation(ServerLevel sl, LevelChunk chunk) {
            // The radius is forced to at least 1 so that a zero or negative setting still dries a
            // small disc.
            int maxR = Math.max(1, ConfigManager.SOLAR_APOC_WATER_BUBBLE_MAX_RADIUS);

            BlockPos center = randomSurfaceInChunk(sl, chunk);
            if (center == null) return;
            int cx = center.m_123341_(), cz = center.m_123343_();

            for (int dx = -maxR; dx <= maxR; dx++) {
                for (int dz = -maxR; dz <= maxR; dz++) {
                    // The long cast keeps the squared radius from overflowing. With maxR 3 the
                    // disc covers 29 columns.
                    if (dx * dx + dz * dz > (long) maxR * maxR) continue;
                    int bx = cx + dx, bz = cz + dz;
                    BlockPos waterPos = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING, new BlockPos(bx, 0, bz)).m_7495_();
                    if (!sl.m_46749_(waterPos)) continue;
                    BlockState bs = sl.m_8055_(waterPos);
                    // Evaporate blocks dry to air
                    if (ConfigManager.SOLAR_APOC_EVAPORATE_BLOCKS.contains(bs.m_60734_())) {
                        // Flag 2 is used here, unlike the 3 used elsewhere, so bubble edits skip
                        // neighbour updates.
                        sl.m_7731_(waterPos, Blocks.f_50016_.m_49966_(), 2);
                        // The state is read again so that the waterlogged check below sees the
                        // block as it is after evaporation.
                        bs = sl.m_8055_(waterPos);
                    }
                    // Waterlogged blocks lose their water; block stays in the world
                    if (bs.m_61138_(BlockStateProperties.f_61362_) && bs.m_61143_(BlockStateProperties.f_61362_)) {
                        sl.m_7731_(waterPos, bs.m_61124_(BlockStateProperties.f_61362_, false), 2);
                    }
                }
            }
        }

        /** Returns true only for a water source block (level==0). */
        private static boolean isWaterSource(BlockState bs) {
            // Level 0 marks a source block. Any other level is flowing water.
            return bs.m_60734_() == Blocks.f_49990_
                    && bs.m_61143_(LiquidBlock.f_54688_) == 0;
        }

        /**
         * Removes water-dependent blocks at pos outright; otherwise clears the
         * WATERLOGGED flag of a waterlogged block while keeping the block.
         */
        private void tryDewaterlog(ServerLevel sl, BlockPos pos) {
            if (!sl.m_46749_(pos)) return;
            BlockState bs = sl.m_8055_(pos);
            Block block = bs.m_60734_();
            // Water-dependent blocks are removed entirely
            if (block == Blocks.f_50575_ || block == Blocks.f_50576_
                    || block == Blocks.f_50037_ || block == Blocks.f_50038_
                    || block == Blocks.f_50628_) {
                // Returning early keeps the waterlogged branch from reading a block that is
                // already gone.
                sl.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                return;
            }
            // Clear WATERLOGGED on other waterlogged blocks
            if (bs.m_61138_(BlockStateProperties.f_61362_) && bs.m_61143_(BlockStateProperties.f_61362_)) {
                sl.m_7731_(pos, bs.m_61124_(BlockStateProperties.f_61362_, false), 3);
            }
        }

        private void trySpawnLava(ServerLevel sl, BlockPos pos) {
            if (pos == null) return;
            BlockPos above = pos.m_7494_();
            if (!sl.m_46749_(above)) return;
            // Lava is only placed into air above the chosen block. A null spot from an unloaded
            // chunk is ignored.
            if (sl.m_8055_(above).m_60795_()) {
                sl.m_7731_(above, Blocks.f_49991_.m_49966_(), 3);
            }
        }

        /**
         * Exposure check used for entity ignition: a position is exposed if it sees the sky,
         * or (for stages with penetration) has at most stagePenetration() non-air blocks above it.
         */
        private boolean isSolarExposedPos(ServerLevel sl, BlockPos pos) {
            // An open view of the sky counts as exposed at any stage. Cover is only tolerated for
            // stages with penetration above 0.
            if (sl.m_45527_(pos)) return true;
            int depth = stagePenetration();
            if (depth == 0) return false;
            int solid = 0;
            int maxY = sl.m_151558_();
            for (int y = pos.m_123342_() + 1; y <= maxY; y++) {
                if (!sl.m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) solid++;
                // Non-air blocks are counted up to the build height. For example, at depth 3 the
                // fourth covering block ends the check as not exposed.
                if (solid > depth) return false;
            }
            return true;
        }

        /** Ignites exposed non-player living entities and dropped items within {@code radius} blocks
         *  of the player, skipping those in water or lava. */
        private void igniteExposedEntities(ServerLevel sl, ServerPlayer player, int radius) {
            AABB box = player.m_20191_().m_82400_(radius);
            for (LivingEntity entity : sl.m_6443_(LivingEntity.class, box,
                    e -> !(e instanceof ServerPlayer) && !e.m_20069_() && !e.m_20077_())) {
                if (isSolarExposedPos(sl, entity.m_20183_())) entity.m_20254_(5);
            }
            for (ItemEntity item : sl.m_6443_(ItemEntity.class, box,
                    e -> !e.m_20069_() && !e.m_20077_())) {
                if (isSolarExposedPos(sl, item.m_20183_())) item.m_20254_(5);
            }
        }

        /** Ignites exposed mobs within {@code radius} blocks of the player, skipping those in water or lava. */
        private void igniteMobsNearPlayer(ServerLevel sl, ServerPlayer player, int radius) {
            AABB box = player.m_20191_().m_82400_(radius);
            for (Mob mob : sl.m_6443_(Mob.class, box,
                    m -> !m.m_20069_() && !m.m_20077_())) {
                if (isSolarExposedPos(sl, mob.m_20183_())) mob.m_20254_(5);
            }
        }

        /** Block-breaking explosion centred on pos. */
        private void explodeAt(ServerLevel sl, BlockPos pos, float power) {
            sl.m_254849_(null, pos.m_123341_() + .5, pos.m_123342_() + .5, pos.m_123343_() + .5,
                    power, Level.ExplosionInteraction.BLOCK);
        }

        private void spawnLightning(ServerLevel sl, BlockPos pos) {
            LightningBolt bolt = EntityType.f_20465_.m_20615_(sl);
            if (bolt == null) return;
            bolt.m_20219_(Vec3.m_82539_(pos));
            sl.m_7967_(bolt);
        }

        /** Applies a potion effect only if the existing level is lower — avoids clobbering other sources. */
        private static void applyEffect(ServerPlayer player, String effectId, int amplifier) {
            // A bare id such as "weakness" is resolved in the default minecraft namespace. An id
            // that is not registered is silently skipped.
            BuiltInRegistries.f_256974_.m_6612_(new ResourceLocation(effectId)).ifPresent(effect -> {
                MobEffectInstance existing = player.m_21124_(effect);
                // An effect already at the same or a higher amplifier is left as it is, including
                // its remaining time. New effects last 200 ticks.
                if (existing == null || existing.m_19564_() < amplifier) {
                    player.m_7292_(new MobEffectInstance(effect, 200, amplifier, false, false));
                }
            });
        }

        /**
         * True when the player is not in water and either sees the sky or, for stages
         * with penetration, has at most stagePenetration() non-air blocks above.
         */
        private boolean isSolarExposed(ServerLevel sl, ServerPlayer player) {
            // Being in water always shields the player, even under open sky. This check comes
            // before the sky and cover checks.
            if (player.m_20069_()) return false;
            int depth = stagePenetration();
            BlockPos pos = player.m_20183_();
            if (sl.m_45527_(pos)) return true;
            if (depth == 0) return false;
            int solid = 0;
            int maxY = sl.m_151558_();
            for (int y = pos.m_123342_() + 1; y <= maxY; y++) {
                if (!sl.m_8055_(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) solid++;
                if (solid > depth) return false;
            }
            return true;
        }

        // ── Broadcast & state helpers ─────────────────────────────────────────

        private void broadcastStageStart(Level level) {
            if (!(level instanceof ServerLevel sl)) return;
            if (ConfigManager.areApocalypseAnnouncementsEnabled()) broadcastAll(sl, buildStageMessage());
            ExtremeDisasters.LOGGER.info("[SolarApocalypse] Entering stage: {}", stage);
        }

        private void broadcastAll(ServerLevel sl, Component msg) {
            for (ServerPlayer p : sl.m_6907_()) p.m_213846_(msg);
        }

        private void setWaterSourceConversion(ServerLevel sl, boolean enabled) {
            // Without a server there is no rule to change, so the call does nothing.
            if (sl.m_7654_() == null) return;
            sl.m_7654_().m_129900_()
              .m_46170_(GameRules.f_254725_)
              .m_46246_(enabled, sl.m_7654_());
        }

        private void restoreWaterSourceConversion(ServerLevel sl) {
            // The rule is only restored, to its value before, if this occurrence switched it off.
            // A stage end that runs twice does not set the rule again.
            if (!waterConversionDisabled) return;
            setWaterSourceConversion(sl, waterConversionBefore == null || waterConversionBefore);
            waterConversionDisabled = false;
        }

        private void setWeatherCycle(ServerLevel sl, boolean enabled) {
            if (sl.m_7654_() == null) return;
            sl.m_7654_().m_129900_()
              .m_46170_(GameRules.f_46150_)
              .m_46246_(enabled, sl.m_7654_());
        }

        private void restoreWeatherCycle(ServerLevel sl) {
            // As with the water rule, the weather cycle is restored only if this occurrence
            // disabled it.
            if (!weatherDisabled) return;
            setWeatherCycle(sl, weatherCycleBefore == null || weatherCycleBefore);
            weatherDisabled = false;
        }

        private Component buildStageMessage() {
            MutableComponent base = switch (stage) {
                case WARNING      -> Component.m_237115_("message.extremenaturaldisasters.solar_stage_warning");
                case HEAT_WAVE    -> Component.m_237110_("message.extremenaturaldisasters.solar_stage_heat_wave",
                                         stagePenetration());
                case DRYING       -> Component.m_237110_("message.extremenaturaldisasters.solar_stage_drying",
                                         stagePenetration());
                case SOLAR_FLARES -> Component.m_237110_("message.extremenaturaldisasters.solar_stage_solar_flares",
                                         stagePenetration());
                case SCORCHING    -> Component.m_237110_("message.extremenaturaldisasters.solar_stage_scorching",
                                         stagePenetration());
                case IGNITING     -> Component.m_237110_("message.extremenaturaldisasters.solar_stage_igniting",
                                         stagePenetration());
                case MELTING      -> Component.m_237110_("message.extremenaturaldisasters.solar_stage_melting",
                                         stagePenetration());
                case INFERNO      -> Component.m_237110_("message.extremenaturaldisasters.solar_stage_inferno",
                                         stagePenetration());
            };
            String conversions = buildConversionSummary(stage);
            // The per-stage conversion list is appended only when the stage has rules of its own.
            Component msg = conversions.isEmpty() ? base : base.m_7220_(Component.m_237113_(conversions));
            // Flatten to a plain literal component with the resolved text.
            return Component.m_237113_(msg.getString());
        }

        /** "minecraft:smooth_stone" → "Smooth Stone" */
        private static String formatBlockName(ResourceLocation rl) {
            if (rl == null) return "?";
            // Only the path part is shown; the namespace is dropped. Empty parts from doubled
            // underscores are skipped.
            String[] parts = rl.m_135815_().split("_");
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                if (part.isEmpty()) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            return sb.toString();
        }

        /**
         * Builds the broadcast suffix for a given stage:
         * groups all incoming "from" blocks under each unique "to" result,
         * annotates partial-probability outputs with their chance.
         * Returns an empty string if no rules exist for the stage.
         */
        private static String buildConversionSummary(Stage stage) {
            LinkedHashMap<String, List<String>> groups = new LinkedHashMap<>();
            for (ConversionRule rule : CONVERSION_TREE) {
                // Only rules introduced exactly at this stage are listed. Rules from earlier
                // stages that still apply are not repeated.
                if (rule.minStage() != stage) continue;
                ResourceLocation fromId = BuiltInRegistries.f_256975_.m_7981_(rule.from());
                ResourceLocation toId   = BuiltInRegistries.f_256975_.m_7981_(rule.to().m_60734_());
                String toDisplay = formatBlockName(toId);
                if (rule.chance() < 1.0f)
                    toDisplay += " (" + Math.round(rule.chance() * 100) + "%)";
                // Groups are keyed by the displayed target, including its chance suffix. The same
                // block at different chances forms separate groups, and groups keep the order in
                // which they first appear.
                groups.computeIfAbsent(toDisplay, k -> new ArrayList<>())
                      .add(formatBlockName(fromId));
            }
            if (groups.isEmpty()) return "";
            List<String> entries = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : groups.entrySet())
                entries.add(String.join(", ", e.getValue()) + " \u2192 " + e.getKey());
            return "\n\u00a7r\u00a77\u2937 " + String.join("; ", entries);
        }

        // ── Persistence ───────────────────────────────────────────────────────

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            // The stage is saved by name, not ordinal. Reordering Stage keeps saves valid, but
            // renaming a constant does not.
            tag.m_128359_(STAGE_KEY,    stage.name());
            tag.m_128405_(ELAPSED_KEY,  stageElapsed);
            tag.m_128379_(FINISHED_KEY, done);
            tag.m_128350_(PROGRESS_KEY, conversionProgress);
            if (waterConversionBefore != null) tag.m_128379_("waterConversionBefore", waterConversionBefore);
            if (weatherCycleBefore != null) tag.m_128379_("weatherCycleBefore", weatherCycleBefore);
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            // A stored name that is no longer a Stage constant restarts the occurrence at WARNING.
            try { stage = Stage.valueOf(tag.m_128461_(STAGE_KEY)); }
            catch (IllegalArgumentException ignored) { stage = Stage.WARNING; }
            stageElapsed      = tag.m_128451_(ELAPSED_KEY);
            done              = tag.m_128471_(FINISHED_KEY);
            // DIM_SOLAR_STATE is not filled here. Chunks loading before the first tick see no
            // state, and the first applyStageEffects publishes it.
            conversionProgress = tag.m_128441_(PROGRESS_KEY) ? tag.m_128457_(PROGRESS_KEY) : 0f;
            if (tag.m_128441_("waterConversionBefore")) waterConversionBefore = tag.m_128471_("waterConversionBefore");
            if (tag.m_128441_("weatherCycleBefore")) weatherCycleBefore = tag.m_128471_("weatherCycleBefore");
        }
    }
}
