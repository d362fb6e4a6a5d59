/*
 * Runs a volcano disaster as a staged state machine. A new occurrence picks a configured type and
 * size and settles its origin onto ground. It then computes a ring-by-ring cone plan on a
 * background thread, raises the terrain column by column, and fills, erupts from and drains a
 * vertical lava tube. tick() dispatches on Stage, and Stage.getTicksAndNextStage supplies each
 * stage's duration and successor. changeStage runs postProcessStageChange for the old stage,
 * switches, then runs preProcessStageChange, which resets the lava targets for the new stage.
 * Block work is limited by per-tick budgets claimed from Disaster, and lava changes wait in a
 * queue of packed LavaEdit records. All progress is written to NBT so an occurrence resumes
 * mid-stage after a load.
 */
package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.network.VisualEffectsBridge;
import com.ixtaren.extremedisasters.utils.Math223;
import com.ixtaren.extremedisasters.utils.Pair;
import com.ixtaren.extremedisasters.utils.Parsing223;
import com.ixtaren.extremedisasters.utils.Point2D;
import com.ixtaren.extremedisasters.utils.Random223;
import com.ixtaren.extremedisasters.utils.Server223;
import com.ixtaren.extremedisasters.utils.TimeTick;
import com.ixtaren.extremedisasters.utils.World223;
import com.ixtaren.extremedisasters.utils.blockposshapes.Circle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.ChunkPos;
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

/**
 * Disaster for the f_46428_ dimension key whose occurrences are OccurenceVolcano instances. The
 * static helpers and constants here are shared by every occurrence.
 */
public class DisasterVolcano extends Disaster {
    // Lowest Y of the magma chamber; lava filling starts and ends here
    private static final int FIXED_Y_LEVEL = -59;
    
    // Sub-disasters used by volcano occurences
    static final DisasterVolcanoCrater CRATER_DISASTER = new DisasterVolcanoCrater();
    /**
     * tickTremors uses this exact instance as a key into the world's occurrence map, so the
     * tremors a volcano spawns are found only if they were spawned through this same object.
     */
    static final DisasterVolcanoTremor TREMOR_DISASTER = new DisasterVolcanoTremor();

    /** Returns a random block state, mostly one of two common blocks with a few rare ones */
    static BlockState randomVolcanoGenBlockState() {
        // Probability bands for r, taken in order: 0.05% f_50080_, 0.05% f_50089_, 0.025%
        // f_49995_, 0.475% f_49996_, 0.225% f_50173_, 0.425% f_49997_. The remaining 98.75% goes
        // to a coin flip between f_50069_ and f_50652_, about 49.375% each.
        double r = Random223.RANDOM.nextDouble();
        if (r < 0.0005) return Blocks.f_50080_.m_49966_();
        else if (r < 0.0010) return Blocks.f_50089_.m_49966_();
        else if (r < 0.00125) return Blocks.f_49995_.m_49966_();
        else if (r < 0.00600) return Blocks.f_49996_.m_49966_();
        else if (r < 0.00825) return Blocks.f_50173_.m_49966_();
        else if (r < 0.01250) return Blocks.f_49997_.m_49966_();
        else return Random223.chance(0.5) ?
            Blocks.f_50069_.m_49966_() :
            Blocks.f_50652_.m_49966_();
    }   

    private boolean invalidVolcanoBlock(Block block) {
        // True for f_50016_ and for any LiquidBlock; other fluid-holding states are not matched
        // here and are tested separately with isLiquidOrWaterlogged.
        return block == Blocks.f_50016_ || block instanceof LiquidBlock;
    }

    private static boolean isLiquidOrWaterlogged(BlockState state) {
        // Two separate tests: the block class, and the state's fluid state. A block that is not a
        // LiquidBlock but still carries a fluid is counted too, so such columns do not count as
        // ground in adjustOriginY.
        return state.m_60734_() instanceof LiquidBlock || !state.m_60819_().m_76178_();
    }

    @Override
    public Occurence getNewOccurenceInstance(Level level, BlockPos pos) {
        // Builds a fresh occurrence with a weighted random type from selectVolcanoType.
        return new OccurenceVolcano(level, pos);
    }

    @Override
    public Occurence getNewOccurenceInstance(BlockPos pos) {
        // Builds a bare occurrence for loading; its placeholder fields are expected to be
        // overwritten by deserializeNBT.
        return new OccurenceVolcano(pos);
    }

    @Override
    public String getCommandErrorReason() {
        // The text mirrors the FIXED_Y_LEVEL check in canSpawnHere.
        return "Must be spawned at y>-59 with enough room to build.";
    }

    @Override
    public Integer getFixedYLevel() {
        // No fixed height: the spawn Y comes from the requested position and may then be lowered
        // by adjustOriginY.
        return null;
    }

    @Override
    public ResourceKey<Level> getDimensionKey() {
        return Level.f_46428_;
    }

    @Override
    public Integer getDefaultTicksBetweenSpawns() {
        // One TimeTick.MINECRAFT_MONTH between natural spawns.
        return TimeTick.MINECRAFT_MONTH.ticks;
    }

    @Override
    public String toString() {
        return "Volcano";
    }

    /**
     * Looks the type up by case-insensitive name. When several configured types share a name, the
     * first in the list wins; when none match, an IllegalArgumentException names the requested
     * type.
     */
    public Occurence createOccurrence(Level level, BlockPos pos, String typeName) {
        VolcanoTypeConfig type = ConfigManager.VOLCANO_TYPES.stream()
            .filter(v -> v.name().equalsIgnoreCase(typeName)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("Unknown or unconfigured volcano type: " + typeName));
        return new OccurenceVolcano(level, pos, type);
    }

    @Override
    public boolean canSpawnHere(Level level, BlockPos pos) {
        // Rejects positions below FIXED_Y_LEVEL before the base checks run; a position exactly at
        // -59 passes this test.
        if (pos.m_123342_() < FIXED_Y_LEVEL) return false;
        return super.canSpawnHere(level, pos);
    }

    /**
     * One queued tube edit. The position is packed with m_121878_ and unpacked with
     * BlockPos.m_122022_. lava=true writes f_49991_ and false writes f_50016_, which keeps the
     * queue compact and directly storable in NBT.
     */
    private record LavaEdit(long position, boolean lava) {}
    
    public static enum Stage {
        TREMORS,        // earthquake tremors and rumbling
        CONSTRUCTING,   // volcano structure gets built out of the ground
        FILLING,        // magma chamber gets filled with lava
        ERUPTING,       // explosions in the crater and volcanic bombs
        DORMANT,        // lava level drops; followed by another eruption
        EXTINCTION,     // lava drains away, then the occurence ends
        ;

        /**
         * Returns how long the stage lasts and which stage follows. TREMORS, CONSTRUCTING and
         * FILLING get 0 because they end through their own completion checks in tick(); only
         * ERUPTING and DORMANT are ended by the timer.
         */
        Pair<Integer, Stage> getTicksAndNextStage(int numEruptions) {
            return switch (this) {
                case TREMORS -> new Pair<Integer, Stage>(0,  Stage.CONSTRUCTING);
                case CONSTRUCTING -> new Pair<Integer,Stage>(0, Stage.FILLING);
                case FILLING -> new Pair<Integer,Stage>(0, Stage.ERUPTING);
                case ERUPTING -> {
                    // The minimum is at least one day, and the maximum is lifted to the minimum
                    // when configured lower. For example, MIN_DAYS=3 with MAX_DAYS=2 makes both
                    // bounds three days' worth of ticks.
                    int minTicks = Math.max(1, ConfigManager.VOLCANO_ERUPTING_DURATION_MIN_DAYS) * TimeTick.MINECRAFT_DAY.ticks;
                    int maxTicks = Math.max(ConfigManager.VOLCANO_ERUPTING_DURATION_MAX_DAYS, ConfigManager.VOLCANO_ERUPTING_DURATION_MIN_DAYS) 
                        * TimeTick.MINECRAFT_DAY.ticks;
                    int ticks = Random223.range(minTicks, maxTicks + 1);
                    
                    // Whether the volcano goes dormant instead of extinct depends on the number of eruptions so far
                    boolean goDormant = Random223.chance(1 - Math223.curvePoint(numEruptions, 3.5));
                    yield new Pair<Integer,Stage>(ticks, goDormant ? Stage.DORMANT : Stage.EXTINCTION);
                }
                // Same day clamping as ERUPTING. A dormant phase always leads back into ERUPTING,
                // so only the ERUPTING roll can end the cycle.
                case DORMANT -> new Pair<Integer,Stage>(
                    Random223.range(
                        Math.max(1, ConfigManager.VOLCANO_DORMANT_DURATION_MIN_DAYS) * TimeTick.MINECRAFT_DAY.ticks, 
                        Math.max(ConfigManager.VOLCANO_DORMANT_DURATION_MAX_DAYS, ConfigManager.VOLCANO_DORMANT_DURATION_MIN_DAYS) 
                            * TimeTick.MINECRAFT_DAY.ticks + 1), 
                    Stage.ERUPTING);
                // EXTINCTION points to itself, and changeStage never recomputes the pair once
                // EXTINCTION is reached.
                case EXTINCTION -> new Pair<Integer,Stage>(0, Stage.EXTINCTION);
            };
        }
    }

    /**
     * Inner (non-static) class, so getDisasterName can reach the enclosing DisasterVolcano. It
     * carries the whole state of one volcano, and skip() lets a command advance it.
     */
    public class OccurenceVolcano extends Occurence implements CommandSkippable {
        // Keys for NBT serialization
        private static final String STRUCTURE_MAP = "structureMap";
        private static final String STRUCTURE_CIRCLE = "structureCircle";
        private static final String NUM_LIFTS = "numLifts";
        private static final String CRATER_KEY = "crater";
        private static final String CURR_LAVA_FILL = "currentLavaFillPos";
        private static final String TICKS_NEXT_STAGE = "ticksAndNextStage";
        private static final String TICKS_KEY = "ticks";
        private static final String NEXT_STAGE = "nextStage";
        private static final String STAGE_KEY = "stage";
        private static final String HIGHEST_LIFT = "heighestLiftHeight";
        private static final String LAVA_FILL_H = "lavaFillHeight";
        private static final String NUM_ERUPTIONS = "numEruptions";
        private static final String TICK_KEY = "tick";
        private static final String STAGE_TICK_KEY = "stageTick";
        private static final String EXTINCTION_OVER = "extinctionOver";
        private static final String SKIPPING_CONSTR = "skippingConstruction";
        private static final String RING_WAVE_IDX = "ringWaveIdx";
        private static final String STRUCTURE_READY = "structureReady";
        private static final String LAVA_RING_RADIUS = "lavaRingRadius";
        private static final String LAVA_RING_UP = "lavaRingGoingUp";
        private static final String VOLCANO_WIDTH_KEY = "volcanoWidthRadius";
        private static final String VOLCANO_TYPE_KEY = "volcanoType";
        private static final String LAVA_TUBE_KEY = "lavaTubeRadius";
        private static final String TARGET_PEAK_Y_KEY = "targetPeakY";
        private static final String OVERFLOW_LAVA_KEY = "eruptionOverflowLava";
        private static final String DORMANT_SEALED_KEY = "dormantSurfaceSealed";

        // Peak Y used when saved data has no targetPeakY
        private static final int LEGACY_PEAK_Y = 265;

        /**
         * Ring circle mapped to the number of one-block lifts still owed to it. Entries are
         * removed when their count is used up, and CONSTRUCTING ends once this map and liftQueue
         * are both empty.
         */
        private final HashMap<Circle, Integer> structureMap = new HashMap<Circle, Integer>(); // circle to numLifts
        /**
         * Columns waiting for liftColumn; each dequeued position raises its column by exactly one
         * block.
         */
        private final ArrayDeque<BlockPos> liftQueue = new ArrayDeque<BlockPos>(); // queue of poses for construction anim
        /**
         * Rings sorted by ascending radius. Indexes into this list are used by ringWaveIdx and by
         * generateRingColumns to find the next-inner radius.
         */
        private final ArrayList<Circle> ringOrder = new ArrayList<Circle>();
        private final HashMap<Circle, List<BlockPos>> dedupedRingPoses = new HashMap<Circle, List<BlockPos>>(); // each pos assigned to the innermost ring containing it
        /**
         * Round-robin cursor over ringOrder. It may equal ringOrder.size(), which the readers
         * treat as wrapping back to 0.
         */
        private int ringWaveIdx = 0;
        /**
         * Filled disc at the origin with the final crater radius. tickErupting uses its radius to
         * scale the eruption rate and to bound explosion offsets.
         */
        private Circle crater = new Circle();

        /**
         * Outer footprint radius, at least 1 for new occurrences. It is also reported as the map
         * radius.
         */
        private int volcanoWidthRadius;
        private String volcanoType = "normal";
        /**
         * Equal to the crater hole radius, never above volcanoWidthRadius. Lava rings reach one
         * beyond it, and the overflow ring two beyond.
         */
        private int lavaTubeRadius;
        /**
         * Origin Y plus the clamped requested height; ERUPTING raises lavaFillHeight to at least
         * this value.
         */
        private int targetPeakY;
        /**
         * Always in the origin column: the layer currently being filled or drained. It moves one
         * step at a time toward lavaFillHeight.
         */
        private BlockPos currentLavaFillPos;
        /**
         * left is the stage duration in ticks, compared against stageTick; right is the stage to
         * switch to.
         */
        private Pair<Integer, Stage> ticksAndNextStage; // ticks until next stage
        private Stage stage;
        /**
         * Set by the background build and otherwise only stored and restored.
         */
        private int heighestLiftHeight;
        /**
         * Target layer for the lava fill. Each stage entry resets it; the fill climbs when
         * currentLavaFillPos is at or below it and drains when above.
         */
        private int lavaFillHeight;
        private int numEruptions;
        /**
         * tick counts every processed tick and paces smoke and bomb tracking, while stageTick
         * restarts at 0 on each stage change except into EXTINCTION.
         */
        private int tick;
        private int stageTick;
        private boolean extinctionOver;
        private boolean skippingConstruction;
        /**
         * Written last by the background thread after the structure collections are filled. Being
         * volatile, a server-thread read that sees true also sees those collections.
         */
        private volatile boolean structureReady = false;
        /**
         * Not stored; serializeNBT joins it so a save never captures a half-built plan. The
         * loading constructor leaves it null.
         */
        private transient CompletableFuture<Void> structureFuture;

        /**
         * -1 means no layer is in progress; otherwise it holds the radius of the next ring to
         * queue on the current layer.
         */
        private int lavaRingRadius = -1;
        /**
         * Packed positions outside the tube that received lava during ERUPTING. DORMANT clears
         * only these, and only if they still hold f_49991_.
         */
        private final HashSet<Long> eruptionOverflowLava = new HashSet<Long>();
        /**
         * Makes sealDormantSurface run once per dormant phase; entering ERUPTING or DORMANT resets
         * it.
         */
        private boolean dormantSurfaceSealed;
        /**
         * Direction of the layer in progress. A change of direction restarts the ring at radius 0,
         * and finishQueuedLavaLayer moves by this flag.
         */
        private boolean lavaRingGoingUp = true;
        /**
         * True once every ring of the current layer has been queued. The layer counts as done, and
         * currentLavaFillPos moves, only after lavaEditQueue has drained.
         */
        private boolean lavaLayerAdvancePending;
        private final ArrayDeque<LavaEdit> lavaEditQueue = new ArrayDeque<>();
        /**
         * Set on load when the saved data lacks "directChunkEditing"; the next tick releases
         * forced chunks around the volcano and clears it.
         */
        private boolean cleanupLegacyForcedChunks;
        /**
         * Bombs launched by this volcano; tick() advances them in every stage until the list
         * empties.
         */
        private final List<DisasterVolcanicBomb.BombTracker> trackedBombs = new ArrayList<DisasterVolcanicBomb.BombTracker>();
        /** Chunks the bombs held when this volcano was saved; the first tick after a load releases them. */
        private long[] savedBombChunks = new long[0];

        /**
         * Delegates with a weighted random configured type.
         */
        protected OccurenceVolcano(Level world, BlockPos pos) {
            this(world, pos, selectVolcanoType());
        }

        private OccurenceVolcano(Level world, BlockPos pos, VolcanoTypeConfig type) {
            // Draws the width, crater radius and height from the type's ranges and the global
            // crater range, then hands them to the full constructor.
            this(world, pos,
                Random223.range(type.minWidth(), type.maxWidth()),
                Random223.range(ConfigManager.VOLCANO_CRATER_RADIUS_MIN, ConfigManager.VOLCANO_CRATER_RADIUS_MAX),
                Random223.range(type.minHeight(), type.maxHeight()),
                type.name());
        }

        private static VolcanoTypeConfig selectVolcanoType() {
            // Weighted pick by subtracting chances from a roll in [0, total). With chances 1 and 3
            // and a roll of 2.5: 2.5-1=1.5 stays positive, 1.5-3=-1.5 selects the second type. A
            // zero total is clamped to 1e-6, and the loop's fallthrough returns the last type.
            double total = ConfigManager.VOLCANO_TYPES.stream().mapToDouble(VolcanoTypeConfig::chance).sum();
            double roll = Random223.RANDOM.nextDouble() * Math.max(total, 1e-6);
            for (VolcanoTypeConfig type : ConfigManager.VOLCANO_TYPES) {
                roll -= type.chance();
                if (roll <= 0) return type;
            }
            return ConfigManager.VOLCANO_TYPES.get(ConfigManager.VOLCANO_TYPES.size() - 1);
        }

        private OccurenceVolcano(Level world, BlockPos originPos, int widthRadius, int craterHoleRadius, int requestedHeight, String typeName) {
            // The origin is lowered using the smaller of the width and crater radius, each at
            // least 1: width 20 with crater 6 tests a disc of radius 6.
            super(world, adjustOriginY(world, originPos,
                Math.min(Math.max(1, widthRadius), Math.max(1, craterHoleRadius))));
            this.volcanoWidthRadius = Math.max(1, widthRadius);
            this.volcanoType = typeName;
            // The crater hole can never exceed the width: width 4 with a drawn crater of 6 gives a
            // tube radius of 4.
            int actualCraterHoleRadius = Math.min(this.volcanoWidthRadius, Math.max(1, craterHoleRadius));
            this.lavaTubeRadius = actualCraterHoleRadius;
            if (world instanceof ServerLevel) {
                // Records the volcano under the packed origin after adjustOriginY may have moved
                // it; clients never register.
                DisasterWorldData.get(world).addVolcanoRecord(this.originPos.m_121878_(), this.volcanoWidthRadius);
            }
            // Lava filling begins at the chamber floor in the origin column.
            currentLavaFillPos = this.originPos.m_175288_(FIXED_Y_LEVEL);

            ticksAndNextStage = new Pair<Integer, Stage>(0, Stage.TREMORS);
            stage = Stage.TREMORS; // initial stage
            lavaFillHeight = FIXED_Y_LEVEL;
            crater = Circle.filledCircle(this.originPos, actualCraterHoleRadius);

            // stdDev is passed on to the background build, which draws its own curve with it, so
            // the peak and ring heights follow the same distribution width.
            double stdDev = Random223.range(0.25, 0.50);
            ArrayList<Point2D> curveSample = Math223.normalDistributionCurve(96, stdDev);
            // rawPeak is the y of the first curve point, and heightScale maps it onto the clamped
            // height. For example, rawPeak 80 with clamped 60 gives a scale of 0.75. A
            // non-positive peak falls back to 2.2.
            int rawPeak = curveSample.isEmpty() ? 96 : curveSample.get(0).y;
            int buildTop = 319;
            int maxFootprintNonAirY = this.originPos.m_123342_();
            if (world instanceof ServerLevel serverLevel) {
                buildTop = serverLevel.m_151558_() - 1;
                maxFootprintNonAirY = serverLevel.m_6924_(Heightmap.Types.MOTION_BLOCKING, this.originPos.m_123341_(), this.originPos.m_123343_());
            }
            // Room above the tallest column at the origin; build top 319 minus a heightmap value
            // of 70 leaves 249, so a requested height of 300 is clamped to 249. Without a server
            // level, the origin's own Y stands in for the heightmap.
            int available = Math.max(1, buildTop - maxFootprintNonAirY);
            int clamped = Math.max(1, Math.min(requestedHeight, available));
            double heightScale;
            if (rawPeak > 0) heightScale = clamped / (double) rawPeak;
            else heightScale = 2.2;
            targetPeakY = this.originPos.m_123342_() + clamped;

            final BlockPos adjustedPos = this.originPos;
            // Runs on the common pool. The lambda fills structureMap, ringOrder and
            // dedupedRingPoses, which tickConstructing does not touch until structureReady becomes
            // true.
            structureFuture = CompletableFuture.runAsync(() ->
                buildStructureOffThread(adjustedPos, volcanoWidthRadius, lavaTubeRadius, stdDev, heightScale, clamped));
            // TREMORS yields (0, CONSTRUCTING). preProcessStageChange then queues the first tremor
            // spawn, so nothing waits on the build until CONSTRUCTING.
            ticksAndNextStage = stage.getTicksAndNextStage(numEruptions);
            preProcessStageChange(); // initial stage preprocess
        }

        /**
         * Lowers the origin until at least the configured fraction of the crater footprint
         * is solid, non-liquid ground at that height. Does not go below Y=-59.
         */
        private static BlockPos adjustOriginY(Level world, BlockPos pos, int craterRadius) {
            // A threshold of zero or below turns the search off and keeps the requested position.
            double threshold = ConfigManager.VOLCANO_GROUND_THRESHOLD;
            if (threshold <= 0) return pos;

            Set<BlockPos> discPoses = Circle.filledCircle(pos, craterRadius).getPoses();
            int total = discPoses.size();
            if (total == 0) return pos;
            // Columns that must be ground at the tested height: a disc of 29 columns with
            // threshold 0.6 needs ceil(17.4) = 18.
            int needed = (int) Math.ceil(total * threshold);

            int y = pos.m_123342_();
            int minY = FIXED_Y_LEVEL;
            while (true) {
                int grounded = 0;
                // Counting stops as soon as enough columns are grounded, so a firm height is found
                // without scanning the rest of the disc.
                for (BlockPos col : discPoses) {
                    BlockState below = world.m_8055_(col.m_175288_(y));
                    if (!below.m_60795_() && !isLiquidOrWaterlogged(below) && ++grounded >= needed) break;
                }
                // The search moves down one block per pass. A start already at or below
                // FIXED_Y_LEVEL ends after the first pass, even if too little ground was found.
                if (grounded >= needed || y <= minY) {
                    break; // enough ground at this height, or lowest allowed height reached
                }
                y--;
            }
            // Returns the very same instance when no lowering happened.
            return y == pos.m_123342_() ? pos : pos.m_175288_(y);
        }

        protected OccurenceVolcano(BlockPos originPos) { // deserialize constructor
            // Placeholder values only; deserializeNBT replaces them, and LEGACY_PEAK_Y remains
            // only if the save has no targetPeakY.
            super(originPos);
            currentLavaFillPos = originPos;
            ticksAndNextStage = new Pair<Integer, Stage>(0, Stage.TREMORS);
            stage = Stage.TREMORS; // initial stage
            lavaFillHeight = 0;
            volcanoWidthRadius = 0;
            lavaTubeRadius = 0;
            targetPeakY = LEGACY_PEAK_Y;
        }

        private void buildStructureOffThread(BlockPos origin, int volcanoWidthRadius, int lavaTubeRadius, double stdDev, double heightScale, int maxLiftHeight) {
            // An empty curve still sets structureReady with an empty plan. CONSTRUCTING then finds
            // nothing to lift and moves straight on to FILLING.
            ArrayList<Point2D> curve = Math223.normalDistributionCurve(96, stdDev);
            if (curve.isEmpty()) {
                structureReady = true;
                return;
            }
            // Scaled peak, bounded to 1..maxLiftHeight so rounding cannot exceed the clamped
            // height.
            heighestLiftHeight = Math.max(1, Math.min(maxLiftHeight, (int)Math.round(curve.get(0).y * heightScale)));

            HashMap<Circle, Integer> computed = new HashMap<Circle, Integer>();
            // The tube ring itself gets the full peak lift count, so the centre rises highest.
            computed.put(Circle.metadataCircle(origin, lavaTubeRadius), heighestLiftHeight);

            int outerRadius = lavaTubeRadius;
            int previousScaledLifts = heighestLiftHeight;
            int curveMaxX = Math.max(1, curve.get(curve.size() - 1).x);
            for (Point2D point : curve) {
                // Maps point.x linearly from 0..curveMaxX onto lavaTubeRadius..volcanoWidthRadius.
                // With tube 5, width 45 and curveMaxX 96, x=48 gives 5 + round(40 * 0.5) = 25.
                int endRadius = lavaTubeRadius + (int)Math.round((volcanoWidthRadius - lavaTubeRadius) * ((double) point.x / curveMaxX));
                int scaledLifts = Math.max(1, Math.min(maxLiftHeight, (int)Math.round(point.y * heightScale)));
                int ringCount = endRadius - outerRadius - 1;
                // No room for a ring between the last one placed and this point; its lift count is
                // kept so the next segment blends from it.
                if (ringCount <= 0) {
                    previousScaledLifts = scaledLifts;
                    continue;
                }
                int firstRadius = outerRadius + 1;
                for (int r = outerRadius + 1; r < endRadius; r++) {
                    // Linear blend between neighbouring points. With outerRadius 5, endRadius 10,
                    // previous 60 and current 48, radii 6..9 get t = 0, 1/3, 2/3, 1 and lifts 60,
                    // 56, 52, 48. Radius endRadius itself is left for the next segment.
                    double t = ringCount <= 1 ? 1.0 : (r - firstRadius) / (double)(ringCount - 1);
                    int blendedLifts = (int)Math.round(previousScaledLifts + (scaledLifts - previousScaledLifts) * t);
                    computed.put(Circle.metadataCircle(origin, r), Math.max(1, blendedLifts));
                    outerRadius = r;
                }
                previousScaledLifts = scaledLifts;
            }
            // Everything is published before structureReady is set, so the server thread never
            // sees a partial plan.
            structureMap.putAll(computed);
            ringOrder.addAll(computed.keySet());
            ringOrder.sort((a, b) -> a.getRadius() - b.getRadius());
            rebuildDedupedPoses();
            structureReady = true;
        }

        private void rebuildDedupedPoses() {
            // Assigns positions to the smallest ring whose radius covers them and sorts each list
            // by chunk, so edits for one chunk run together.
            dedupedRingPoses.clear();
            if (ringOrder.isEmpty()) return;
            for (Circle c : ringOrder) dedupedRingPoses.put(c, new ArrayList<BlockPos>());

            Circle outer = ringOrder.get(ringOrder.size() - 1);
            BlockPos center = outer.getCenterPos();
            int maxRadius = -1;
            int maxSq = -1;
            for (int dx = -maxRadius; dx <= maxRadius; dx++) {
                for (int dz = -maxRadius; dz <= maxRadius; dz++) {
                    int distanceSq = dx * dx + dz * dz;
                    if (distanceSq <= maxSq) {
                        // Binary search the smallest ring whose outer edge contains this offset.
                        int low = 0;
                        int high = ringOrder.size() - 1;
                        while (low < high) {
                            // Lower-bound search over ascending radii. With radii 3, 4, 5 and
                            // distanceSq 17: mid=1 (radius 4) fails 17 <= 16, so low becomes 2 and
                            // the offset goes to the radius-5 ring.
                            int mid = (low + high) >>> 1;
                            int radius = ringOrder.get(mid).getRadius();
                            if (distanceSq <= radius * radius) high = mid;
                            else low = mid + 1;
                        }
                        dedupedRingPoses.get(ringOrder.get(low)).add(center.m_7918_(dx, 0, dz));
                    }
                }
            }
            for (Circle c : ringOrder) {
                c.getPoses().clear();
                // Sorting by packed chunk key groups the columns that live in the same chunk.
                dedupedRingPoses.get(c).sort(Comparator.comparingLong(p -> ChunkPos.m_45589_(p.m_123341_() >> 4, p.m_123343_() >> 4)));
            }
        }

        @Override
        public String getDisasterName() {
            return DisasterVolcano.this.toString();
        }

        @Override
        public String getStatusInfo() {
            return stage != null ? stage.name() : null;
        }

        @Override
        public int getMapRadius() {
            // The map shows the full outer footprint, not the crater.
            return volcanoWidthRadius;
        }

        @Override
        public String getMapLabel() {
            String size = volcanoType == null || volcanoType.isBlank() ? "Normal" :
                Character.toUpperCase(volcanoType.charAt(0)) + volcanoType.substring(1);
            String stageName = stage == null ? "Unknown" :
                Character.toUpperCase(stage.name().charAt(0)) + stage.name().substring(1).toLowerCase(Locale.ROOT);
            // Width is the diameter; height is measured from the adjusted origin to targetPeakY.
            // Both are at least 1.
            int width = Math.max(1, volcanoWidthRadius * 2);
            int height = Math.max(1, targetPeakY - originPos.m_123342_());
            return size + " Volcano - " + stageName + " (W: " + width + ", H: " + height + ")";
        }

        @Override
        public boolean isMapAlwaysVisible() {
            // Only the building and erupting stages force the map marker.
            return stage == Stage.CONSTRUCTING || stage == Stage.ERUPTING;
        }

        @Override
        protected boolean isFinished() {
            // Set only by tick() when EXTINCTION has drained back down to its target.
            return extinctionOver;
        }

        @Override
        public void skip(ServerPlayer player) {
            // During CONSTRUCTING, skipping only switches on fast building (no column budget
            // limit); the stage itself still finishes by lifting every remaining column.
            if (stage == Stage.CONSTRUCTING) {
                if (skippingConstruction) Server223.sendMessage(player, "Volcano" + Parsing223.blockPosToFormalString(originPos)
                    + " already skipping construction stage (fast build)");
                else {
                    skippingConstruction = true;
                    Server223.sendMessage(player, "Volcano" + Parsing223.blockPosToFormalString(originPos)
                        + " beginning to skip construction stage (fast build), expect server lag!");
                }
            } else {
                Server223.sendMessage(player, "Volcano" + Parsing223.blockPosToFormalString(originPos)
                    + " " + stage.toString().toLowerCase() + " stage skipped");
                // Any other stage is advanced at once, even with lava edits still queued.
                changeStage();
            }
        }

        @Override
        protected void tick() {
            // Runs once for occurrences loaded without "directChunkEditing".
            if (cleanupLegacyForcedChunks && world instanceof ServerLevel serverLevel) {
                releaseLegacyForcedChunks(serverLevel);
                cleanupLegacyForcedChunks = false;
            }
            // Releases the chunks the bombs held when saved. The array is emptied right after, so
            // later ticks pass an empty array.
            if (world instanceof ServerLevel serverLevel) DisasterVolcanicBomb.releaseSavedChunks(serverLevel, savedBombChunks);
            savedBombChunks = new long[0];

            // The timer only ends ERUPTING and DORMANT, and it also waits for the queue to drain
            // and any pending layer to finish, so a stage never switches mid-layer.
            if ((stage == Stage.ERUPTING || stage == Stage.DORMANT) && stageTick >= ticksAndNextStage.left
                && lavaEditQueue.isEmpty() && !lavaLayerAdvancePending) {
                changeStage();
            }
            switch (stage) {
                case TREMORS:
                    tickTremors();
                    break;
                case CONSTRUCTING:
                    tickConstructing();
                    break;
                case ERUPTING:
                    tickErupting();
                    emitLavaSmokeColumn();
                    break;
                default:
                break;
            }

            // Bombs are advanced in every stage, so bombs launched just before an eruption ends
            // still land.
            if (!trackedBombs.isEmpty() && world instanceof ServerLevel serverLevel) {
                DisasterVolcanicBomb.tickBombTrackers(serverLevel, trackedBombs, tick);
            }
            
            if (stage != Stage.TREMORS && stage != Stage.CONSTRUCTING) {
                // From FILLING on, lava work runs while edits are queued, a layer is pending, or
                // the fill has not reached its target.
                if (!lavaEditQueue.isEmpty() || lavaLayerAdvancePending || currentLavaFillPos.m_123342_() != lavaFillHeight) {
                    drainLavaEditQueue();
                }
                // The four-part test means the lava is settled: at the target, no ring in
                // progress, nothing queued, no layer pending.
                if (stage == Stage.FILLING && currentLavaFillPos.m_123342_() == lavaFillHeight && lavaRingRadius < 0 && lavaEditQueue.isEmpty() && !lavaLayerAdvancePending) {
                    // max height reached, begin eruption stage
                    changeStage();
                }
                // A settled dormant drain caps the remaining lava once; the flag stops repeats.
                if (stage == Stage.DORMANT && currentLavaFillPos.m_123342_() == lavaFillHeight && lavaRingRadius < 0 && lavaEditQueue.isEmpty() && !lavaLayerAdvancePending && !dormantSurfaceSealed) {
                    sealDormantSurface();
                }
                if (stage == Stage.EXTINCTION && currentLavaFillPos.m_123342_() == lavaFillHeight && lavaRingRadius < 0 && lavaEditQueue.isEmpty() && !lavaLayerAdvancePending) {
                    // Returning here skips the counter increments, and isFinished reports true
                    // from now on.
                    extinctionOver = true;
                    return; // nothing more updates after occurence ended
                }
            }
            tick++;
            stageTick++;
        }

        private void tickTremors() {
            if (!(world instanceof ServerLevel)) return; // tremors are server-side only
            HashMap<Disaster, HashSet<Occurence>> map = DisasterWorldData.get(world).getOccurenceMap();
            // Waits until no TREMOR_DISASTER occurrence is active in this world. The tremor queued on
            // entering the stage spawns at the end of that tick, so the stage's first tick waits.
            boolean tremorActive = map.getOrDefault(TREMOR_DISASTER, new HashSet<Occurence>()).stream().findAny().isPresent();
            if (!tremorActive && stageTick > 0) changeStage(); // move on once no tremor occurence is active
        }

        private void tickConstructing() {
            // The background build must finish before any structure collection is read.
            if (!structureReady) return; // wait for the off-thread structure build to finish
            // Reached only when nothing is queued and queueNextRingLift found no ring to lift.
            if (liftQueue.isEmpty() && !queueNextRingLift()) {
                // fast build, put all ring points into lift queue
                if (skippingConstruction) {
                    for (Circle c : ringOrder) {
                        if (structureMap.containsKey(c)) liftQueue.addAll(dedupedRingPoses.getOrDefault(c, List.of()));
                    }
                    structureMap.clear();
                    if (liftQueue.isEmpty()) changeStage();
                    return;
                }
                // Round robin through rings, one ring lift at a time
                int searched = 0;
                while (searched < ringOrder.size()) {
                    if (ringWaveIdx >= ringOrder.size()) ringWaveIdx = 0;
                    Circle c = ringOrder.get(ringWaveIdx++);
                    Integer remaining = structureMap.get(c);
                    if (remaining == null) {
                        searched++;
                        continue;
                    }
                    liftQueue.addAll(dedupedRingPoses.getOrDefault(c, List.of()));
                    if (--remaining <= 0) structureMap.remove(c);
                    else structureMap.put(c, remaining);
                    break;
                }
                if (structureMap.isEmpty() && liftQueue.isEmpty()) changeStage();
                return;
            }
            
            // Normal builds take a shared per-tick column budget; fast builds take no limit but
            // still stop on the chunk-load check below.
            int limit = skippingConstruction ? Integer.MAX_VALUE : Disaster.claimColumnBudget(ConfigManager.getEffectiveColumnsPerTick());
            for (int processed = 0; processed < limit
                && (!liftQueue.isEmpty() || queueNextRingLift())
                ; processed++) {
                BlockPos next = liftQueue.peek();
                // The column stays at the head of the queue and is retried next tick.
                if (!canAcquireEditChunk(next)) break; // no chunk load budget left this tick
                liftColumn(liftQueue.poll());
            }
            // Ends construction once all lifts have been queued and performed.
            if (liftQueue.isEmpty() && structureMap.isEmpty()) changeStage();
        }

        private boolean queueNextRingLift() {
            // Round robin: the first ring still owing lifts after the cursor gets one pass queued.
            // Rings that run out drop out, so inner rings with larger counts keep rising after the
            // outer ones stop, which forms the cone shape.
            int searched = 0;
            while (searched < ringOrder.size()) {
                if (ringWaveIdx >= ringOrder.size()) ringWaveIdx = 0;
                int queuedRingIndex = ringWaveIdx++;
                Circle c = ringOrder.get(queuedRingIndex);
                Integer remaining = structureMap.get(c);
                if (remaining == null) {
                    searched++;
                    continue;
                }
                liftQueue.addAll(generateRingColumns(queuedRingIndex));
                if (remaining <= 1) structureMap.remove(c); // last lift for this ring queued
                else structureMap.put(c, remaining - 1);
                // Returns false when the ring's annulus produced no columns, even though a lift
                // was used up.
                return !liftQueue.isEmpty();
            }
            return false;
        }

        private List<BlockPos> generateRingColumns(int index) {
            Circle ring = ringOrder.get(index);
            int radius = ring.getRadius();
            // Annulus from just past the previous ring's radius up to this radius. Index 0 uses
            // -1, so its whole disc is included.
            int innerRadius = index == 0 ? -1 : ringOrder.get(index - 1).getRadius();
            int outerSq = radius * radius;
            int innerSq = innerRadius * innerRadius;
            ArrayList<BlockPos> result = new ArrayList<BlockPos>();
            BlockPos center = ring.getCenterPos();
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int distanceSq = dx * dx + dz * dz;
                    // With radii 5 and 6, the offset (6,0) has distanceSq 36 and is kept, while
                    // (5,0) has 25 <= 25 and belongs to the inner ring. Consecutive annuli
                    // therefore never share a column.
                    if (distanceSq > outerSq || (innerRadius >= 0 && distanceSq <= innerSq)) continue;
                    result.add(center.m_7918_(dx, 0, dz));
                }
            }
            result.sort(Comparator.comparingLong(p -> ChunkPos.m_45589_(p.m_123341_() >> 4, p.m_123343_() >> 4)));
            return result;
        }

        private void liftColumn(BlockPos pos) {
            if (!(world instanceof ServerLevel serverLevel)) return;
            // An already-loaded chunk is used as is; otherwise m_6325_ fetches it. wasLoaded
            // reflects player proximity, not load state, and decides between sending updates and
            // deferring lighting.
            LevelChunk chunk = serverLevel.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            boolean wasLoaded = isChunkVisibleToAnyPlayer(serverLevel, pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            if (chunk == null) {
                chunk = serverLevel.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            }

            final int lx = pos.m_123341_() & 15;
            final int lz = pos.m_123343_() & 15;
            
            int rawTopY = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, lx, lz);
            // Starts at the heightmap value and walks up to the first position that passes
            // m_60795_; targetY lies one above it, capped at m_151558_.
            int actualFirstAirY = rawTopY;
            while (actualFirstAirY < world.m_151558_() && !getChunkBlockState(chunk, lx, actualFirstAirY, lz).m_60795_()) {
                actualFirstAirY++;
            }
            int targetY = Math.min(actualFirstAirY + 1, world.m_151558_());

            // Clamps the configured chamber floor into the level's range; startY also stays below
            // targetY.
            int chamberFloorY = Math.max(world.m_141937_(),
                Math.min(ConfigManager.VOLCANO_MAGMA_CHAMBER_MIN_Y, world.m_151558_() - 1));
            int startY = Math.min(chamberFloorY, targetY - 1);


            int baseY = startY;
            // Skips a run of f_50752_ at the bottom of the column, because those positions are
            // never moved.
            while (baseY < targetY - 1 && getChunkBlockState(chunk, lx, baseY, lz).m_60713_(Blocks.f_50752_)) {
                baseY++;
            }
            int liftedBaseY = baseY;
            // Finds the lowest position above that which is neither m_60795_ nor f_49991_; that
            // block is the first one pushed up.
            while (liftedBaseY < targetY - 1) {
                BlockState belowColumn = getChunkBlockState(chunk, lx, liftedBaseY, lz);
                if (!belowColumn.m_60795_() && !belowColumn.m_60713_(Blocks.f_49991_)) break;
                liftedBaseY++;
            }

            // At or above this height, lifted underwater plants are removed and waterlogging is cleared
            int seaLevel = serverLevel.m_5736_();
            int dryYThreshold = seaLevel + ConfigManager.VOLCANO_SEAGRASS_DRY_Y_OFFSET;
            // The state being carried upward. Block-entity states are replaced by f_50016_, and
            // f_50752_ is never carried.
            BlockState displaced = sanitizeTransportState(getChunkBlockState(chunk, lx, liftedBaseY, lz));
            if (displaced.m_60713_(Blocks.f_50752_)) displaced = Blocks.f_50016_.m_49966_();
            // Shifts the column up one position. For example, with A at the base, B and C above
            // and open space above C, the next three positions become A, B and C, and the base
            // then becomes f_49991_. Positions holding f_50752_ keep their block, and the carried
            // state jumps over them.
            for (int y = liftedBaseY + 1; y < targetY; y++) {
                BlockState current = getChunkBlockState(chunk, lx, y, lz);
                if (current.m_60713_(Blocks.f_50752_)) continue;

                boolean isFluidBlock = !current.m_60819_().m_76178_();
                BlockState movableCurrent = sanitizeTransportState(current);
                BlockState toPlace = displaced;
                if (!toPlace.m_60819_().m_76178_()) {
                    // fluids are not carried upward
                    toPlace = Blocks.f_50016_.m_49966_();
                } else if (y >= dryYThreshold && (toPlace.m_60713_(Blocks.f_50037_) || toPlace.m_60713_(Blocks.f_50038_) || toPlace.m_60713_(Blocks.f_50575_) || toPlace.m_60713_(Blocks.f_50576_))) {
                    // Kelps/seagrass should not visually float above water level
                    toPlace = Blocks.f_50016_.m_49966_();
                } else if (y >= dryYThreshold && toPlace.m_61138_(BlockStateProperties.f_61362_) && toPlace.m_61143_(BlockStateProperties.f_61362_)) {
                    toPlace = toPlace.m_61124_(BlockStateProperties.f_61362_, false);
                }

                // A position holding fluid is not overwritten with f_50016_, so fluid is only
                // displaced by a real block. The fluid itself is dropped rather than carried.
                if (!isFluidBlock || !toPlace.m_60795_()) {
                    setChunkBlockState(serverLevel, chunk, lx, y, lz, toPlace, wasLoaded);
                }
                displaced = isFluidBlock ? Blocks.f_50016_.m_49966_() : movableCurrent;
            }
            
            // Inserting f_49991_ at the base is what makes the column one block taller on each
            // lift.
            setChunkBlockState(serverLevel, chunk, lx, liftedBaseY, lz, Blocks.f_49991_.m_49966_(), wasLoaded);
            if (!wasLoaded) chunk.m_8094_(false);
            chunk.m_8092_(true);
            
            if (wasLoaded) {
                // push entities inside the lifted column up by one block
                AABB column = new AABB(pos.m_123341_(), liftedBaseY, pos.m_123343_(), pos.m_123341_() + 1, targetY, pos.m_123343_() + 1);
                // Entities in the lifted span, except falling blocks, are moved one block up so
                // they stay on top of the shifted column; this only happens near players.
                world.m_6443_(Entity.class, column, e -> !(e instanceof FallingBlockEntity))
                    .forEach(e -> e.m_6021_(e.m_20185_(), e.m_20186_() + 1, e.m_20189_()));
            }
        }

        /**
         * Despite the name, the edit is written immediately. f_50752_ is left untouched, and a
         * state that already matches costs no write.
         */
        private void queueOrApplyLavaTubeBlock(ServerLevel serverLevel, BlockPos pos, BlockState state) {
            LevelChunk chunk = serverLevel.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            boolean wasLoaded = isChunkVisibleToAnyPlayer(serverLevel, pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            if (chunk == null) {
                chunk = serverLevel.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
            }

            int lx = pos.m_123341_() & 15;
            int lz = pos.m_123343_() & 15;
            BlockState current = getChunkBlockState(chunk, lx, pos.m_123342_(), lz);
            if (current.m_60713_(Blocks.f_50752_) || current.equals(state)) return;

            setChunkBlockState(serverLevel, chunk, lx, pos.m_123342_(), lz, state, wasLoaded);
            if (!wasLoaded) chunk.m_8094_(false);
            chunk.m_8092_(true);
        }

        private static BlockState getChunkBlockState(LevelChunk chunk, int lx, int y, int lz) {
            int sectionIdx = chunk.m_151564_(y);
            // Heights outside the chunk's sections read as f_50016_. y & 15 gives the
            // section-local Y, also for negative heights: -59 & 15 is 5.
            if (sectionIdx < 0 || sectionIdx >= chunk.m_151559_()) return Blocks.f_50016_.m_49966_();
            LevelChunkSection section = chunk.m_183278_(sectionIdx);
            return section.m_62982_(lx, y & 15, lz);
        }

        private static BlockState sanitizeTransportState(BlockState state) {
            // Blocks with block entities are not carried along by the lift
            return state.m_155947_() ? Blocks.f_50016_.m_49966_() : state;
        }

        /** The heightmaps a loaded chunk keeps, which a section write leaves behind. */
        private static final Heightmap.Types[] CHUNK_HEIGHTMAPS = {Heightmap.Types.MOTION_BLOCKING,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Heightmap.Types.OCEAN_FLOOR, Heightmap.Types.WORLD_SURFACE};

        /**
         * Writes straight into the chunk section and keeps the chunk's heightmaps in step, since
         * later stages read them. Y values outside the chunk's sections are ignored.
         */
        private static void setChunkBlockState(ServerLevel serverLevel, LevelChunk chunk, int lx, int y, int lz, BlockState state, boolean sendUpdates) {
            int sectionIdx = chunk.m_151564_(y);
            if (sectionIdx < 0 || sectionIdx >= chunk.m_151559_()) return;
            
            LevelChunkSection section = chunk.m_183278_(sectionIdx);
            BlockState oldState = section.m_62982_(lx, y & 15, lz);
            // Writes straight into the section with no neighbour updates, which is why the
            // heightmaps are updated by hand just below.
            section.m_62991_(lx, y & 15, lz, state, false);
            for (Heightmap.Types type : CHUNK_HEIGHTMAPS) {
                chunk.m_6005_(type).m_64249_(lx, y, lz, state);
            }
            
            int wx = chunk.m_7697_().m_45604_() + lx;
            int wz = chunk.m_7697_().m_45605_() + lz;
            // Drops the old block entity when the new state has none or differs from the old one.
            if (oldState.m_155947_() && (!state.m_155947_() || !oldState.equals(state))) {
                chunk.m_8114_(new BlockPos(wx, y, wz));
            }
            
            // Chunks no player is near skip the per-position calls below and only get a
            // DeferredChunkLighting mark.
            if (!sendUpdates) {
                DeferredChunkLighting.mark(serverLevel, wx, y, wz);
                return;
            }

            BlockPos wpos = new BlockPos(wx, y, wz);
            if (sendUpdates) {
                serverLevel.m_7726_().m_7827_().m_7174_(wpos);
                serverLevel.m_7726_().m_8450_(wpos);
            }
        }

        private void tickErupting() {
            if (!(world instanceof ServerLevel serverLevel)) return;
            // Eruptions fire only while the lava is at its eruption target.
            if (currentLavaFillPos.m_123342_() == lavaFillHeight) {
                double chance = Math223.calculateChancePerTick(TimeTick.MINECRAFT_DAY.ticks * 3 / 5);
                // The per-tick chance is multiplied by the crater radius, clamped to 1..8, and
                // capped at 1: radius 3 triples it, radius 12 multiplies it by 8.
                int eruptionRateScale = Math.max(1, Math.min(8, crater.getRadius()));
                if (Random223.chance(Math.min(1.0, chance * eruptionRateScale))) {
                    int radius = crater.getRadius();
                    int dx, dz;
                    // Rejection sampling: offsets are redrawn until they fall inside the crater
                    // disc, which spreads blasts evenly over its area.
                    do {
                        dx = Random223.RANDOM.nextInt(radius * 2 + 1) - radius;
                        dz = Random223.RANDOM.nextInt(radius * 2 + 1) - radius;
                    } while (dx * dx + dz * dz > radius * radius);
                    BlockPos pos = originPos.m_7918_(dx, 0, dz);
                    world.m_254849_(null, pos.m_123341_(), lavaFillHeight, pos.m_123343_(), 0f, Level.ExplosionInteraction.NONE);
                    // Also launch a volcanic bomb from the same eruption
                    if (!ConfigManager.isDisasterEnabled(Disasters.VOLCANIC_BOMB)) return;
                    BombTypeConfig bt = ConfigManager.randomBombType();
                    // Launch near the crater center
                    double launchX = originPos.m_123341_() + 0.5 + Random223.range(-2.0, 2.0);
                    double launchZ = originPos.m_123343_() + 0.5 + Random223.range(-2.0, 2.0);
                    // Use lavaFillHeight so the launch point is above the lava
                    double launchY = lavaFillHeight + 2.0;
                    // A random direction with a random speed from the bomb type's ranges; for
                    // example, theta = pi/2 puts all horizontal speed into velZ.
                    double theta = Random223.RANDOM.nextDouble() * 2.0 * Math.PI;
                    double horizVel = Random223.range(bt.minHorizVel, bt.maxHorizVel);
                    double velX = Math.cos(theta) * horizVel;
                    double velZ = Math.sin(theta) * horizVel;
                    double velY = Random223.range(bt.minVertVel, bt.maxVertVel);
                    FallingBlockEntity bomb = FallingBlockEntity.m_201971_(serverLevel,
                        BlockPos.m_274561_(launchX, launchY, launchZ),
                        bt.getBombBlock().m_49966_());
                    bomb.m_20334_(velX, velY, velZ);
                    bomb.f_31942_ = 1;
                    bomb.f_31943_ = false;
                    VisualEffectsBridge.sendVolcanicSmoke(serverLevel, launchX, launchY + 1.0, launchZ,
                        Math.max(8, getEruptionSmokeCount() + 2),
                        Math.max(1.4, getEruptionSmokeSpread() * 0.85), getEruptionSmokeRiseSpeed() + 0.02, false, true);
                    // The impact callback reads the bomb's position when it lands.
                    DisasterVolcanicBomb.trackBomb(serverLevel, bomb, trackedBombs, tick, bt.getTrailParticle(), bt.trailCount,
                        () -> DisasterVolcanicBomb.OccurenceVolcanicBomb.triggerImpact(serverLevel, bomb.m_20185_(), bomb.m_20189_(), bt));
                }
            }
        }

        private void changeStage() {
            // Cleanup runs for the old stage, before the switch.
            postProcessStageChange();
            stage = ticksAndNextStage.right;
            if (stage != Stage.EXTINCTION) { // if extinction, ticksAndNextStage should not be used anymore
                // Computed before preProcessStageChange, so ERUPTING's dormant roll sees
                // numEruptions before this eruption's increment.
                ticksAndNextStage = stage.getTicksAndNextStage(numEruptions);
                stageTick = 0;
            }
            // Sets the lava target and fill position for the stage just entered.
            preProcessStageChange();
        }

        private void preProcessStageChange() {
            switch (stage) {
                case TREMORS -> {
                    // Falls back to the volcano origin when World223 finds no valid tremor spot.
                    BlockPos tremorPos = World223.validDisasterSpawnPos(TREMOR_DISASTER, world);
                    if (tremorPos == null) tremorPos = originPos;
                    final BlockPos finalTremorPos = tremorPos;
                    // the tremor occurence is spawned later through the procedure bus
                    EventHandlerServer.PROCEDURE_BUS.add(() -> {
                        DisasterWorldData.get(world).spawnOccurence(TREMOR_DISASTER, world, finalTremorPos);
                    });
                }
                case FILLING -> {
                    // Fills up to the surface at the origin. Filling resumes above any f_49991_
                    // already in the column, so a tube that is still partly full is not refilled
                    // from the bottom.
                    int fillingTargetY = world.m_5452_(Heightmap.Types.MOTION_BLOCKING, originPos).m_123342_();
                    lavaFillHeight = fillingTargetY;
                    int resumeY = Math.max(FIXED_Y_LEVEL, world.m_141937_());
                    while (resumeY < fillingTargetY && world.m_8055_(originPos.m_175288_(resumeY)).m_60713_(Blocks.f_49991_)) {
                        resumeY++;
                    }
                    currentLavaFillPos = originPos.m_175288_(resumeY);
                    lavaRingRadius = -1; // reset circular lava progress
                }
                case ERUPTING -> {
                    dormantSurfaceSealed = false;
                    // Counts the eruption now. The stage pair was already computed by changeStage
                    // with the previous count.
                    numEruptions++;
                    if (world instanceof ServerLevel serverLevel) {
                        refreshEruptingTargetHeight(serverLevel);
                    } else {
                        // Same limit as refreshEruptingTargetHeight: max(lavaFillHeight,
                        // targetPeakY) plus the configured extra layers, capped at m_151558_.
                        lavaFillHeight = eruptionFillLimit(Math.max(lavaFillHeight, targetPeakY));
                    }
                    lavaRingRadius = -1; // reset circular lava progress
                    int eruptSurfaceY = world.m_5452_(Heightmap.Types.MOTION_BLOCKING, originPos).m_123342_();
                    // Rising starts at the surface or one layer below the target, whichever is
                    // lower, so at least one layer is always filled.
                    currentLavaFillPos = originPos.m_175288_(Math.min(eruptSurfaceY, lavaFillHeight - 1));
                }
                case DORMANT -> {
                    dormantSurfaceSealed = false;
                    // Steps the fill position down one layer before draining toward a target ten
                    // blocks below the origin surface.
                    currentLavaFillPos = currentLavaFillPos.m_7495_();
                    int dormantTargetY = world.m_5452_(Heightmap.Types.MOTION_BLOCKING, originPos).m_123342_();
                    lavaFillHeight = dormantTargetY - 10;
                    lavaRingRadius = -1; // reset circular lava progress
                }
                case EXTINCTION -> {
                    currentLavaFillPos = currentLavaFillPos.m_7495_();
                    // Drains the tube all the way back to the chamber floor; tick() ends the
                    // occurrence once that is settled.
                    lavaFillHeight = FIXED_Y_LEVEL;
                    lavaRingRadius = -1;
                }
            }
        }

        private int getEruptionSmokeCount() {
            // With tube radius 5: smoke count max(4, 4 + 10 * 2) = 24, emitters max(3, 10 / 2) =
            // 5, spread max(0.6, 10 * 0.2) = 2.0, rise speed 0.24 + 10 * 0.004 = 0.28.
            return Math.max(4, 4 + Math.max(1, lavaTubeRadius * 2) * 2);
        }

        private int getEruptionRingEmitters() {
            return Math.max(3, Math.max(1, lavaTubeRadius * 2) / 2);
        }

        private double getEruptionSmokeRingRadius() {
            return Math.max(0.6, lavaTubeRadius - 0.3);
        }

        private double getEruptionSmokeSpread() {
            return Math.max(0.6, Math.max(1, lavaTubeRadius * 2) * 0.20);
        }

        private double getEruptionSmokeRiseSpeed() {
            return Math.max(0.20, 0.24 + Math.max(1, lavaTubeRadius * 2) * 0.004);
        }

        // Every 10 ticks, emits smoke from random points across the lava tube
        private void emitLavaSmokeColumn() {
            if (!(world instanceof ServerLevel serverLevel) || tick % 10 != 0) return;
            int smokeCount = getEruptionSmokeCount();
            double smokeSpread = getEruptionSmokeSpread();
            double smokeRise = getEruptionSmokeRiseSpeed();
            double plumeY = currentLavaFillPos.m_123342_() + 1.0;
            int emitters = getEruptionRingEmitters();
            // The count is capped at 32 before being split: 24 smoke over 5 emitters gives
            // ceil(4.8) = 5 each.
            int countPerEmitter = Math.max(1, (int)Math.ceil(Math.min(32, smokeCount) / (double) emitters));
            for (int i = 0; i < emitters; i++) {
                double angle = Random223.RANDOM.nextDouble() * Math.PI * 2.0;
                // The square root spreads emitter points evenly over the disc's area instead of
                // clustering them near the centre.
                double radial = Math.sqrt(Random223.RANDOM.nextDouble()) * lavaTubeRadius;
                double smx = originPos.m_123341_() + 0.5 + Math.cos(angle) * radial;
                double smz = originPos.m_123343_() + 0.5 + Math.sin(angle) * radial;
                VisualEffectsBridge.sendVolcanicSmoke(serverLevel, smx, plumeY, smz,
                    countPerEmitter, smokeSpread, smokeRise, false, true);
            }
        }

        private void postProcessStageChange() {
            // Only leaving CONSTRUCTING does cleanup here: the plan collections are freed and fast
            // building is switched off.
            if (stage == Stage.CONSTRUCTING) {
                skippingConstruction = false;
                structureMap.clear();
                liftQueue.clear();
                ringOrder.clear();
                dedupedRingPoses.clear();
                structureFuture = null;
            }
        }

        private void progressLavaFill() {
            // Nothing to do once the fill is at its target with no ring in progress.
            if (currentLavaFillPos.m_123342_() == lavaFillHeight && lavaRingRadius < 0) return;

            ServerLevel serverLevel = world instanceof ServerLevel server ? server : null;
            boolean goingUp = currentLavaFillPos.m_123342_() <= lavaFillHeight;
            int maxRadius = lavaTubeRadius + 1;
            // A layer already full of f_49991_ out to maxRadius is skipped without queuing edits;
            // this only happens while rising and between layers.
            if (goingUp && lavaRingRadius < 0 && isEntireLavaLayer(currentLavaFillPos, maxRadius)) {
                currentLavaFillPos = currentLavaFillPos.m_7494_();
                return;
            }
            // A direction change abandons the partial ring and restarts the layer at radius 0.
            if (lavaRingRadius < 0 || lavaRingGoingUp != goingUp) {
                lavaRingRadius = 0;
                lavaRingGoingUp = goingUp;
            }

            BlockState fillState = goingUp ? Blocks.f_49991_.m_49966_() : Blocks.f_50016_.m_49966_();
            int ringsToProcess = Math.max(1, ConfigManager.VOLCANO_LAVA_RINGS_PER_STEP);
            // Queues up to VOLCANO_LAVA_RINGS_PER_STEP rings outward from a single centre
            // position. With tube 2 and two rings per step, maxRadius is 3, so calls queue rings
            // 0–1 and then 2–3.
            for (int i = 0; i < ringsToProcess && lavaRingRadius >= 0; i++) {
                int radius = lavaRingRadius++;
                Circle ring = radius == 0
                    ? Circle.filledCircle(currentLavaFillPos, 0)
                    : Circle.circle(currentLavaFillPos, radius);
                for (BlockPos pos : ring.getPoses()) {
                    if (serverLevel != null) queueLavaTubeBlock(pos, fillState);
                    else if (!world.m_8055_(pos).m_60713_(Blocks.f_50752_)) world.m_7731_(pos, fillState, 3);
                }

                // On the outermost ring of a rising eruption layer, open positions just outside it
                // get f_49991_ and are recorded in eruptionOverflowLava.
                if (serverLevel != null && goingUp && stage == Stage.ERUPTING && radius == maxRadius) {
                    for (BlockPos outside : Circle.circle(currentLavaFillPos, maxRadius + 1).getPoses()) {
                        if (!world.m_8055_(outside).m_60795_()) continue;
                        queueLavaTubeBlock(outside, Blocks.f_49991_.m_49966_());
                        eruptionOverflowLava.add(outside.m_121878_());
                    }
                } else if (serverLevel != null && !goingUp && stage == Stage.DORMANT && radius == maxRadius) {
                    for (BlockPos outside : Circle.circle(currentLavaFillPos, maxRadius + 1).getPoses()) {
                        if (eruptionOverflowLava.remove(outside.m_121878_()) && world.m_8055_(outside).m_60713_(Blocks.f_49991_)) {
                            queueLavaTubeBlock(outside, Blocks.f_50016_.m_49966_());
                        }
                    }
                }

                // The layer is fully queued; it advances only after drainLavaEditQueue empties the
                // queue.
                if (radius >= maxRadius) {
                    lavaLayerAdvancePending = true;
                    lavaRingRadius = -1;
                }
            }
        }

        private boolean canAcquireEditChunk(BlockPos pos) {
            // Loaded chunks cost nothing; otherwise the shared unloaded-chunk budget is claimed,
            // and a false result stops the caller for this tick.
            if (!(world instanceof ServerLevel serverLevel)) return true;
            if (serverLevel.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null) return true;
            return Disaster.claimUnloadedChunkLoad();
        }

        private static boolean isChunkVisibleToAnyPlayer(ServerLevel serverLevel, int chunkX, int chunkZ) {
            // Square distance in chunks: with the server value m_11312_ at 10, the radius is 11,
            // and a chunk counts when both axis gaps are within 11 of some player's chunk.
            int radius = Math.max(2, serverLevel.m_7654_().m_6846_().m_11312_() + 1);
            for (ServerPlayer player : serverLevel.m_6907_()) {
                ChunkPos playerChunk = player.m_146902_();
                if (Math.abs(playerChunk.f_45578_ - chunkX) <= radius && Math.abs(playerChunk.f_45579_ - chunkZ) <= radius) return true;
            }
            return false;
        }

        private boolean isEntireLavaLayer(BlockPos center, int radius) {
            // Stops at the first position that is not f_49991_.
            for (BlockPos pos : Circle.filledCircle(center, radius).getPoses()) {
                if (!world.m_8055_(pos).m_60713_(Blocks.f_49991_)) return false;
            }
            return true;
        }

        private void queueLavaTubeBlock(BlockPos pos, BlockState state) {
            lavaEditQueue.add(new LavaEdit(pos.m_121878_(), state.m_60713_(Blocks.f_49991_)));
        }

        private void drainLavaEditQueue() {
            if (!(world instanceof ServerLevel serverLevel)) return;
            // Shares the same per-tick column budget as construction.
            int limit = Disaster.claimColumnBudget(ConfigManager.getEffectiveColumnsPerTick());
            int edited = 0;
            while (edited < limit) {
                // A finished layer is advanced before new rings are generated, so layers are never
                // mixed.
                if (lavaEditQueue.isEmpty() && lavaLayerAdvancePending) finishQueuedLavaLayer();
                if (lavaEditQueue.isEmpty() && currentLavaFillPos.m_123342_() != lavaFillHeight) {
                    progressLavaFill();
                    // When progressLavaFill only moved a full layer without queuing anything, the
                    // loop continues without using budget.
                    if (lavaEditQueue.isEmpty()) continue;
                }
                if (lavaEditQueue.isEmpty()) break;
                LavaEdit edit = lavaEditQueue.peek();
                // The edit stays at the head of the queue when no chunk can be loaded this tick.
                if (!canAcquireEditChunk(BlockPos.m_122022_(edit.position()))) break;
                lavaEditQueue.poll();
                queueOrApplyLavaTubeBlock(serverLevel, BlockPos.m_122022_(edit.position()),
                    edit.lava() ? Blocks.f_49991_.m_49966_() : Blocks.f_50016_.m_49966_());
                edited++;
            }
            // Also finishes a layer whose last edits drained on the final iteration.
            if (lavaEditQueue.isEmpty() && lavaLayerAdvancePending) finishQueuedLavaLayer();
        }

        private void finishQueuedLavaLayer() {
            // Moves in the direction the layer was built in, not the current goingUp test.
            currentLavaFillPos = lavaRingGoingUp ? currentLavaFillPos.m_7494_() : currentLavaFillPos.m_7495_();
            lavaLayerAdvancePending = false;
        }

        private void releaseLegacyForcedChunks(ServerLevel serverLevel) {
            // Block radius is width + 16. For origin x=100 with radius 36, the chunk range is
            // floorDiv(64, 16) = 4 to floorDiv(136, 16) = 8; floorDiv keeps negative coordinates
            // in the right chunk.
            int radius = Math.max(1, volcanoWidthRadius) + 16;
            int minX = Math.floorDiv(originPos.m_123341_() - radius, 16);
            int maxX = Math.floorDiv(originPos.m_123341_() + radius, 16);
            int minZ = Math.floorDiv(originPos.m_123343_() - radius, 16);
            int maxZ = Math.floorDiv(originPos.m_123343_() + radius, 16);
            for (int cx = minX; cx <= maxX; cx++) {
                for (int cz = minZ; cz <= maxZ; cz++) {
                    // un-force chunks whose center lies within the radius
                    int dx = (cx << 4) + 8 - originPos.m_123341_();
                    int dz = (cz << 4) + 8 - originPos.m_123343_();
                    if (dx * dx + dz * dz > radius * radius) continue;
                    serverLevel.m_8602_(cx, cz, false);
                }
            }
        }

        private void sealDormantSurface() {
            // Covers the tube plus two blocks. Each column's position just under the WORLD_SURFACE
            // heightmap becomes f_50137_ if it holds f_49991_.
            int radius = lavaTubeRadius + 2;
            for (BlockPos column : Circle.filledCircle(originPos, radius).getPoses()) {
                BlockPos surface = world.m_5452_(Heightmap.Types.WORLD_SURFACE, column).m_7495_();
                if (world.m_8055_(surface).m_60713_(Blocks.f_49991_)) {
                    world.m_7731_(surface, Blocks.f_50137_.m_49966_(), 3);
                }
            }
            dormantSurfaceSealed = true;
        }

        /** Finds the terminal Y of the conical wall */
        private void calculateConeTopHeight() {
            int scanHeight = ConfigManager.VOLCANO_CONE_WALL_SCAN_HEIGHT;
            int thickness = ConfigManager.VOLCANO_CONE_WALL_SCAN_THICKNESS;
            double maxAirRatio = ConfigManager.VOLCANO_CONE_WALL_MAX_AIR_RATIO;
            int best = originPos.m_123342_();

            for (BlockPos scanPos = originPos.m_175288_(originPos.m_123342_() + 1);
                scanPos.m_123342_() < world.m_151558_();
                scanPos = scanPos.m_7494_()) {
                int open = 0;
                int sampled = 0;
                int firstY = Math.max(originPos.m_123342_(), scanPos.m_123342_() - scanHeight + 1);
                for (int y = firstY; y <= scanPos.m_123342_(); y++) {
                    BlockPos sectionCenter = originPos.m_175288_(y);
                    for (int offset = 1; offset <= thickness; offset++) {
                        for (BlockPos wallPos : Circle.circle(sectionCenter, lavaTubeRadius + offset).getPoses()) {
                            BlockState state = world.m_8055_(wallPos);
                            sampled++;
                            if (invalidVolcanoBlock(state.m_60734_()) || isLiquidOrWaterlogged(state)) {
                                open++;
                            }
                        }
                    }
                }
                
                // stop at the first height where the wall is too open; the allowed ratio grows slightly with height
                double heightProgress = Math.min(1.0, Math.max(0.0,
                    (scanPos.m_123342_() - originPos.m_123342_()) / (double) Math.max(1, targetPeakY - originPos.m_123342_())));
                double effectiveMaxAirRatio = Math.min(0.98, maxAirRatio + heightProgress * 0.08);
                if (sampled == 0 || open / (double) sampled > effectiveMaxAirRatio) {
                    break;
                }
                best = scanPos.m_123342_();
            }
            lavaFillHeight = best;
        }

        private boolean isOriginChunkLoaded(ServerLevel serverLevel) {
            return serverLevel.m_7726_().m_7131_(originPos.m_123341_() >> 4, originPos.m_123343_() >> 4) != null;
        }
        private int getGlobalEruptionTopY() {
            return Math.max(lavaFillHeight, targetPeakY);
        }
        private void refreshEruptingTargetHeight(ServerLevel serverLevel) {
            // For example, targetPeakY 180, lavaFillHeight 120 and 3 extra layers give 183,
            // provided m_151558_ is higher.
            lavaFillHeight = eruptionFillLimit(Math.max(lavaFillHeight, targetPeakY));
        }

        private int eruptionFillLimit(int previousTop) {
            return Math.min(world.m_151558_(), previousTop + ConfigManager.VOLCANO_ERUPTION_EXTRA_LAYERS);
        }

        @Deprecated
        private void calculateLavaFillHeight(double fraction) {
            int surfaceY = world.m_5452_(Heightmap.Types.MOTION_BLOCKING, originPos).m_123342_();
            lavaFillHeight = surfaceY;
        }

        @Override
        public CompoundTag serializeNBT() {
            // A save waits for the off-thread structure build, so the structure is saved whole.
            if (structureFuture != null) structureFuture.join();
            CompoundTag t = new CompoundTag();
            ListTag mapList = new ListTag();
            for (Map.Entry<Circle, Integer> entry : structureMap.entrySet()) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.m_128365_(STRUCTURE_CIRCLE, entry.getKey().serializeNBT());
                entryTag.m_128405_(NUM_LIFTS, entry.getValue());
                mapList.add(entryTag);
            }
            t.m_128365_(STRUCTURE_MAP, mapList);
            // Lift queue stored as packed positions in queue order.
            long[] queueArr = new long[liftQueue.size()];
            int qi = 0;
            for (BlockPos p : liftQueue) queueArr[qi++] = p.m_121878_();
            t.m_128388_("liftQueue", queueArr);
            ListTag lavaQueueTag = new ListTag();
            for (LavaEdit edit : lavaEditQueue) {
                CompoundTag queuedEdit = new CompoundTag();
                queuedEdit.m_128356_("pos", edit.position());
                queuedEdit.m_128379_("lava", edit.lava());
                lavaQueueTag.add(queuedEdit);
            }
            t.m_128365_("lavaEditQueue", lavaQueueTag);
            t.m_128365_(CRATER_KEY, crater.serializeNBT());
            t.m_128405_(VOLCANO_WIDTH_KEY, volcanoWidthRadius);
            t.m_128359_(VOLCANO_TYPE_KEY, volcanoType);
            t.m_128405_(LAVA_TUBE_KEY, lavaTubeRadius);
            t.m_128405_(TARGET_PEAK_Y_KEY, targetPeakY);
            // Overflow positions are kept so a later DORMANT drain can still clear them after a
            // load.
            t.m_128388_(OVERFLOW_LAVA_KEY, eruptionOverflowLava.stream().mapToLong(Long::longValue).toArray());
            t.m_128379_(DORMANT_SEALED_KEY, dormantSurfaceSealed);
            // A null fill position is stored as the origin.
            t.m_128356_(CURR_LAVA_FILL, currentLavaFillPos != null ? currentLavaFillPos.m_121878_() : originPos.m_121878_());
            CompoundTag stageTag = new CompoundTag();
            stageTag.m_128405_(TICKS_KEY, ticksAndNextStage.left);
            // Stored by enum name; deserializeNBT uses Stage.valueOf, so renaming a constant makes
            // existing saves fail to load.
            stageTag.m_128359_(NEXT_STAGE, ticksAndNextStage.right.name());
            t.m_128365_(TICKS_NEXT_STAGE, stageTag);
            t.m_128359_(STAGE_KEY, stage.name());
            t.m_128405_(HIGHEST_LIFT, heighestLiftHeight);
            t.m_128405_(LAVA_FILL_H, lavaFillHeight);
            t.m_128405_(NUM_ERUPTIONS, numEruptions);
            t.m_128405_(TICK_KEY, tick);
            t.m_128405_(STAGE_TICK_KEY, stageTick);
            t.m_128379_(EXTINCTION_OVER, extinctionOver);
            t.m_128379_(SKIPPING_CONSTR, skippingConstruction);
            t.m_128405_(RING_WAVE_IDX, ringWaveIdx);
            t.m_128379_(STRUCTURE_READY, structureReady);
            t.m_128405_(LAVA_RING_RADIUS, lavaRingRadius);
            t.m_128379_(LAVA_RING_UP, lavaRingGoingUp);
            t.m_128379_("lavaLayerAdvancePending", lavaLayerAdvancePending);
            // Always written, so the load side knows forced-chunk cleanup is not needed.
            t.m_128379_("directChunkEditing", true);
            // Chunks the bombs hold at save time; the first tick after a load releases them.
            t.m_128388_("bombChunks", DisasterVolcanicBomb.heldChunks(trackedBombs));
            return t;
        }

        @Override
        public void deserializeNBT(CompoundTag t) {
            structureMap.clear();
            // Only rings that still owed lifts were saved, so the rebuilt ringOrder holds just
            // those.
            ListTag mapList = t.m_128437_(STRUCTURE_MAP, 10); // 10 = compound tag type
            for (int i = 0; i < mapList.size(); i++) {
                CompoundTag entryTag = mapList.m_128728_(i);
                Circle c = new Circle();
                c.deserializeNBT(entryTag.m_128469_(STRUCTURE_CIRCLE));
                structureMap.put(c, entryTag.m_128451_(NUM_LIFTS));
            }
            crater = new Circle();
            crater.deserializeNBT(t.m_128469_(CRATER_KEY));
            // When the width and tube keys are missing, "innerWallRadius" is used, or else the
            // crater radius.
            int legacyRadius = t.m_128441_("innerWallRadius") ? t.m_128451_("innerWallRadius") : crater.getRadius();
            volcanoWidthRadius = t.m_128441_(VOLCANO_WIDTH_KEY) ? t.m_128451_(VOLCANO_WIDTH_KEY) : legacyRadius;
            volcanoType = t.m_128441_(VOLCANO_TYPE_KEY) ? t.m_128461_(VOLCANO_TYPE_KEY) : "normal";
            lavaTubeRadius = t.m_128441_(LAVA_TUBE_KEY) ? t.m_128451_(LAVA_TUBE_KEY) : legacyRadius;
            // Clamps the tube radius to 1..max(1, width): a saved width of 0 with tube 4 gives
            // tube 1.
            lavaTubeRadius = Math.min(Math.max(1, lavaTubeRadius), Math.max(1, volcanoWidthRadius));
            targetPeakY = t.m_128441_(TARGET_PEAK_Y_KEY) ? t.m_128451_(TARGET_PEAK_Y_KEY) : LEGACY_PEAK_Y;
            eruptionOverflowLava.clear();
            for (long packed : t.m_128467_(OVERFLOW_LAVA_KEY)) eruptionOverflowLava.add(packed);
            dormantSurfaceSealed = t.m_128471_(DORMANT_SEALED_KEY);

            liftQueue.clear();
            for (long l : t.m_128467_("liftQueue")) liftQueue.add(BlockPos.m_122022_(l));
            lavaEditQueue.clear();
            ListTag lavaQueueTag = t.m_128437_("lavaEditQueue", 10);
            for (int i = 0; i < lavaQueueTag.size(); i++) {
                CompoundTag queuedEdit = lavaQueueTag.m_128728_(i);
                lavaEditQueue.add(new LavaEdit(queuedEdit.m_128454_("pos"), queuedEdit.m_128471_("lava")));
            }
            
            // A missing key unpacks to whatever position the stored long encodes, so the save is
            // expected to contain it.
            currentLavaFillPos = BlockPos.m_122022_(t.m_128454_(CURR_LAVA_FILL));
            
            CompoundTag stageTag = t.m_128469_(TICKS_NEXT_STAGE);
            int ticks = stageTag.m_128451_(TICKS_KEY);
            Stage next = Stage.valueOf(stageTag.m_128461_(NEXT_STAGE));
            ticksAndNextStage = new Pair<Integer, Stage>(ticks, next);
            stage = Stage.valueOf(t.m_128461_(STAGE_KEY));
            heighestLiftHeight = t.m_128451_(HIGHEST_LIFT);
            lavaFillHeight = t.m_128451_(LAVA_FILL_H);
            numEruptions = t.m_128451_(NUM_ERUPTIONS);
            tick = t.m_128451_(TICK_KEY);
            stageTick = t.m_128451_(STAGE_TICK_KEY);
            extinctionOver = t.m_128471_(EXTINCTION_OVER);
            skippingConstruction = t.m_128471_(SKIPPING_CONSTR);
            // A missing cursor restarts the round robin at the first ring.
            ringWaveIdx = t.m_128441_(RING_WAVE_IDX) ? t.m_128451_(RING_WAVE_IDX) : 0;

            ringOrder.clear();
            ringOrder.addAll(structureMap.keySet());
            ringOrder.sort((a, b) -> a.getRadius() - b.getRadius());
            // An out-of-range cursor is set to the list size, which the readers wrap to 0 on next
            // use.
            if (ringWaveIdx < 0 || ringWaveIdx > ringOrder.size()) ringWaveIdx = ringOrder.size();
            rebuildDedupedPoses();
            // Data without the flag counts as ready, because no background build exists after a
            // load.
            structureReady = t.m_128441_(STRUCTURE_READY) ? t.m_128471_(STRUCTURE_READY) : true;
            lavaRingRadius = t.m_128441_(LAVA_RING_RADIUS) ? t.m_128451_(LAVA_RING_RADIUS) : -1;
            // A missing direction counts as rising.
            lavaRingGoingUp = !t.m_128441_(LAVA_RING_UP) || t.m_128471_(LAVA_RING_UP);
            lavaLayerAdvancePending = t.m_128471_("lavaLayerAdvancePending");
            // Only saves without "directChunkEditing" trigger the forced-chunk release on the
            // first tick.
            cleanupLegacyForcedChunks = !t.m_128441_("directChunkEditing");
            savedBombChunks = t.m_128467_("bombChunks");
        }
    }
}
