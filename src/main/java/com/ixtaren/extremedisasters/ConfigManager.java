/*
 * Holds every tunable of the disaster mod as public static fields, declares a matching Forge
 * config spec, and copies the spec's values into those fields. buildSpec must run first: it starts
 * a fresh builder, opens named sections, keeps a handle for each entry (per-disaster entries go
 * into maps keyed by Disaster) and builds SPEC. loadFromSpec then reads every handle into its
 * field, parses CSV lists into type records with hardcoded fallbacks when nothing parses, resolves
 * block-ID lists into block sets, and asks ApocalypseSolar and ApocalypseSnow to refresh. Other
 * code reads the fields directly or through helpers for spawn distances, weighted bomb and meteor
 * picks, and command-driven runtime overrides.
 */
package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.utils.Random223;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config manager for ExtremeDisasters, backed by a Forge config spec.
 *
 * <p>
 * All fields are static so other code can read the latest loaded
 * values without touching the Forge spec directly. Values are refreshed
 * via {@link #loadFromSpec}.
 */
public class ConfigManager {

    /**
     * Base tick interval for the global chunk-based disaster spawn roll. Effective interval
     * scales with loaded chunk count relative to CHUNK_SCALE_BASE:
     * {@code effective = DISASTER_BASE_INTERVAL × CHUNK_SCALE_BASE / loadedChunks}.
     */
    public static int DISASTER_BASE_INTERVAL = 24000;

    /**
     * Loaded-chunk count that corresponds to a 1× roll rate. Default 289 = 17×17 (default sim distance 8).
     */
    public static int CHUNK_SCALE_BASE = 289;

    // ── Internal state ───────────────────────────────────────────────────────
    /**
     * Per-disaster spawn chance. Defaults are 0.05 for all disasters except VOLCANO (0.03) and METEOR (0.02).
     */
    public static final HashMap<Disaster, Double> DISASTER_CHANCES = new HashMap<>();
    /**
     * Filled by loadFromSpec from CONFIG_ENABLED_VALUES, which has an entry for every
     * Disaster.DISASTERS member except ApocalypseNone instances. isDisasterEnabled treats a
     * missing key as enabled, so the map being empty before the first load means everything counts
     * as enabled.
     */
    public static final HashMap<Disaster, Boolean> DISASTER_ENABLED = new HashMap<>();
    /**
     * Keys exist only for disasters that pass isAutoSpawnEligible; each value comes from the
     * "disaster max concurrent count" section and lies in 0–1000. Cleared and refilled on every
     * loadFromSpec.
     */
    public static final HashMap<Disaster, Integer> DISASTER_MAX_COUNT = new HashMap<>();
    /**
     * Per-disaster minimum horizontal distance (blocks) that a new spawn must keep from existing occurrences of the same type.
     */
    public static final HashMap<Disaster, Integer> DISASTER_MIN_SEPARATION = new HashMap<>();

    // ── Global anti-grouping rule ───────────────────────────────────────────────
    /**
     * Cross-type minimum separation: a new disaster spawn must be at least this many horizontal blocks away from any existing active occurrence of ANY type.
     */
    public static int GLOBAL_DISASTER_MIN_SEPARATION = 128;

    // ── Server watchdog ───────────────────────────────────────────────────────
    public static boolean DISABLE_SERVER_WATCHDOG = true;

    // ── General ───────────────────────────────────────────────────────────────
    public static int DEFAULT_DISASTER_Y = -59;

    // ── Sinkhole ──────────────────────────────────────────────────────────────
    public static int SINKHOLE_RADIUS_MIN = 1;
    /**
     * Replaced by sinkhole.maxRadius (1–200) on load; SINKHOLE_RADIUS_MIN comes from
     * sinkhole.minRadius with the same range.
     */
    public static int SINKHOLE_RADIUS_MAX = 25;
    /**
     * Returned by getSpawnDistMin for Disasters.SINKHOLE; loaded from sinkhole.spawnDistanceMin,
     * range 0–2048.
     */
    public static int SINKHOLE_SPAWN_DIST_MIN = 16;
    /**
     * Returned by getSpawnDistMax for Disasters.SINKHOLE; loaded from sinkhole.spawnDistanceMax,
     * range 1–4096.
     */
    public static int SINKHOLE_SPAWN_DIST_MAX = 96;
    /**
     * Loaded from sinkhole.waterMinY, range -64–320, the same range as the ceiling below.
     */
    public static int SINKHOLE_WATER_MIN_Y = -63;
    /**
     * Loaded from sinkhole.waterMaxY, range -64–320.
     */
    public static int SINKHOLE_WATER_MAX_Y = -32;
    /**
     * Loaded from sinkhole.waterColumnsPerTick, range 1–1000, so a loaded value is never zero.
     */
    public static int SINKHOLE_WATER_COLUMNS_PER_TICK = 50;

    // ── Earthquake ────────────────────────────────────────────────────────────
    public static int EARTHQUAKE_RADIUS_MIN = 20;
    /**
     * Loaded from earthquake.radiusMax (1–512); the min counterpart uses earthquake.radiusMin with
     * the same range.
     */
    public static int EARTHQUAKE_RADIUS_MAX = 60;
    /**
     * Loaded from earthquake.durationMin, in ticks, range 1–12000.
     */
    public static int EARTHQUAKE_DURATION_MIN = 80;
    /**
     * Loaded from earthquake.durationMax, in ticks, range 1–12000.
     */
    public static int EARTHQUAKE_DURATION_MAX = 600;
    /**
     * Loaded from earthquake.fallingBlockMin; the range 0–200 lets this be zero.
     */
    public static int EARTHQUAKE_FALLING_BLOCK_MIN = 1;
    /**
     * Loaded from earthquake.fallingBlockMax, range 0–200.
     */
    public static int EARTHQUAKE_FALLING_BLOCK_MAX = 50;
    /**
     * Rebuilt on each load from the parsed magnitudeProfiles strings; entries that fail
     * EarthquakeMagnitudeConfig.parse are dropped, and a single magnitude-3 profile is inserted
     * when none survive, so after a load the list is never empty.
     */
    public static final List<EarthquakeMagnitudeConfig> EARTHQUAKE_MAGNITUDES = new ArrayList<>();
    /**
     * Returned by getSpawnDistMin for Disasters.EARTHQUAKE; loaded from
     * earthquake.spawnDistanceMin (0–2048).
     */
    public static int EARTHQUAKE_SPAWN_DIST_MIN = 32;
    /**
     * Returned by getSpawnDistMax for Disasters.EARTHQUAKE; loaded from
     * earthquake.spawnDistanceMax (1–4096).
     */
    public static int EARTHQUAKE_SPAWN_DIST_MAX = 160;

    // ── Volcano ───────────────────────────────────────────────────────────────
    public static List<BombTypeConfig> VOLCANO_BOMB_TYPES = new ArrayList<>();
    /**
     * Cleared and refilled on each load from volcano.types; when no entry parses, a single
     * "normal" type with weight 100.0 is added, so the list is non-empty after any load.
     */
    public static final List<VolcanoTypeConfig> VOLCANO_TYPES = new ArrayList<>();
    /**
     * Loaded from volcano.widthMin, range 1–500.
     */
    public static int VOLCANO_WIDTH_MIN = 12;
    /**
     * Loaded from volcano.widthMax, range 1–1000.
     */
    public static int VOLCANO_WIDTH_MAX = 600;
    /**
     * The initializer 1 stays only until loadFromSpec, which replaces it with volcano.heightMin
     * (default 5, range 1–500).
     */
    public static int VOLCANO_HEIGHT_MIN = 1;
    /**
     * Loaded from volcano.heightMax, range 1–1000.
     */
    public static int VOLCANO_HEIGHT_MAX = 420;
    /**
     * Loaded from volcano.craterRadiusMin, range 1–200.
     */
    public static int VOLCANO_CRATER_RADIUS_MIN = 4;
    /**
     * Loaded from volcano.craterRadiusMax, range 1–200.
     */
    public static int VOLCANO_CRATER_RADIUS_MAX = 8;
    /**
     * Loaded from volcano.magmaChamberMinY, range -64–320.
     */
    public static int VOLCANO_MAGMA_CHAMBER_MIN_Y = -62;
    /**
     * Loaded from volcano.seagrassDryYOffset; the range -64–64 allows a negative offset below sea
     * level.
     */
    public static int VOLCANO_SEAGRASS_DRY_Y_OFFSET = 0;
    /**
     * Loaded from volcano.minExtraSeparation, range 0–10000; zero is allowed.
     */
    public static int VOLCANO_MIN_EXTRA_SEPARATION = 32;
    /**
     * Returned by getSpawnDistMin for Disasters.VOLCANO; loaded from volcano.spawnDistanceMin
     * (0–2048).
     */
    public static int VOLCANO_SPAWN_DIST_MIN = 64;
    /**
     * Returned by getSpawnDistMax for Disasters.VOLCANO; loaded from volcano.spawnDistanceMax
     * (1–4096).
     */
    public static int VOLCANO_SPAWN_DIST_MAX = 256;
    /** Maximum terrain columns lifted per server tick during volcano construction. */
    public static int VOLCANO_COLUMNS_PER_TICK = 150;
    /**
     * Loaded from volcano.lavaRingsPerStep, range 1–64.
     */
    public static int VOLCANO_LAVA_RINGS_PER_STEP = 1;
    /** Minimum Minecraft days for a newly started ERUPTING state. */
    public static int VOLCANO_ERUPTING_DURATION_MIN_DAYS = 2;
    /** Maximum Minecraft days for a newly started ERUPTING state. */
    public static int VOLCANO_ERUPTING_DURATION_MAX_DAYS = 7;
    /** Minimum Minecraft days for a newly started DORMANT state. */
    public static int VOLCANO_DORMANT_DURATION_MIN_DAYS = 5;
    /** Maximum Minecraft days for a newly started DORMANT state. */
    public static int VOLCANO_DORMANT_DURATION_MAX_DAYS = 14;

    // ── Meteor ────────────────────────────────────────────────────────────────
    public static List<MeteorTypeConfig> METEOR_TYPES = new ArrayList<>();
    /**
     * Loaded from meteor.countMin, range 1–100; countMax allows up to 200.
     */
    public static int METEOR_COUNT_MIN = 15;
    /**
     * Loaded from meteor.countMax, range 1–200.
     */
    public static int METEOR_COUNT_MAX = 40;
    /**
     * Loaded from meteor.intervalMinTicks, range 1–72000.
     */
    public static int METEOR_INTERVAL_MIN_TICKS = 200;
    /**
     * Loaded from meteor.intervalMaxTicks, range 1–72000.
     */
    public static int METEOR_INTERVAL_MAX_TICKS = 600;
    /**
     * Loaded from meteor.spawnHeight, an absolute Y in 64–320.
     */
    public static int METEOR_SPAWN_HEIGHT = 280;
    /**
     * Loaded from meteor.impactRadius, range 1–1024.
     */
    public static int METEOR_IMPACT_RADIUS = 64;
    /**
     * Loaded from meteor.minDaysRequired; the range starts at 0, so zero removes the day
     * requirement.
     */
    public static int METEOR_MIN_DAYS = 14;
    /**
     * Returned by getSpawnDistMin for Disasters.METEOR; loaded from meteor.spawnDistanceMin
     * (0–2048).
     */
    public static int METEOR_SPAWN_DIST_MIN = 64;
    /**
     * Returned by getSpawnDistMax for Disasters.METEOR; loaded from meteor.spawnDistanceMax
     * (1–4096).
     */
    public static int METEOR_SPAWN_DIST_MAX = 256;

    // ── Global ────────────────────────────────────────────────────────────────
    /** When true, disaster announcements are broadcast in chat. Default: false. */
    public static boolean ANNOUNCE_DISASTERS = false;
    /** When true, apocalypse announcements are broadcast in chat. Default: true. */
    public static boolean ANNOUNCE_APOCALYPSES = true;
    /**
     * Loaded from general.constructionSpeedMultiplier, range 0.01–100.0, so it can never reach
     * zero or go negative.
     */
    public static double CONSTRUCTION_SPEED_MULTIPLIER = 1.0;
    /** Radius for disaster zone entry notifications (blocks). Default: 256. */
    public static int DISASTER_ZONE_NOTIFICATION_RADIUS = 256;
    /**
     * Loaded from general.maxColumnsPerTick, range 0–100000; the default 0 is the unlimited
     * setting described in that entry's comment.
     */
    public static int MAX_COLUMNS_PER_TICK = 0;

    /** Default columns-per-tick built from the config file. */
    public static int DEFAULT_COLUMNS_PER_TICK = 1;

    /** Runtime override of columns-per-tick set by command. -1 means no override. */
    private static int RUNTIME_COLUMNS_PER_TICK = -1;

    /**
     * Any positive override wins; otherwise the configured default applies. Since
     * setRuntimeColumnsPerTick stores at least 1 and reset stores -1, the override is either unset
     * or at least 1. Example: override -1 and defaultColumnsPerTick 1 give 1; after
     * setRuntimeColumnsPerTick(40) the result is 40 until reset.
     */
    public static int getEffectiveColumnsPerTick() {
        return RUNTIME_COLUMNS_PER_TICK > 0 ? RUNTIME_COLUMNS_PER_TICK : DEFAULT_COLUMNS_PER_TICK;
    }

    /**
     * Clamps to at least 1, so set(0) or set(-5) both store 1 and still count as an active
     * override.
     */
    public static void setRuntimeColumnsPerTick(int value) {
        RUNTIME_COLUMNS_PER_TICK = Math.max(1, value);
    }

    /**
     * Stores -1 so getEffectiveColumnsPerTick and hasRuntimeColumnsPerTick fall back to
     * DEFAULT_COLUMNS_PER_TICK.
     */
    public static void resetRuntimeColumnsPerTick() {
        RUNTIME_COLUMNS_PER_TICK = -1;
    }

    /**
     * Uses the same positive test as getEffectiveColumnsPerTick, so the two always agree on
     * whether the override is active.
     */
    public static boolean hasRuntimeColumnsPerTick() {
        return RUNTIME_COLUMNS_PER_TICK > 0;
    }

    /**
     * A non-null runtime override replaces the configured value; when it is null the loaded
     * ANNOUNCE_DISASTERS value is used. The null check comes before the Boolean is unboxed.
     */
    public static boolean areDisasterAnnouncementsEnabled() {
        return RUNTIME_ANNOUNCEMENTS != null ? RUNTIME_ANNOUNCEMENTS : ANNOUNCE_DISASTERS;
    }

    /**
     * Shares the single RUNTIME_ANNOUNCEMENTS override with disaster announcements, so setting it
     * to false silences both kinds even when ANNOUNCE_APOCALYPSES is true.
     */
    public static boolean areApocalypseAnnouncementsEnabled() {
        return RUNTIME_ANNOUNCEMENTS != null ? RUNTIME_ANNOUNCEMENTS : ANNOUNCE_APOCALYPSES;
    }
    /** Runtime override for visible disaster announcements. */
    private static Boolean RUNTIME_ANNOUNCEMENTS = null;

    /**
     * Takes precedence over both announcement settings until resetRuntimeAnnouncements is called;
     * loadFromSpec does not touch it.
     */
    public static void setRuntimeAnnouncements(boolean enabled) {
        RUNTIME_ANNOUNCEMENTS = enabled;
    }

    /**
     * Returning to null makes both announcement checks read the config values again.
     */
    public static void resetRuntimeAnnouncements() {
        RUNTIME_ANNOUNCEMENTS = null;
    }

    /**
     * True exactly when the announcement getters ignore the config values.
     */
    public static boolean hasRuntimeAnnouncements() {
        return RUNTIME_ANNOUNCEMENTS != null;
    }

    /**
     * Loaded from volcano.maxBombLifetimeTicks, range 601–72000.
     */
    public static int MAX_BOMB_LIFETIME_TICKS = 6000;

    /**
     * Loaded from volcano.smokeColumnSpacing, range 1–64.
     */
    public static int VOLCANO_SMOKE_SPACING = 6;
    /**
     * Loaded from volcano.smokeColumnHeight, range 8–512.
     */
    public static int VOLCANO_SMOKE_HEIGHT = 64;

    /**
     * Loaded from volcano.groundThreshold, a fraction in 0.0–1.0.
     */
    public static double VOLCANO_GROUND_THRESHOLD = 0.5;

    /**
     * Loaded from volcano.coneThreshold, a fraction in 0.0–1.0; that entry's default is 0.1.
     */
    public static double VOLCANO_CONE_THRESHOLD = 0.1;
    /**
     * Loaded from volcano.coneWallScanHeight, range 1–64.
     */
    public static int VOLCANO_CONE_WALL_SCAN_HEIGHT = 24;
    /**
     * Loaded from volcano.coneWallScanThickness, range 1–16.
     */
    public static int VOLCANO_CONE_WALL_SCAN_THICKNESS = 3;
    /**
     * Loaded from volcano.coneWallMaxAirRatio, range 0.0–1.0.
     */
    public static double VOLCANO_CONE_WALL_MAX_AIR_RATIO = 0.9;

    /**
     * Loaded from volcano.eruptionExtraLayers, range 0–1024.
     */
    public static int VOLCANO_ERUPTION_EXTRA_LAYERS = 12;

    // ── FaultLine ─────────────────────────────────────────────────────────────
    /** Maximum terrain uplift in blocks for columns directly on the fault line. */
    public static int FAULT_LINE_MAX_LIFT = 12;
    /** Minimum terrain uplift in blocks. */
    public static int FAULT_LINE_MIN_LIFT = 2;
    /** Minimum width in blocks of the curved slope on the uplifted side of the fault. */
    public static int FAULT_LINE_CURVE_WIDTH_MIN = 20;
    /** Maximum width in blocks of the curved slope on the uplifted side of the fault. */
    public static int FAULT_LINE_CURVE_WIDTH_MAX = 120;
    /**
     * Returned by getSpawnDistMin for Disasters.FAULT_LINE; loaded from faultline.spawnDistanceMin
     * (0–2048).
     */
    public static int FAULT_LINE_SPAWN_DIST_MIN = 32;
    /**
     * Returned by getSpawnDistMax for Disasters.FAULT_LINE; loaded from faultline.spawnDistanceMax
     * (1–4096).
     */
    public static int FAULT_LINE_SPAWN_DIST_MAX = 200;
    /** Maximum total length in blocks of a fault line (clipped around the origin). */
    public static int FAULT_LINE_MAX_LENGTH = 500;
    /** Maximum number of terrain columns processed per tick when constructing a fault line. */
    public static int FAULT_LINE_COLUMNS_PER_TICK = 25;

    // ── ConvergentFault ───────────────────────────────────────────────────────
    public static int CONVERGENT_FAULT_MAX_LIFT = 18;
    /**
     * Loaded from convergentfault.minLift (1–200); the peak counterpart CONVERGENT_FAULT_MAX_LIFT
     * uses convergentfault.maxLift with the same range.
     */
    public static int CONVERGENT_FAULT_MIN_LIFT = 3;
    /**
     * Loaded from convergentfault.curveWidthMin, range 1–500.
     */
    public static int CONVERGENT_FAULT_CURVE_WIDTH_MIN = 30;
    /**
     * Loaded from convergentfault.curveWidthMax, range 1–500.
     */
    public static int CONVERGENT_FAULT_CURVE_WIDTH_MAX = 160;
    /**
     * Loaded from convergentfault.maxLength, range 10–100000.
     */
    public static int CONVERGENT_FAULT_MAX_LENGTH = 500;
    /**
     * Returned by getSpawnDistMin for Disasters.CONVERGENT_FAULT; range 0–2048.
     */
    public static int CONVERGENT_FAULT_SPAWN_DIST_MIN = 32;
    /**
     * Returned by getSpawnDistMax for Disasters.CONVERGENT_FAULT; range 1–4096.
     */
    public static int CONVERGENT_FAULT_SPAWN_DIST_MAX = 200;
    /**
     * Loaded from convergentfault.columnsPerTick, range 1–1000.
     */
    public static int CONVERGENT_FAULT_COLUMNS_PER_TICK = 25;

    // ── DivergentFault ────────────────────────────────────────────────────────
    public static int DIVERGENT_FAULT_MAX_SINK = 48;
    /**
     * Loaded from divergentfault.minSink (1–200); DIVERGENT_FAULT_MAX_SINK comes from
     * divergentfault.maxSink with the same range.
     */
    public static int DIVERGENT_FAULT_MIN_SINK = 8;
    /**
     * Loaded from divergentfault.curveWidthMin, range 1–500.
     */
    public static int DIVERGENT_FAULT_CURVE_WIDTH_MIN = 20;
    /**
     * Loaded from divergentfault.curveWidthMax, range 1–500.
     */
    public static int DIVERGENT_FAULT_CURVE_WIDTH_MAX = 120;
    /**
     * Loaded from divergentfault.maxLength, range 10–100000.
     */
    public static int DIVERGENT_FAULT_MAX_LENGTH = 500;
    /**
     * Returned by getSpawnDistMin for Disasters.DIVERGENT_FAULT; range 0–2048.
     */
    public static int DIVERGENT_FAULT_SPAWN_DIST_MIN = 32;
    /**
     * Returned by getSpawnDistMax for Disasters.DIVERGENT_FAULT; range 1–4096.
     */
    public static int DIVERGENT_FAULT_SPAWN_DIST_MAX = 200;
    /**
     * Loaded from divergentfault.columnsPerTick, range 1–1000.
     */
    public static int DIVERGENT_FAULT_COLUMNS_PER_TICK = 25;
    /** Minimum fissure half-width in either side of the fault line. */
    public static int DIVERGENT_FAULT_FISSURE_WIDTH_MIN = 1;
    /** Maximum fissure half-width in either side of the fault line. */
    public static int DIVERGENT_FAULT_FISSURE_WIDTH_MAX = 3;
    /** Minimum full fault width required before a divergent fault can open lava fissures. */
    public static int DIVERGENT_FAULT_LAVA_MIN_SIZE = 80;

    // ── SolarApocalypse stage durations ───────────────────────────────────────
    // Duration in ticks for each stage (24 000 ticks = 1 in-game day).
    public static int SOLAR_APOC_DURATION_WARNING        = 48_000; // 2 in-game days
    /**
     * Every stage duration here is replaced on load by its solarapocalypse entry, whose defaults
     * (240000 or 360000 ticks) differ from these initializers; the trailing day notes describe
     * only the initial values.
     */
    public static int SOLAR_APOC_DURATION_HEAT_WAVE      = 72_000; // 3 in-game days
    /**
     * Replaced on load by solarapocalypse.durationDrying, default 360000.
     */
    public static int SOLAR_APOC_DURATION_DRYING         = 72_000; // 3 in-game days
    /**
     * Replaced on load by solarapocalypse.durationSolarFlares, default 360000.
     */
    public static int SOLAR_APOC_DURATION_SOLAR_FLARES   = 72_000; // 3 in-game days
    /**
     * Replaced on load by solarapocalypse.durationScorching, default 360000.
     */
    public static int SOLAR_APOC_DURATION_SCORCHING      = 72_000; // 3 in-game days
    /**
     * Replaced on load by solarapocalypse.durationIgniting, default 240000.
     */
    public static int SOLAR_APOC_DURATION_IGNITING       = 48_000; // 2 in-game days
    /**
     * Replaced on load by solarapocalypse.durationMelting, default 240000.
     */
    public static int SOLAR_APOC_DURATION_MELTING        = 48_000; // 2 in-game days
    /**
     * Replaced on load by solarapocalypse.durationInferno, default 240000.
     */
    public static int SOLAR_APOC_DURATION_INFERNO        = 48_000; // 2 in-game days
    /**
     * Maximum block conversions applied per Minecraft tick
     * (globally across all loaded chunks, NOT per chunk).
     */
    public static int SOLAR_APOC_CONVERSIONS_PER_TICK = 4;

    /** Minimum starting radius of an evaporation bubble. */
    public static int SOLAR_APOC_WATER_BUBBLE_MIN_RADIUS = 5;
    /** Maximum radius a water-evaporation bubble can reach before a new one spawns. */
    public static int SOLAR_APOC_WATER_BUBBLE_MAX_RADIUS = 32;
    /** Ticks between each per-chunk bubble roll. */
    public static int SOLAR_APOC_WATER_BUBBLE_INTERVAL = 200;
    /**
     * Probability (0.0–1.0) that a given loaded chunk spawns a new evaporation bubble
     * each time the interval fires. At the default of 0.01 (1%), 100 loaded chunks
     * averages ~1 new bubble per interval.
     */
    public static double SOLAR_APOC_WATER_BUBBLE_CHANCE_PER_CHUNK = 0.01;
    /** Relative weight of the Solar Apocalypse in the shared apocalypse roll. */
    public static int SOLAR_APOC_WEIGHT = 10;
    /** Minimum world age in in-game days before the Solar Apocalypse may begin. */
    public static int SOLAR_APOC_MIN_DAYS = 200;
    // Block sets for the solar apocalypse conversions, filled from the config lists
    public static final Set<Block> SOLAR_APOC_ICE_MELT_BLOCKS = new HashSet<>();
    /**
     * Like every block set in this group, cleared and refilled in place by populateBlockSet on
     * each load, so references held elsewhere see the new contents; the set object itself is never
     * replaced.
     */
    public static final Set<Block> SOLAR_APOC_SNOW_MELT_BLOCKS = new HashSet<>();
    /**
     * Filled from solarapocalypse.drying.evaporateBlocks.
     */
    public static final Set<Block> SOLAR_APOC_EVAPORATE_BLOCKS = new HashSet<>();
    /**
     * Filled from solarapocalypse.scorching.soilScorchBlocks.
     */
    public static final Set<Block> SOLAR_APOC_SOIL_SCORCH_BLOCKS = new HashSet<>();
    /**
     * Filled from solarapocalypse.scorching.leafScorchBlocks.
     */
    public static final Set<Block> SOLAR_APOC_LEAF_SCORCH_BLOCKS = new HashSet<>();
    /**
     * Filled from solarapocalypse.drying.clayFireBlocks.
     */
    public static final Set<Block> SOLAR_APOC_CLAY_FIRE_BLOCKS = new HashSet<>();
    /**
     * Filled from solarapocalypse.solarflares.terracottaMeltBlocks.
     */
    public static final Set<Block> SOLAR_APOC_TERRACOTTA_MELT_BLOCKS = new HashSet<>();
    /**
     * Filled from solarapocalypse.solarflares.cobbleFuseBlocks.
     */
    public static final Set<Block> SOLAR_APOC_COBBLE_FUSE_BLOCKS = new HashSet<>();
    /**
     * Filled from solarapocalypse.drying.gravelCompactBlocks.
     */
    public static final Set<Block> SOLAR_APOC_GRAVEL_COMPACT_BLOCKS = new HashSet<>();
    /**
     * Filled from solarapocalypse.igniting.igneousMeltBlocks.
     */
    public static final Set<Block> SOLAR_APOC_IGNEOUS_MELT_BLOCKS = new HashSet<>();

    // ── Apocalypse ────────────────────────────────────────────────────────────
    public static boolean APOCALYPSE_AUTO_SPAWN = false;
    /**
     * Loaded from apocalypse.biomeConversion, default true.
     */
    public static boolean APOCALYPSE_BIOME_CONVERSION = true;
    /**
     * Loaded from apocalypse.checkInterval, range 1 to Integer.MAX_VALUE ticks.
     */
    public static int APOCALYPSE_CHECK_INTERVAL = 1_440_000;
    /** Weight used in the weighted-random apocalypse roll. */
    public static int APOCALYPSE_NONE_WEIGHT = 90;

    // ── Flood Apocalypse ──────────────────────────────────────────────────────

    /** Minimum ticks between each Y-level rise of the flood. */
    public static int FLOOD_APOC_BLOCK_COOLDOWN = 10;

    // ── Water Flood sub-config ────────────────────────────────────────────────
    /** Relative weight of Apocalypse_Water in the shared weighted roll. */
    public static int FLOOD_WATER_WEIGHT = 5;
    /** Absolute Y level the flood rises to (starting from SEA_LEVEL). */
    public static int FLOOD_WATER_MAX_Y  = 300;

    // ── Water Flood stages ────────────────────────────────────────────────────
    public static final List<FloodStageConfig> FLOOD_WATER_STAGES = new ArrayList<>();

    // ── Lava Flood sub-config ─────────────────────────────────────────────────
    /** Relative weight of Apocalypse_Lava in the shared weighted roll. */
    public static int FLOOD_LAVA_WEIGHT = 3;
    /** Absolute Y level the lava flood rises to (starting from SEA_LEVEL). */
    public static int FLOOD_LAVA_MAX_Y  = 300;

    // ── Lava Flood stages ─────────────────────────────────────────────────────
    public static final List<FloodStageConfig> FLOOD_LAVA_STAGES = new ArrayList<>();

    // ── Snow Apocalypse ───────────────────────────────────────────────────────

    public static int SNOW_WEIGHT  = 4;
    /** Snow accumulation depth above surface during Apocalypse_Snow (in snow-layer units). */
    public static int SNOW_MAX_DEPTH = 32;
    /** Duration in ticks (96 in-game days). */
    public static int SNOW_DURATION_TICKS = 2_304_000;
    /**
     * Block IDs (or block tags prefixed with #) that snow is allowed to replace or be placed in.
     * Example: ["minecraft:air", "#minecraft:replaceable", "#minecraft:flowers", "#minecraft:saplings"]
     */
    public static List<String> SNOW_REPLACEABLE_BLOCKS = new ArrayList<>(List.of("minecraft:air"));

    /** Biome applied to all loaded chunks during any Flood Apocalypse (water or lava). */
    public static String FLOOD_BIOME = "minecraft:plains";
    /** Biome applied to all chunks during Apocalypse_Snow. */
    public static String SNOW_BIOME  = "minecraft:snowy_slopes";
    /** Biome applied to all chunks during the Solar Apocalypse. */
    public static String SOLAR_BIOME = "minecraft:plains";

    // ── Tectonic Plate system ─────────────────────────────────────────────────
    /** Radius in blocks from a boundary point within which chunks are eligible to trigger disasters. */
    public static int TECTONIC_PROXIMITY_RADIUS = 32;
    /** Width and height of one tectonic plate grid cell in blocks. Default 2400 blocks (150×150 chunks).
     *  Smaller values place boundaries closer to each other and make proximity-based disasters
     *  spawn far more often. */
    public static int TECTONIC_PLATE_CELL_SIZE = 2400;
    /** Number of unstable aquifer points scattered across the world. */
    public static int TECTONIC_AQUIFER_COUNT = 40;
    /** Number of mantle-plume hotspot points out of every 16 plate cells. Placed at the pole of
     *  inaccessibility of a plate (max min-distance to boundaries). Default 1 (≈6% of plates). */
    public static int TECTONIC_HOTSPOT_COUNT = 1;
    /** Map color name for hotspot points by default. */
    public static String TECTONIC_HOTSPOT_COLOR = "yellow";
    /** Minimum vanilla chunk inhabited time (ticks) required before a tectonic disaster
     *  can spawn in that chunk. Only accumulates while the chunk is within simulation distance
     *  of any player (via vanilla's getInhabitedTime()). Default 24000 (1 Minecraft day).
     *  Set higher to require longer habitation before disasters can occur near that chunk.
     *  Example: 100000 ≈ 4.2 in-game days of presence required. */
    public static int TECTONIC_MIN_CHUNK_AGE = 24000;
    /** Map color name for convergent plate boundary lines (drawn by /endisaster tectonicmap).
     *  Valid values: purple, blue, red, white, black, yellow, green, cyan, orange, pink,
     *  brown, gray, light_gray, magenta, light_blue. Default: purple. */
    public static String TECTONIC_CONVERGENT_COLOR = "purple";
    /** Map color for divergent plate boundary lines. Default: blue. */
    public static String TECTONIC_DIVERGENT_COLOR  = "blue";
    /** Map color for transform plate boundary lines. Default: red. */
    public static String TECTONIC_TRANSFORM_COLOR  = "red";
    /** Map color for unstable aquifer points. Default: cyan. */
    public static String TECTONIC_AQUIFER_COLOR    = "cyan";

    /** Returns minimum spawn distance from player for a specific disaster. */
    public static int getSpawnDistMin(Disaster disaster) {
        // Each branch compares by reference against a Disasters constant, so only those exact
        // instances match; no lookup map is involved.
        if (disaster == Disasters.SINKHOLE)  return SINKHOLE_SPAWN_DIST_MIN;
        if (disaster == Disasters.EARTHQUAKE) return EARTHQUAKE_SPAWN_DIST_MIN;
        if (disaster == Disasters.VOLCANO)   return VOLCANO_SPAWN_DIST_MIN;
        if (disaster == Disasters.METEOR)     return METEOR_SPAWN_DIST_MIN;
        if (disaster == Disasters.FAULT_LINE)       return FAULT_LINE_SPAWN_DIST_MIN;
        if (disaster == Disasters.CONVERGENT_FAULT) return CONVERGENT_FAULT_SPAWN_DIST_MIN;
        if (disaster == Disasters.DIVERGENT_FAULT)  return DIVERGENT_FAULT_SPAWN_DIST_MIN;
        // Any other disaster, such as an apocalypse, gets a fixed 32 that no config entry changes.
        return 32;
    }

    /** Returns maximum spawn distance from player for a specific disaster. */
    public static int getSpawnDistMax(Disaster disaster) {
        // Same reference-comparison chain as getSpawnDistMin; keep the two in step when a disaster
        // type is added.
        if (disaster == Disasters.SINKHOLE)  return SINKHOLE_SPAWN_DIST_MAX;
        if (disaster == Disasters.EARTHQUAKE) return EARTHQUAKE_SPAWN_DIST_MAX;
        if (disaster == Disasters.VOLCANO)   return VOLCANO_SPAWN_DIST_MAX;
        if (disaster == Disasters.METEOR)     return METEOR_SPAWN_DIST_MAX;
        if (disaster == Disasters.FAULT_LINE)       return FAULT_LINE_SPAWN_DIST_MAX;
        if (disaster == Disasters.CONVERGENT_FAULT) return CONVERGENT_FAULT_SPAWN_DIST_MAX;
        if (disaster == Disasters.DIVERGENT_FAULT)  return DIVERGENT_FAULT_SPAWN_DIST_MAX;
        // Fixed fallback of 160 for types without their own setting.
        return 160;
    }

    /** Picks a random bomb type by weight. Falls back to a hardcoded default if list is empty. */
    public static BombTypeConfig randomBombType() {
        // Before the first loadFromSpec the list is still empty, so this branch covers early
        // callers; after a load the list always has an entry.
        if (VOLCANO_BOMB_TYPES.isEmpty()) return fallbackBombType();
        // Summed on every call, so edits to the list take effect on the next pick without any
        // cached total.
        int total = VOLCANO_BOMB_TYPES.stream().mapToInt(b -> b.weight).sum();
        // A total of zero or less would give nextInt a non-positive bound, so the first entry is
        // returned without rolling.
        if (total <= 0) return VOLCANO_BOMB_TYPES.get(0);
        // Weighted walk: with the default weights 60, 30, 10, 5, 1 (total 106), rolls 0–59 pick
        // obsidian, 60–89 magma, 90–99 cobblestone, 100–104 the first lava entry and 105 the
        // second; a roll of 95 passes cumulative 60 and 90 and stops at 100.
        int roll = Random223.RANDOM.nextInt(total);
        int cumulative = 0;
        for (BombTypeConfig t : VOLCANO_BOMB_TYPES) {
            cumulative += t.weight;
            if (roll < cumulative) return t;
        }
        // Reached only if no cumulative sum exceeds the roll, for instance when negative weights
        // pull the running sum down.
        return VOLCANO_BOMB_TYPES.get(0);
    }

    /**
     * Used when the list is empty at pick time and by loadFromSpec when no bombTypes entry parses,
     * so both paths share one default.
     */
    private static BombTypeConfig fallbackBombType() {
        // bombBlock, weight, debrisBlock, debrisMin, debrisMax,
        // debrisMaxHorizVel, debrisMaxVertVel, explosionSize,
        // minHorizVel, maxHorizVel, minVertVel, maxVertVel,
        // trailParticle, trailCount
        return new BombTypeConfig("minecraft:obsidian", 1,
            "minecraft:basalt", 8, 16, 0.5, 1.0, 4.0f,
            5.0, 15.0, 10.0, 20.0,
            "minecraft:flame", 3);
    }

    /** Picks a random meteor type by weight. Falls back to a hardcoded default if list is empty. */
    public static MeteorTypeConfig randomMeteorType() {
        // Same weighted scheme as randomBombType; an empty list, possible only before the first
        // load, returns the fallback.
        if (METEOR_TYPES.isEmpty()) return fallbackMeteorType();
        // With the four default meteor weights 40, 30, 20, 10 the total is 100, so a roll of 75
        // passes 40 and 70 and returns the third entry.
        int total = METEOR_TYPES.stream().mapToInt(m -> m.weight).sum();
        // Guards nextInt against a zero or negative bound by returning the first type.
        if (total <= 0) return METEOR_TYPES.get(0);
        int roll = Random223.RANDOM.nextInt(total);
        int cumulative = 0;
        for (MeteorTypeConfig t : METEOR_TYPES) {
            cumulative += t.weight;
            if (roll < cumulative) return t;
        }
        // Reached only when no cumulative sum exceeds the roll.
        return METEOR_TYPES.get(0);
    }

    /**
     * Shared by randomMeteorType and loadFromSpec so the empty-list default is defined once.
     */
    private static MeteorTypeConfig fallbackMeteorType() {
        // blockId, weight, debrisBlock, debrisMin, debrisMax,
        // debrisMaxHoriz, debrisMaxVert, explosionSize,
        // minHorizVel, maxHorizVel, minDownVel, maxDownVel,
        // trailParticle, trailCount
        return new MeteorTypeConfig("minecraft:stone", 1,
            "minecraft:gravel", 5, 12, 1.0, 1.5, 6.0f,
            0.3, 1.5, 3.0, 6.0,
            "minecraft:smoke", 3);
    }

    // ── Forge config builder infrastructure ───────────────────────────────────

    private static ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Null until buildSpec finishes; whoever registers the config must call buildSpec first.
     */
    public  static ForgeConfigSpec SPEC;

    // ── Global ────────────────────────────────────────────────────────────────
    private static ForgeConfigSpec.IntValue     DISASTER_BASE_INTERVAL_VALUE;
    /**
     * The *_VALUE handles below are null until buildSpec assigns them, so loadFromSpec
     * dereferences null if it runs first.
     */
    private static ForgeConfigSpec.IntValue     CHUNK_SCALE_BASE_VALUE;
    private static ForgeConfigSpec.IntValue     GLOBAL_MIN_SEP_VALUE;
    /**
     * Keyed only by disasters with a non-null default spawn interval, and mirrored into
     * DISASTER_CHANCES on load.
     */
    private static final HashMap<Disaster, ForgeConfigSpec.DoubleValue> CONFIG_CHANCE_VALUES = new HashMap<>();
    /**
     * Keyed by every disaster except ApocalypseNone instances.
     */
    private static final HashMap<Disaster, ForgeConfigSpec.BooleanValue> CONFIG_ENABLED_VALUES = new HashMap<>();
    /**
     * Keyed by the disasters that pass isAutoSpawnEligible.
     */
    private static final HashMap<Disaster, ForgeConfigSpec.IntValue> CONFIG_MAX_COUNT_VALUES = new HashMap<>();
    /**
     * Keyed by the same eligible set as the max-count map.
     */
    private static final HashMap<Disaster, ForgeConfigSpec.IntValue> CONFIG_MIN_SEP_VALUES = new HashMap<>();
    /**
     * Handle for general.disableServerWatchdog.
     */
    private static ForgeConfigSpec.BooleanValue DISABLE_WATCHDOG_VALUE;

    private static ForgeConfigSpec.BooleanValue ANNOUNCE_DISASTERS_VALUE;
    private static ForgeConfigSpec.BooleanValue ANNOUNCE_APOCALYPSES_VALUE;

    /**
     * Handle for general.constructionSpeedMultiplier.
     */
    private static ForgeConfigSpec.DoubleValue CONSTRUCTION_SPEED_MULTIPLIER_VALUE;

    /** Radius for disaster zone entry/exit notifications. */
    private static ForgeConfigSpec.IntValue DISASTER_ZONE_NOTIFICATION_RADIUS_VALUE;

    /**
     * Handle for general.maxColumnsPerTick.
     */
    private static ForgeConfigSpec.IntValue MAX_COLUMNS_PER_TICK_VALUE;

    /**
     * Handle for general.defaultDisasterY.
     */
    private static ForgeConfigSpec.IntValue DEFAULT_Y_VALUE;
    /**
     * Handle for general.defaultColumnsPerTick, which feeds DEFAULT_COLUMNS_PER_TICK.
     */
    private static ForgeConfigSpec.IntValue DEFAULT_COLUMNS_PER_TICK_VALUE;

    // ── Sinkhole ──────────────────────────────────────────────────────────────
    private static ForgeConfigSpec.IntValue SINKHOLE_RADIUS_MIN_VALUE;
    private static ForgeConfigSpec.IntValue SINKHOLE_RADIUS_MAX_VALUE;
    private static ForgeConfigSpec.IntValue SINKHOLE_SPAWN_DIST_MIN_VALUE;
    private static ForgeConfigSpec.IntValue SINKHOLE_SPAWN_DIST_MAX_VALUE;
    private static ForgeConfigSpec.IntValue SINKHOLE_WATER_MIN_Y_VALUE;
    private static ForgeConfigSpec.IntValue SINKHOLE_WATER_MAX_Y_VALUE;
    private static ForgeConfigSpec.IntValue SINKHOLE_WATER_COLUMNS_PER_TICK_VALUE;

    // ── Earthquake ────────────────────────────────────────────────────────────
    private static ForgeConfigSpec.IntValue                  EARTHQUAKE_RADIUS_MIN_VALUE;
    private static ForgeConfigSpec.IntValue                  EARTHQUAKE_RADIUS_MAX_VALUE;
    private static ForgeConfigSpec.IntValue                  EARTHQUAKE_DURATION_MIN_VALUE;
    private static ForgeConfigSpec.IntValue                  EARTHQUAKE_DURATION_MAX_VALUE;
    private static ForgeConfigSpec.IntValue                  EARTHQUAKE_FALLING_BLOCK_MIN_VALUE;
    private static ForgeConfigSpec.IntValue                  EARTHQUAKE_FALLING_BLOCK_MAX_VALUE;
    private static ForgeConfigSpec.IntValue                  EARTHQUAKE_SPAWN_DIST_MIN_VALUE;
    private static ForgeConfigSpec.IntValue                  EARTHQUAKE_SPAWN_DIST_MAX_VALUE;
    /**
     * List handle whose entries are re-parsed into EARTHQUAKE_MAGNITUDES on each load.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> EARTHQUAKE_MAGNITUDES_VALUE;

    // ── Volcano ───────────────────────────────────────────────────────────────
    private static ForgeConfigSpec.IntValue             VOLCANO_SPAWN_DIST_MIN_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_SPAWN_DIST_MAX_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_WIDTH_MIN_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_WIDTH_MAX_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_HEIGHT_MIN_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_HEIGHT_MAX_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_CRATER_RADIUS_MIN_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_CRATER_RADIUS_MAX_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_MAGMA_CHAMBER_MIN_Y_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_SEAGRASS_DRY_Y_OFFSET_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_MIN_EXTRA_SEPARATION_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_COLUMNS_PER_TICK_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_LAVA_RINGS_PER_STEP_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_ERUPTING_DURATION_MIN_DAYS_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_ERUPTING_DURATION_MAX_DAYS_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_DORMANT_DURATION_MIN_DAYS_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_DORMANT_DURATION_MAX_DAYS_VALUE;
    /**
     * Raw CSV strings; BombTypeConfig.parse turns them into records on load.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> VOLCANO_BOMB_TYPES_VALUE;
    /**
     * Raw CSV strings parsed with VolcanoTypeConfig.parse on load.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> VOLCANO_TYPES_VALUE;
    private static ForgeConfigSpec.IntValue             MAX_BOMB_LIFETIME_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_SMOKE_SPACING_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_SMOKE_HEIGHT_VALUE;
    private static ForgeConfigSpec.DoubleValue          VOLCANO_GROUND_THRESHOLD_VALUE;
    private static ForgeConfigSpec.DoubleValue          VOLCANO_CONE_THRESHOLD_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_CONE_WALL_SCAN_HEIGHT_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_CONE_WALL_SCAN_THICKNESS_VALUE;
    private static ForgeConfigSpec.DoubleValue          VOLCANO_CONE_WALL_MAX_AIR_RATIO_VALUE;
    private static ForgeConfigSpec.IntValue             VOLCANO_ERUPTION_EXTRA_LAYERS_VALUE;

    // ── Meteor ────────────────────────────────────────────────────────────────
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> METEOR_TYPES_VALUE;
    /**
     * Like the other meteor scalar handles, read once per loadFromSpec into its static field.
     */
    private static ForgeConfigSpec.IntValue             METEOR_COUNT_MIN_VALUE;
    private static ForgeConfigSpec.IntValue             METEOR_COUNT_MAX_VALUE;
    private static ForgeConfigSpec.IntValue             METEOR_INTERVAL_MIN_VALUE;
    private static ForgeConfigSpec.IntValue             METEOR_INTERVAL_MAX_VALUE;
    private static ForgeConfigSpec.IntValue             METEOR_SPAWN_HEIGHT_VALUE;
    private static ForgeConfigSpec.IntValue             METEOR_IMPACT_RADIUS_VALUE;
    private static ForgeConfigSpec.IntValue             METEOR_MIN_DAYS_VALUE;
    private static ForgeConfigSpec.IntValue             METEOR_SPAWN_DIST_MIN_VALUE;
    private static ForgeConfigSpec.IntValue             METEOR_SPAWN_DIST_MAX_VALUE;

    // ── FaultLine ─────────────────────────────────────────────────────────────
    private static ForgeConfigSpec.IntValue FAULT_LINE_MAX_LIFT_VALUE;
    private static ForgeConfigSpec.IntValue FAULT_LINE_MIN_LIFT_VALUE;
    private static ForgeConfigSpec.IntValue FAULT_LINE_CURVE_WIDTH_MIN_VALUE;
    private static ForgeConfigSpec.IntValue FAULT_LINE_CURVE_WIDTH_MAX_VALUE;
    private static ForgeConfigSpec.IntValue FAULT_LINE_SPAWN_DIST_MIN_VALUE;
    private static ForgeConfigSpec.IntValue FAULT_LINE_SPAWN_DIST_MAX_VALUE;
    private static ForgeConfigSpec.IntValue FAULT_LINE_MAX_LENGTH_VALUE;
    private static ForgeConfigSpec.IntValue FAULT_LINE_COLUMNS_PER_TICK_VALUE;

    // ── ConvergentFault ───────────────────────────────────────────────────────
    private static ForgeConfigSpec.IntValue CONVERGENT_FAULT_MAX_LIFT_VALUE;
    private static ForgeConfigSpec.IntValue CONVERGENT_FAULT_MIN_LIFT_VALUE;
    private static ForgeConfigSpec.IntValue CONVERGENT_FAULT_CURVE_WIDTH_MIN_VALUE;
    private static ForgeConfigSpec.IntValue CONVERGENT_FAULT_CURVE_WIDTH_MAX_VALUE;
    private static ForgeConfigSpec.IntValue CONVERGENT_FAULT_MAX_LENGTH_VALUE;
    private static ForgeConfigSpec.IntValue CONVERGENT_FAULT_SPAWN_DIST_MIN_VALUE;
    private static ForgeConfigSpec.IntValue CONVERGENT_FAULT_SPAWN_DIST_MAX_VALUE;
    private static ForgeConfigSpec.IntValue CONVERGENT_FAULT_COLUMNS_PER_TICK_VALUE;

    // ── DivergentFault ────────────────────────────────────────────────────────
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_MAX_SINK_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_MIN_SINK_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_CURVE_WIDTH_MIN_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_CURVE_WIDTH_MAX_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_MAX_LENGTH_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_SPAWN_DIST_MIN_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_SPAWN_DIST_MAX_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_COLUMNS_PER_TICK_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_FISSURE_WIDTH_MIN_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_FISSURE_WIDTH_MAX_VALUE;
    private static ForgeConfigSpec.IntValue DIVERGENT_FAULT_LAVA_MIN_SIZE_VALUE;

    // ── SolarApocalypse ───────────────────────────────────────────────────────
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_DURATION_WARNING_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_DURATION_HEAT_WAVE_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_DURATION_DRYING_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_DURATION_SOLAR_FLARES_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_DURATION_SCORCHING_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_DURATION_IGNITING_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_DURATION_MELTING_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_DURATION_INFERNO_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_CONVERSIONS_PER_TICK_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_WATER_BUBBLE_MIN_RADIUS_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_WATER_BUBBLE_MAX_RADIUS_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_WATER_BUBBLE_INTERVAL_VALUE;
    private static ForgeConfigSpec.DoubleValue       SOLAR_APOC_WATER_BUBBLE_CHANCE_PER_CHUNK_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_WEIGHT_VALUE;
    private static ForgeConfigSpec.IntValue          SOLAR_APOC_MIN_DAYS_VALUE;
    /**
     * Handles from apocalypse, floodapocalypse, waterfloodapocalypse, lavafloodapocalypse and
     * snowapocalypse share this block.
     */
    private static ForgeConfigSpec.BooleanValue      APOCALYPSE_AUTO_SPAWN_VALUE;
    private static ForgeConfigSpec.BooleanValue      APOCALYPSE_BIOME_CONVERSION_VALUE;
    private static ForgeConfigSpec.IntValue          APOCALYPSE_CHECK_INTERVAL_VALUE;
    private static ForgeConfigSpec.IntValue          APOCALYPSE_NONE_WEIGHT_VALUE;
    private static ForgeConfigSpec.IntValue          FLOOD_APOC_BLOCK_COOLDOWN_VALUE;
    // Water Flood sub-config
    private static ForgeConfigSpec.IntValue          FLOOD_WATER_WEIGHT_VALUE;
    private static ForgeConfigSpec.IntValue          FLOOD_WATER_MAX_Y_VALUE;
    // Lava Flood sub-config
    private static ForgeConfigSpec.IntValue          FLOOD_LAVA_WEIGHT_VALUE;
    private static ForgeConfigSpec.IntValue          FLOOD_LAVA_MAX_Y_VALUE;
    private static ForgeConfigSpec.IntValue          SNOW_WEIGHT_VALUE;
    private static ForgeConfigSpec.IntValue          SNOW_MAX_DEPTH_VALUE;
    private static ForgeConfigSpec.IntValue          SNOW_DURATION_TICKS_VALUE;
    /**
     * Accepts any string, so tag entries starting with # pass validation.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SNOW_REPLACEABLE_BLOCKS_VALUE;
    /**
     * The three biome handles all use the key "biome" under different sections.
     */
    private static ForgeConfigSpec.ConfigValue<String> FLOOD_BIOME_VALUE;
    private static ForgeConfigSpec.ConfigValue<String> SNOW_BIOME_VALUE;
    private static ForgeConfigSpec.ConfigValue<String> SOLAR_BIOME_VALUE;
    // Configurable block lists for solar apocalypse stages
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_ICE_MELT_VALUE;
    /**
     * Each block-list handle is resolved into its matching Set<Block> by populateBlockSet.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_SNOW_MELT_VALUE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_EVAPORATE_VALUE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_SOIL_SCORCH_VALUE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_LEAF_SCORCH_VALUE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_CLAY_FIRE_VALUE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_TERRACOTTA_MELT_VALUE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_COBBLE_FUSE_VALUE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_GRAVEL_COMPACT_VALUE;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> SOLAR_APOC_IGNEOUS_MELT_VALUE;

    // ── Tectonic Plate system ─────────────────────────────────────────────────
    private static ForgeConfigSpec.IntValue          TECTONIC_PROXIMITY_RADIUS_VALUE;
    private static ForgeConfigSpec.IntValue          TECTONIC_MIN_CHUNK_AGE_VALUE;
    private static ForgeConfigSpec.IntValue          TECTONIC_PLATE_CELL_SIZE_VALUE;
    private static ForgeConfigSpec.IntValue          TECTONIC_AQUIFER_COUNT_VALUE;
    private static ForgeConfigSpec.IntValue          TECTONIC_HOTSPOT_COUNT_VALUE;
    /**
     * Each color handle is validated against the validColors set built inside buildSpec.
     */
    private static ForgeConfigSpec.ConfigValue<String> TECTONIC_HOTSPOT_COLOR_VALUE;
    private static ForgeConfigSpec.ConfigValue<String> TECTONIC_CONVERGENT_COLOR_VALUE;
    private static ForgeConfigSpec.ConfigValue<String> TECTONIC_DIVERGENT_COLOR_VALUE;
    private static ForgeConfigSpec.ConfigValue<String> TECTONIC_TRANSFORM_COLOR_VALUE;
    private static ForgeConfigSpec.ConfigValue<String> TECTONIC_AQUIFER_COLOR_VALUE;

    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Builds the Forge ConfigSpec.
     */
    public static void buildSpec() {
        // A fresh builder on every call keeps entries from an earlier build out of the new spec.
        BUILDER = new ForgeConfigSpec.Builder();

        // ── General ───────────────────────────────────────────────────────────
        BUILDER.push("general");

        // Defined with no validator beyond the boolean type; default true, matching the field
        // initializer.
        DISABLE_WATCHDOG_VALUE = BUILDER
            .comment(
                "Disables the server watchdog (sets max-tick-time to -1) on server start.",
                "Recommended: true. Volcano construction shifts many blocks per tick and can",
                "exceed the default 60-second watchdog, causing a server crash. Singleplayer",
                "has no watchdog and is unaffected regardless of this setting."
            )
            .define("disableServerWatchdog", true);

        // Range -64–320 with default -59.
        DEFAULT_Y_VALUE = BUILDER
            .comment(
                "Default Y level used when spawning disasters (e.g. via the command without specifying Y).",
                "In 1.18+ the build limit extends to y=-64; -59 is recommended to stay above bedrock."
            )
            .defineInRange("defaultDisasterY", -59, -64, 320);

        // Spec default is true while the field initializer is false, so the value before and after
        // the first load can differ; the runtime override still wins over either.
        ANNOUNCE_DISASTERS_VALUE = BUILDER
            .comment(
                "When enabled, a message is broadcast in chat to all online players whenever a disaster spawns.",
                "Includes the disaster type and approximate coordinates. Default: true."
            )
            .define("announceDisasters", true);

        // Default true; read through areApocalypseAnnouncementsEnabled together with the runtime
        // override.
        ANNOUNCE_APOCALYPSES_VALUE = BUILDER
            .comment(
                "When enabled, a message is broadcast in chat when any apocalypse begins.",
                "Also governs stage-transition announcements for the Flood Apocalypse. Default: true."
            )
            .define("announceApocalypses", true);

        // The 0.01 floor keeps the multiplier positive.
        CONSTRUCTION_SPEED_MULTIPLIER_VALUE = BUILDER
            .comment(
                "Global multiplier applied to all per-disaster construction speed settings.",
                "2.0 = twice as fast, 0.5 = half speed, 1.0 = no change. Default: 1.0."
            )
            .defineInRange("constructionSpeedMultiplier", 1.0, 0.01, 100.0);

        // Range 1–4096, default 256.
        DISASTER_ZONE_NOTIFICATION_RADIUS_VALUE = BUILDER
            .comment(
                "Radius in blocks around a disaster's origin within which players receive",
                "zone entry/leave notifications in chat, showing the disaster type and progress.",
                "Default: 256."
            )
            .defineInRange("disasterZoneNotificationRadius", 256, 1, 4096);

        // Default 0 in a 0–100000 range.
        MAX_COLUMNS_PER_TICK_VALUE = BUILDER
            .comment(
                "Global cap on the total number of terrain columns edited per server tick, summed",
                "across ALL active disasters (volcanoes, fault lines, etc.) to help reduce lag.",
                "Each tick this budget is shared between every running disaster; once it runs out,",
                "the remaining column edits are deferred to the next tick. Individual disasters still",
                "respect their own per-disaster columnsPerTick limits — this only adds a combined ceiling.",
                "0 = unlimited (disabled). Default: 0."
            )
            .defineInRange("maxColumnsPerTick", 0, 0, 100000);

        // Floor of 1 matches the clamp in setRuntimeColumnsPerTick, so the effective
        // columns-per-tick is at least 1 whether it comes from config or command.
        DEFAULT_COLUMNS_PER_TICK_VALUE = BUILDER
            .comment(
                "Default number of queued terrain columns edited per server tick.",
                "Used by volcano, sinkhole, and fault construction. Runtime commands are temporary.",
                "Default: 1."
            )
            .defineInRange("defaultColumnsPerTick", 1, 1, 5000);

        // Every push must be matched by a pop before the next section, or the following keys would
        // nest under "general".
        BUILDER.pop();

        // ── Sinkhole ──────────────────────────────────────────────────────────
        BUILDER.push("sinkhole");

        // Sinkhole entries live under the "sinkhole" path, so generic keys like minRadius do not
        // clash with other sections.
        SINKHOLE_RADIUS_MIN_VALUE = BUILDER
            .comment("Minimum radius (in blocks) of the circular sinkhole pit.")
            .defineInRange("minRadius", 1, 1, 200);

        // Range 1–200, default 25.
        SINKHOLE_RADIUS_MAX_VALUE = BUILDER
            .comment("Maximum radius (in blocks) of the circular sinkhole pit.")
            .defineInRange("maxRadius", 25, 1, 200);

        // The key spawnDistanceMin appears in several sections; the enclosing push keeps each path
        // unique.
        SINKHOLE_SPAWN_DIST_MIN_VALUE = BUILDER
            .comment(
                "Minimum distance in blocks from the triggering player at which a sinkhole can spawn.",
                "The actual spawn position is chosen randomly between min and max. Default: 16."
            )
            .defineInRange("spawnDistanceMin", 16, 0, 2048);

        // Range 1–4096, default 96.
        SINKHOLE_SPAWN_DIST_MAX_VALUE = BUILDER
            .comment(
                "Maximum distance in blocks from the triggering player at which a sinkhole can spawn.",
                "Default: 96."
            )
            .defineInRange("spawnDistanceMax", 96, 1, 4096);

        // Range -64–320, default -63.
        SINKHOLE_WATER_MIN_Y_VALUE = BUILDER
            .comment(
                "Minimum Y level water begins rising from inside a sinkhole pit after digging finishes.",
                "Default: -63."
            )
            .defineInRange("waterMinY", -63, -64, 320);

        // Range -64–320, default -32.
        SINKHOLE_WATER_MAX_Y_VALUE = BUILDER
            .comment("Maximum Y level water rises to inside a sinkhole pit. Default: -32.")
            .defineInRange("waterMaxY", -32, -64, 320);

        // Range 1–1000, default 50.
        SINKHOLE_WATER_COLUMNS_PER_TICK_VALUE = BUILDER
            .comment(
                "Maximum blocks filled with water per server tick during the sinkhole water-rise phase.",
                "Default: 50."
            )
            .defineInRange("waterColumnsPerTick", 50, 1, 1000);

        BUILDER.pop();

        // ── Earthquake ────────────────────────────────────────────────────────
        BUILDER.push("earthquake");

        // Candidates are validated by attempting EarthquakeMagnitudeConfig.parse, so the same
        // parser decides acceptance here and in loadFromSpec. Empty lists are allowed; the eight
        // default chances 50, 30, 12, 5, 2, 0.7, 0.25 and 0.05 add up to 100.0.
        EARTHQUAKE_MAGNITUDES_VALUE = BUILDER
            .comment(
                "Earthquake magnitude profiles: magnitude, chancePercent, radiusBlocks, durationTicks, fallingBlocksPerTick.",
                "Chance values are relative weights and are shown explicitly here; defaults total 100%.",
                "Higher magnitudes are intentionally much rarer and progressively wider, longer, and more destructive."
            )
            .defineListAllowEmpty("magnitudeProfiles", List.of(
                "1,50.0,12,40,0", "2,30.0,20,60,1", "3,12.0,32,100,2",
                "4,5.0,48,140,4", "5,2.0,72,200,7", "6,0.7,104,280,12",
                "7,0.25,144,400,20", "8,0.05,192,600,32"
            ), candidate -> EarthquakeMagnitudeConfig.parse(String.valueOf(candidate)) != null);

        // Range 1–512, default 20.
        EARTHQUAKE_RADIUS_MIN_VALUE = BUILDER
            .comment("Minimum radius in blocks of the shaking area around the epicenter.")
            .defineInRange("radiusMin", 20, 1, 512);

        // Range 1–512, default 60.
        EARTHQUAKE_RADIUS_MAX_VALUE = BUILDER
            .comment("Maximum radius in blocks of the shaking area around the epicenter.")
            .defineInRange("radiusMax", 60, 1, 512);

        // Range 1–12000 ticks, default 80.
        EARTHQUAKE_DURATION_MIN_VALUE = BUILDER
            .comment("Minimum duration in ticks of the ground-shaking effect.")
            .defineInRange("durationMin", 80, 1, 12000);

        // Range 1–12000 ticks, default 600.
        EARTHQUAKE_DURATION_MAX_VALUE = BUILDER
            .comment("Maximum duration in ticks of the ground-shaking effect.")
            .defineInRange("durationMax", 600, 1, 12000);

        // Range 0–200, default 1.
        EARTHQUAKE_FALLING_BLOCK_MIN_VALUE = BUILDER
            .comment("Minimum number of surface blocks converted to falling entities per tick during shaking.")
            .defineInRange("fallingBlockMin", 1, 0, 200);

        // Range 0–200, default 50.
        EARTHQUAKE_FALLING_BLOCK_MAX_VALUE = BUILDER
            .comment("Maximum number of surface blocks converted to falling entities per tick during shaking.")
            .defineInRange("fallingBlockMax", 50, 0, 200);

        // Range 0–2048, default 32.
        EARTHQUAKE_SPAWN_DIST_MIN_VALUE = BUILDER
            .comment(
                "Minimum distance in blocks from the triggering player at which an earthquake can spawn.",
                "Default: 32."
            )
            .defineInRange("spawnDistanceMin", 32, 0, 2048);

        // Range 1–4096, default 160.
        EARTHQUAKE_SPAWN_DIST_MAX_VALUE = BUILDER
            .comment(
                "Maximum distance in blocks from the triggering player at which an earthquake can spawn.",
                "Default: 160."
            )
            .defineInRange("spawnDistanceMax", 160, 1, 4096);

        BUILDER.pop();

        // ── Volcano ───────────────────────────────────────────────────────────
        BUILDER.push("volcano");

        // Validated with VolcanoTypeConfig.parse, as loadFromSpec does later; the default weights
        // 50, 35 and 15 total 100 and empty lists are allowed.
        VOLCANO_TYPES_VALUE = BUILDER
            .comment(
                "Volcano types: name, chanceWeight, minWidthRadius, maxWidthRadius, minHeight, maxHeight.",
                "Valid names are small, normal, and large. Chances are relative weights."
            )
            .defineListAllowEmpty("types", List.of(
                "small,50,12,60,5,60",
                "normal,35,61,150,61,100",
                "large,15,150,300,100,250"
            ), candidate -> VolcanoTypeConfig.parse(String.valueOf(candidate)) != null);

        // The 601 floor keeps the lifetime above the 600-tick figure mentioned in the entry
        // comment; the cap is 72000.
        MAX_BOMB_LIFETIME_VALUE = BUILDER
            .comment(
                "Maximum lifetime in ticks for in-flight volcanic bombs.",
                "Overrides the vanilla FallingBlockEntity 600-tick auto-despawn for the duration of flight.",
                "While tracked, a bomb has its despawn timer reset each tick so it can travel any distance.",
                "Once this limit is reached, the bomb stops being tracked and the vanilla timer resumes,",
                "allowing it to despawn naturally rather than stay in the world forever.",
                "Default: 6000 ticks (5 minutes at 20 TPS). Must be > 600 (vanilla limit)."
            )
            .defineInRange("maxBombLifetimeTicks", 6000, 601, 72000);

        // Range 1–64, default 6.
        VOLCANO_SMOKE_SPACING_VALUE = BUILDER
            .comment(
                "Y-block spacing between smoke particle layers in the eruption column.",
                "Smaller values produce a denser column but more particles per tick.",
                "Default: 6 (one layer every 6 blocks)."
            )
            .defineInRange("smokeColumnSpacing", 6, 1, 64);

        // Range 8–512, default 64.
        VOLCANO_SMOKE_HEIGHT_VALUE = BUILDER
            .comment(
                "Total height in blocks of the eruption smoke column above the crater surface.",
                "Default: 64."
            )
            .defineInRange("smokeColumnHeight", 64, 8, 512);

        // A fraction in 0.0–1.0, default 0.5.
        VOLCANO_GROUND_THRESHOLD_VALUE = BUILDER
            .comment(
                "Minimum fraction (0.0–1.0) of crater columns that must have a non-air block at the",
                "spawn Y level before the volcano is placed. If fewer columns are solid, the origin Y",
                "is lowered by 1 each step until the threshold is met or bedrock is reached.",
                "Default: 0.5 (50%). Set to 0.0 to disable the adjustment."
            )
            .defineInRange("groundThreshold", 0.5, 0.0, 1.0);

        // A fraction in 0.0–1.0; the default passed here is 0.1.
        VOLCANO_CONE_THRESHOLD_VALUE = BUILDER
            .comment(
                "Minimum fraction (0.0–1.0) of the crater-edge ring that must be non-air and non-liquid",
                "for the eruption lava cylinder to extend to that Y level.",
                "Scanning starts at y275 and continues upward one block at a time until fewer than this",
                "fraction of ring blocks are solid. This makes the lava height match the actual cone.",
                "Default: 0.5 (50%)."
            )
            .defineInRange("coneThreshold", 0.1, 0.0, 1.0);

        // Range 1–64, default 24.
        VOLCANO_CONE_WALL_SCAN_HEIGHT_VALUE = BUILDER
            .comment(
                "Height of the wall section sampled around the rising lava tube.",
                "A taller sample prevents small caves and air pockets from stopping the eruption. Default: 24."
            )
            .defineInRange("coneWallScanHeight", 24, 1, 64);

        // Range 1–16, default 3.
        VOLCANO_CONE_WALL_SCAN_THICKNESS_VALUE = BUILDER
            .comment("Number of wall rings sampled outside the lava tube. Default: 3.")
            .defineInRange("coneWallScanThickness", 3, 1, 16);

        // A fraction in 0.0–1.0, default 0.90.
        VOLCANO_CONE_WALL_MAX_AIR_RATIO_VALUE = BUILDER
            .comment(
                "Maximum air-to-total-block ratio allowed in the sampled wall section.",
                "Higher values tolerate larger caves; tall tubes gain up to 0.08 extra tolerance. Default: 0.90."
            )
            .defineInRange("coneWallMaxAirRatio", 0.90, 0.0, 1.0);

        // Range 0–1024, default 12.
        VOLCANO_ERUPTION_EXTRA_LAYERS_VALUE = BUILDER
            .comment(
                "Number of extra lava layers the eruption rises above the constructed volcano peak.",
                "The result is always clamped to the world's build limit. Default: 12."
            )
            .defineInRange("eruptionExtraLayers", 12, 0, 1024);

        // Validation only checks that split with limit 14 yields 14 pieces: fewer than 14 fields
        // fail, while extra commas stay inside the fourteenth piece. Full field parsing is left to
        // BombTypeConfig.parse in loadFromSpec, which drops entries it rejects.
        VOLCANO_BOMB_TYPES_VALUE = BUILDER
            .comment(
                "List of volcanic bomb types. Each entry is a comma-separated string with exactly 14 fields:",
                "  bombBlock, weight, debrisBlock, debrisMin, debrisMax,",
                "  debrisMaxHorizVel, debrisMaxVertVel, explosionSize,",
                "  minHorizVel, maxHorizVel, minVertVel, maxVertVel,",
                "  trailParticle, trailCount",
                "",
                "Field descriptions:",
                "  bombBlock         — block ID for the flying projectile (e.g. minecraft:obsidian)",
                "  weight            — relative spawn probability; higher = more common",
                "  debrisBlock       — block scattered on impact",
                "  debrisMin/Max     — number of debris blocks spawned on impact",
                "  debrisMaxHorizVel — max horizontal speed of debris (blocks/tick)",
                "  debrisMaxVertVel  — max vertical speed of debris (blocks/tick)",
                "  explosionSize     — TNT explosion power at landing site (vanilla TNT = 4)",
                "  minHorizVel/maxHorizVel — horizontal launch speed range (blocks/tick)",
                "  minVertVel/maxVertVel   — vertical launch speed range (blocks/tick)",
                "  trailParticle     — particle ID emitted as a trail during flight (e.g. minecraft:flame)",
                "  trailCount        — number of trail particles emitted per tick",
                "",
                "Velocity guide: gravity is 0.04 blocks/tick². vy=1 → ~25 block peak, vy=2 → ~50 block peak.",
                "Horizontal distance ≈ horizVel × (2×vertVel/0.04) ticks. Add more entries to add more types."
            )
            .defineList("bombTypes", Arrays.asList(
                "minecraft:obsidian,60,minecraft:basalt,8,16,0.5,1.0,12.0,1.0,15.0,5.0,20.0,extremenaturaldisasters:fire_trail,3",
                "minecraft:magma_block,30,minecraft:magma_block,12,24,0.6,1.2,15.0,1.0,20.0,5.0,30.0,extremenaturaldisasters:fire_trail,3",
                "minecraft:cobblestone,10,minecraft:gravel,20,35,0.8,1.5,7.5,0.5,10.0,3.0,18.0,extremenaturaldisasters:fire_trail,3",
                "minecraft:lava,5,minecraft:lava,3,8,1.2,2.0,21.0,2.0,30.0,10.0,40.0,extremenaturaldisasters:fire_trail,6",
                "minecraft:lava,1,minecraft:lava,50,50,8.0,15.0,50.0,2.0,30.0,10.0,40.0,extremenaturaldisasters:fire_trail,15"
            ), e -> e instanceof String s && s.split(",", 14).length == 14);

        // Range 0–2048, default 64.
        VOLCANO_SPAWN_DIST_MIN_VALUE = BUILDER
            .comment(
                "Minimum distance in blocks from the triggering player at which a volcano can spawn.",
                "Default: 64."
            )
            .defineInRange("spawnDistanceMin", 64, 0, 2048);

        // Range 1–4096, default 256.
        VOLCANO_SPAWN_DIST_MAX_VALUE = BUILDER
            .comment(
                "Maximum distance in blocks from the triggering player at which a volcano can spawn.",
                "Default: 256."
            )
            .defineInRange("spawnDistanceMax", 256, 1, 4096);

        // Range 1–500, default 12.
        VOLCANO_WIDTH_MIN_VALUE = BUILDER
            .comment(
                "Minimum cone structure radius (in blocks) of a newly spawned volcano.",
                "Should be slightly larger than craterRadiusMin. Default: 12."
            )
            .defineInRange("widthMin", 12, 1, 500);

        // Range 1–1000, default 600.
        VOLCANO_WIDTH_MAX_VALUE = BUILDER
            .comment(
                "Maximum cone structure radius (in blocks) of a newly spawned volcano.",
                "Should be slightly larger than craterRadiusMax. Default: 600."
            )
            .defineInRange("widthMax", 600, 1, 1000);

        // Range 1–500, default 5.
        VOLCANO_HEIGHT_MIN_VALUE = BUILDER
            .comment(
                "Minimum height (in blocks) of the volcano cone above its base Y.",
                "Allows very short volcanoes. Default: 5."
            )
            .defineInRange("heightMin", 5, 1, 500);

        // Range 1–1000, default 420.
        VOLCANO_HEIGHT_MAX_VALUE = BUILDER
            .comment(
                "Maximum height (in blocks) of the volcano cone above its base Y.",
                "Clamped to available vertical space below the build limit.",
                "Default: 420."
            )
            .defineInRange("heightMax", 420, 1, 1000);

        // Range 1–200, default 4.
        VOLCANO_CRATER_RADIUS_MIN_VALUE = BUILDER
            .comment(
                "Minimum radius (in blocks) of the surface crater hole dug by the volcano.",
                "Also controls the lava tube radius — lava fills through this same hole.",
                "Default: 4."
            )
            .defineInRange("craterRadiusMin", 4, 1, 200);

        // Range 1–200, default 8.
        VOLCANO_CRATER_RADIUS_MAX_VALUE = BUILDER
            .comment(
                "Maximum radius (in blocks) of the surface crater hole. Default: 8.",
                "Also controls the lava tube radius — lava fills through this same hole."
            )
            .defineInRange("craterRadiusMax", 8, 1, 200);

        // Range -64–320, default -62.
        VOLCANO_MAGMA_CHAMBER_MIN_Y_VALUE = BUILDER
            .comment(
                "Minimum Y level at which the magma chamber lava fill is placed at the base of lifted columns.",
                "When a column is lifted, the bottom gap is filled with lava; lava is not placed below this Y.",
                "Default: -62 (just above bedrock in 1.20+ worlds)."
            )
            .defineInRange("magmaChamberMinY", -62, -64, 320);

        // Range -64–64, default 0.
        VOLCANO_SEAGRASS_DRY_Y_OFFSET_VALUE = BUILDER
            .comment(
                "Vertical offset added to sea level when drying seagrass and waterlogged blocks during lift.",
                "Drying threshold is y >= seaLevel + this offset.",
                "Default: 0 (one block lower than previous behavior, which was seaLevel + 1)."
            )
            .defineInRange("seagrassDryYOffset", 0, -64, 64);

        // Range 0–10000, default 32.
        VOLCANO_MIN_EXTRA_SEPARATION_VALUE = BUILDER
            .comment(
                "Extra distance (blocks) added on top of both volcanoes' radii when preventing overlap.",
                "A new volcano is rejected if: distance < radius_new + radius_existing + this value.",
                "Set to 0 to allow volcanoes whose cones just barely touch. Default: 32."
            )
            .defineInRange("minExtraSeparation", 32, 0, 10000);

        // Range 1–5000; the default passed here is 150.
        VOLCANO_COLUMNS_PER_TICK_VALUE = BUILDER
            .comment(
                "Maximum terrain columns the volcano lifts per server tick during construction.",
                "Higher values build the volcano faster but increase chunk-dirty pressure per tick.",
                "Scaled by constructionSpeedMultiplier. Default: 300."
            )
            .defineInRange("columnsPerTick", 150, 1, 5000);

        // Range 1–64, default 1.
        VOLCANO_LAVA_RINGS_PER_STEP_VALUE = BUILDER
            .comment(
                "How many lava rings are processed per lava-fill update.",
                "Lower values reduce lag and make lava movement visibly slower.",
                "Default: 1 ring per update."
            )
            .defineInRange("lavaRingsPerStep", 1, 1, 64);

        // Range 1–365 days, default 2.
        VOLCANO_ERUPTING_DURATION_MIN_DAYS_VALUE = BUILDER
            .comment(
                "Minimum duration of the ERUPTING stage in Minecraft days.",
                "Default: 2 days."
            )
            .defineInRange("eruptingDurationMinDays", 2, 1, 365);

        // Range 1–365 days, default 7.
        VOLCANO_ERUPTING_DURATION_MAX_DAYS_VALUE = BUILDER
            .comment(
                "Maximum duration of the ERUPTING stage in Minecraft days.",
                "Default: 7 days."
            )
            .defineInRange("eruptingDurationMaxDays", 7, 1, 365);

        // Range 1–3650 days, default 5.
        VOLCANO_DORMANT_DURATION_MIN_DAYS_VALUE = BUILDER
            .comment(
                "Minimum duration of the DORMANT stage in Minecraft days.",
                "Default: 5 days."
            )
            .defineInRange("dormantDurationMinDays", 5, 1, 3650);

        // Range 1–3650 days, default 14.
        VOLCANO_DORMANT_DURATION_MAX_DAYS_VALUE = BUILDER
            .comment(
                "Maximum duration of the DORMANT stage in Minecraft days.",
                "Default: 14 days."
            )
            .defineInRange("dormantDurationMaxDays", 14, 1, 3650);

        // Closes "volcano" so the fault-line section starts at the top level.
        BUILDER.pop();

        // ── FaultLine ─────────────────────────────────────────────────────────
        BUILDER.push("faultline");

        // Range 1–200; the default passed here is 12.
        FAULT_LINE_MAX_LIFT_VALUE = BUILDER
            .comment(
                "Maximum terrain uplift in blocks applied to columns directly on the fault line.",
                "Each liftColumn() call raises the surface by 1; columns near the fault get this many calls.",
                "Default: 6."
            )
            .defineInRange("maxLift", 12, 1, 200);

        // Range 1–200, default 2.
        FAULT_LINE_MIN_LIFT_VALUE = BUILDER
            .comment(
                "Minimum terrain uplift in blocks. Each fault-line event picks a random peak",
                "in [minLift, maxLift]. Default: 2."
            )
            .defineInRange("minLift", 2, 1, 200);

        // Range 1–500, default 20.
        FAULT_LINE_CURVE_WIDTH_MIN_VALUE = BUILDER
            .comment(
                "Minimum width in blocks of the curved slope on the uplifted side of the fault.",
                "Each fault-line occurrence picks a random width between min and max. Default: 20."
            )
            .defineInRange("curveWidthMin", 20, 1, 500);

        // Range 1–500; the default passed here is 120.
        FAULT_LINE_CURVE_WIDTH_MAX_VALUE = BUILDER
            .comment(
                "Maximum width in blocks of the curved slope on the uplifted side of the fault.",
                "Larger = broader, more gradual slope. Smaller = sharper, tighter scarp. Default: 60."
            )
            .defineInRange("curveWidthMax", 120, 1, 500);

        // Range 0–2048, default 32.
        FAULT_LINE_SPAWN_DIST_MIN_VALUE = BUILDER
            .comment(
                "Minimum distance in blocks from the triggering player at which a fault line can spawn.",
                "Default: 32."
            )
            .defineInRange("spawnDistanceMin", 32, 0, 2048);

        // Range 1–4096, default 200.
        FAULT_LINE_SPAWN_DIST_MAX_VALUE = BUILDER
            .comment(
                "Maximum distance in blocks from the triggering player at which a fault line can spawn.",
                "Default: 200."
            )
            .defineInRange("spawnDistanceMax", 200, 1, 4096);

        // Range 10–100000, default 500.
        FAULT_LINE_MAX_LENGTH_VALUE = BUILDER
            .comment(
                "Maximum length in blocks of terrain uplifted along a fault line.",
                "The fault is clipped symmetrically around the origin point on the boundary,",
                "preventing very large boundaries from generating excessive columns and lagging the server.",
                "Default: 500."
            )
            .defineInRange("maxLength", 500, 10, 100000);

        // Range 1–1000; the default passed here is 25.
        FAULT_LINE_COLUMNS_PER_TICK_VALUE = BUILDER
            .comment(
                "Maximum number of terrain columns the fault line lifts per server tick.",
                "Each column lift iterates the full height of the terrain (~150 block updates),",
                "so lowering this reduces chunk dirty pressure and prevents world-save freezes.",
                "Higher values = faster fault construction but more server lag. Default: 50."
            )
            .defineInRange("columnsPerTick", 25, 1, 1000);

        // Closes "faultline".
        BUILDER.pop();

        // ── ConvergentFault ───────────────────────────────────────────────────
        BUILDER.push("convergentfault");

        // Range 1–200; the default passed here is 18.
        CONVERGENT_FAULT_MAX_LIFT_VALUE = BUILDER
            .comment(
                "Maximum uplift in blocks applied to the overriding plate at the fault.",
                "Columns on the fault itself get this many lifts; further columns taper via cos².",
                "Default: 9."
            )
            .defineInRange("maxLift", 18, 1, 200);

        // Range 1–200, default 3.
        CONVERGENT_FAULT_MIN_LIFT_VALUE = BUILDER
            .comment(
                "Minimum uplift in blocks. Each convergent-fault event picks a random peak",
                "in [minLift, maxLift]. Default: 3."
            )
            .defineInRange("minLift", 3, 1, 200);

        // Range 1–500, default 30.
        CONVERGENT_FAULT_CURVE_WIDTH_MIN_VALUE = BUILDER
            .comment("Minimum width in blocks of the uplifted scarp on both sides of the fault. Default: 30.")
            .defineInRange("curveWidthMin", 30, 1, 500);

        // Range 1–500; the default passed here is 160.
        CONVERGENT_FAULT_CURVE_WIDTH_MAX_VALUE = BUILDER
            .comment("Maximum width in blocks of the uplifted scarp on both sides of the fault. Default: 80.")
            .defineInRange("curveWidthMax", 160, 1, 500);

        // Range 10–100000, default 500.
        CONVERGENT_FAULT_MAX_LENGTH_VALUE = BUILDER
            .comment("Maximum length in blocks of the affected boundary section. Default: 500.")
            .defineInRange("maxLength", 500, 10, 100000);

        // Range 0–2048, default 32.
        CONVERGENT_FAULT_SPAWN_DIST_MIN_VALUE = BUILDER
            .comment("Minimum spawn distance from the triggering player. Default: 32.")
            .defineInRange("spawnDistanceMin", 32, 0, 2048);

        // Range 1–4096, default 200.
        CONVERGENT_FAULT_SPAWN_DIST_MAX_VALUE = BUILDER
            .comment("Maximum spawn distance from the triggering player. Default: 200.")
            .defineInRange("spawnDistanceMax", 200, 1, 4096);

        // Range 1–1000; the default passed here is 25.
        CONVERGENT_FAULT_COLUMNS_PER_TICK_VALUE = BUILDER
            .comment("Maximum columns processed per server tick. Default: 50.")
            .defineInRange("columnsPerTick", 25, 1, 1000);

        // Closes "convergentfault".
        BUILDER.pop();

        // ── DivergentFault ────────────────────────────────────────────────────
        BUILDER.push("divergentfault");

        // Range 1–200; the default passed here is 48.
        DIVERGENT_FAULT_MAX_SINK_VALUE = BUILDER
            .comment(
                "Maximum terrain sink in blocks applied to columns directly on the fault line.",
                "Columns near the fault get this many sinks; further columns taper via cos².",
                "Default: 12."
            )
            .defineInRange("maxSink", 48, 1, 200);

        // Range 1–200; the default passed here is 8.
        DIVERGENT_FAULT_MIN_SINK_VALUE = BUILDER
            .comment(
                "Minimum terrain sink in blocks. Each divergent-fault event picks a random depth",
                "in [minSink, maxSink]. Default: 4."
            )
            .defineInRange("minSink", 8, 1, 200);

        // Range 1–500, default 20.
        DIVERGENT_FAULT_CURVE_WIDTH_MIN_VALUE = BUILDER
            .comment("Minimum width in blocks of the rift valley on each side of the fault. Default: 20.")
            .defineInRange("curveWidthMin", 20, 1, 500);

        // Range 1–500; the default passed here is 120.
        DIVERGENT_FAULT_CURVE_WIDTH_MAX_VALUE = BUILDER
            .comment("Maximum width in blocks of the rift valley on each side of the fault. Default: 60.")
            .defineInRange("curveWidthMax", 120, 1, 500);

        // Range 10–100000, default 500.
        DIVERGENT_FAULT_MAX_LENGTH_VALUE = BUILDER
            .comment("Maximum length in blocks of the affected boundary section. Default: 500.")
            .defineInRange("maxLength", 500, 10, 100000);

        // Range 0–2048, default 32.
        DIVERGENT_FAULT_SPAWN_DIST_MIN_VALUE = BUILDER
            .comment("Minimum spawn distance from the triggering player. Default: 32.")
            .defineInRange("spawnDistanceMin", 32, 0, 2048);

        // Range 1–4096, default 200.
        DIVERGENT_FAULT_SPAWN_DIST_MAX_VALUE = BUILDER
            .comment("Maximum spawn distance from the triggering player. Default: 200.")
            .defineInRange("spawnDistanceMax", 200, 1, 4096);

        // Range 1–1000; the default passed here is 25.
        DIVERGENT_FAULT_COLUMNS_PER_TICK_VALUE = BUILDER
            .comment("Maximum columns processed per server tick. Default: 50.")
            .defineInRange("columnsPerTick", 25, 1, 1000);

        // Range 1–50, default 1.
        DIVERGENT_FAULT_FISSURE_WIDTH_MIN_VALUE = BUILDER
            .comment("Minimum fissure half-width in bands (from each side of the fault). Default: 1.")
            .defineInRange("fissureWidthMin", 1, 1, 50);

        // Range 1–50, default 3.
        DIVERGENT_FAULT_FISSURE_WIDTH_MAX_VALUE = BUILDER
            .comment("Maximum fissure half-width in bands (from each side of the fault). Default: 3.")
            .defineInRange("fissureWidthMax", 3, 1, 50);

        // Range 1–1000, default 80.
        DIVERGENT_FAULT_LAVA_MIN_SIZE_VALUE = BUILDER
            .comment("Minimum full divergent-fault width in blocks required to open a lava fissure. Default: 80.")
            .defineInRange("lavaMinFaultSize", 80, 1, 1000);

        // Closes "divergentfault".
        BUILDER.pop();

        // ── SolarApocalypse ───────────────────────────────────────────────────
        // Experimental: the Solar Apocalypse mechanics may change significantly.
        BUILDER.comment(
            "[EXPERIMENTAL] The Solar Apocalypse is experimental and may change significantly in future versions.",
            "Behavior, balance, and block conversions are subject to revision."
        );
        // The builder comment set just before this push becomes the comment of the section it
        // opens, so the experimental notice belongs to solarapocalypse.
        BUILDER.push("solarapocalypse");

        // The eight stage defaults, 240000 + 4 × 360000 + 3 × 240000 = 2,400,000 ticks, cover 100
        // in-game days at 24000 ticks per day.
        SOLAR_APOC_DURATION_WARNING_VALUE = BUILDER
            .comment("Duration in ticks of Stage 1 (Warning). Default: 240000 = 10 in-game days.")
            .defineInRange("durationWarning", 240_000, 1, Integer.MAX_VALUE);

        // Range 1 to Integer.MAX_VALUE, default 360000.
        SOLAR_APOC_DURATION_HEAT_WAVE_VALUE = BUILDER
            .comment("Duration in ticks of Stage 2 (Heat Wave). Default: 360000 = 15 in-game days.")
            .defineInRange("durationHeatWave", 360_000, 1, Integer.MAX_VALUE);

        // Range 1 to Integer.MAX_VALUE, default 360000.
        SOLAR_APOC_DURATION_DRYING_VALUE = BUILDER
            .comment("Duration in ticks of Stage 3 (Drying). Default: 360000 = 15 in-game days.")
            .defineInRange("durationDrying", 360_000, 1, Integer.MAX_VALUE);

        // Range 1 to Integer.MAX_VALUE, default 360000.
        SOLAR_APOC_DURATION_SOLAR_FLARES_VALUE = BUILDER
            .comment("Duration in ticks of Stage 4 (Solar Flares). Default: 360000 = 15 in-game days.")
            .defineInRange("durationSolarFlares", 360_000, 1, Integer.MAX_VALUE);

        // Range 1 to Integer.MAX_VALUE, default 360000.
        SOLAR_APOC_DURATION_SCORCHING_VALUE = BUILDER
            .comment("Duration in ticks of Stage 5 (Scorching). Default: 360000 = 15 in-game days.")
            .defineInRange("durationScorching", 360_000, 1, Integer.MAX_VALUE);

        // Range 1 to Integer.MAX_VALUE, default 240000.
        SOLAR_APOC_DURATION_IGNITING_VALUE = BUILDER
            .comment("Duration in ticks of Stage 6 (Igniting). Default: 240000 = 10 in-game days.")
            .defineInRange("durationIgniting", 240_000, 1, Integer.MAX_VALUE);

        // Range 1 to Integer.MAX_VALUE, default 240000.
        SOLAR_APOC_DURATION_MELTING_VALUE = BUILDER
            .comment("Duration in ticks of Stage 7 (Melting). Default: 240000 = 10 in-game days.")
            .defineInRange("durationMelting", 240_000, 1, Integer.MAX_VALUE);

        // Range 1 to Integer.MAX_VALUE, default 240000.
        SOLAR_APOC_DURATION_INFERNO_VALUE = BUILDER
            .comment("Duration in ticks of Stage 8 (Inferno). Default: 240000 = 10 in-game days.")
            .defineInRange("durationInferno", 240_000, 1, Integer.MAX_VALUE);

        // Minimum of 1, default 4.
        SOLAR_APOC_CONVERSIONS_PER_TICK_VALUE = BUILDER
            .comment(
                "Fixed total block conversions applied per tick across all loaded chunks.",
                "Unlike the old per-chunk setting, this does NOT scale with chunk count,",
                "keeping world transformation gradual regardless of how many chunks are loaded.",
                "Stage multiplier (×2 for Melting/Inferno) is still applied. Default: 4."
            )
            .defineInRange("conversionsPerTick", 4, 1, Integer.MAX_VALUE);

        // Range 1–64, default 5; the max radius entry shares the same range.
        SOLAR_APOC_WATER_BUBBLE_MIN_RADIUS_VALUE = BUILDER
            .comment(
                "Starting radius (in blocks) of each expanding water-evaporation bubble.",
                "The bubble grows by 1 each tick step until it reaches waterBubbleMaxRadius, then resets.",
                "Default: 5."
            )
            .defineInRange("waterBubbleMinRadius", 5, 1, 64);

        // Range 1–64, default 32.
        SOLAR_APOC_WATER_BUBBLE_MAX_RADIUS_VALUE = BUILDER
            .comment(
                "Maximum radius (in blocks) the water-evaporation bubble expands to before a new",
                "centre is chosen. Larger values evaporate bigger water bodies per cycle.",
                "Default: 32."
            )
            .defineInRange("waterBubbleMaxRadius", 32, 1, 64);

        // Range 1 to Integer.MAX_VALUE ticks, default 200.
        SOLAR_APOC_WATER_BUBBLE_INTERVAL_VALUE = BUILDER
            .comment(
                "Ticks between each per-chunk bubble evaporation roll.",
                "Every this many ticks, each loaded chunk has a waterBubbleChancePerChunk probability",
                "of spawning one evaporation bubble. Lower = more frequent. Default: 200."
            )
            .defineInRange("waterBubbleIntervalTicks", 200, 1, Integer.MAX_VALUE);

        // A probability in 0.0–1.0, default 0.01.
        SOLAR_APOC_WATER_BUBBLE_CHANCE_PER_CHUNK_VALUE = BUILDER
            .comment(
                "Probability (0.0–1.0) that a given loaded chunk spawns a bubble each interval.",
                "Expected bubbles per interval = loadedChunks × chance. Default: 0.01 (1%).",
                "Example: 100 chunks × 0.01 = ~1 bubble per interval."
            )
            .defineInRange("waterBubbleChancePerChunk", 0.01, 0.0, 1.0);

        // The floor of 1 keeps the solar entry from dropping out of the shared weighted roll.
        SOLAR_APOC_WEIGHT_VALUE = BUILDER
            .comment("Relative weight of the Solar Apocalypse in the shared apocalypse roll. Default: 10.")
            .defineInRange("weight", 10, 1, Integer.MAX_VALUE);

        // Range starts at 0, so zero removes the world-age gate.
        SOLAR_APOC_MIN_DAYS_VALUE = BUILDER
            .comment("Minimum world age in in-game days before the Solar Apocalypse may begin. Default: 200.")
            .defineInRange("minDays", 200, 0, Integer.MAX_VALUE);

        // ── Stage 2: Heat Wave ────────────────────────────────────────────────
        BUILDER.push("heatwave");
        // Nested under solarapocalypse.heatwave. Each entry must be a String for which
        // ResourceLocation.m_135820_ returns non-null; whether the block exists is checked only
        // later by populateBlockSet.
        SOLAR_APOC_ICE_MELT_VALUE = BUILDER
            .comment(
                "Blocks that melt into water during the Heat Wave (and later stages).",
                "Each entry is a full block ID, e.g. \"minecraft:ice\". Modded blocks are supported."
            )
            .defineList("iceMeltBlocks", Arrays.asList(
                "minecraft:ice",
                "minecraft:packed_ice",
                "minecraft:blue_ice",
                "minecraft:frosted_ice",
                "minecraft:snow_block"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);

        // Same validator as iceMeltBlocks; default holds one entry.
        SOLAR_APOC_SNOW_MELT_VALUE = BUILDER
            .comment(
                "Blocks that melt into air (disappear) during the Heat Wave (and later stages).",
                "Intended for thin-snow-like blocks. Default: minecraft:snow."
            )
            .defineList("snowMeltBlocks", Arrays.asList(
                "minecraft:snow"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);
        // Returns to the solarapocalypse level so the next subsection is a sibling, not a child,
        // of heatwave.
        BUILDER.pop();

        // ── Stage 3: Drying ───────────────────────────────────────────────────
        BUILDER.push("drying");
        // Under solarapocalypse.drying, with the same ID validator as the other block lists.
        SOLAR_APOC_EVAPORATE_VALUE = BUILDER
            .comment(
                "Blocks that evaporate into air during the Drying stage (and later stages).",
                "Default: minecraft:water."
            )
            .defineList("evaporateBlocks", Arrays.asList(
                "minecraft:water"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);

        // Also under solarapocalypse.drying.
        SOLAR_APOC_GRAVEL_COMPACT_VALUE = BUILDER
            .comment(
                "Gravel-like blocks that compact into cobblestone during Drying.",
                "Default: minecraft:gravel."
            )
            .defineList("gravelCompactBlocks", Arrays.asList(
                "minecraft:gravel"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);

        // Third list under solarapocalypse.drying.
        SOLAR_APOC_CLAY_FIRE_VALUE = BUILDER
            .comment(
                "Clay blocks that fire into terracotta during Drying.",
                "Default: minecraft:clay."
            )
            .defineList("clayFireBlocks", Arrays.asList(
                "minecraft:clay"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);
        // Closes drying.
        BUILDER.pop();

        // ── Stage 4: Solar Flares ─────────────────────────────────────────────
        BUILDER.push("solarflares");
        // Under solarapocalypse.solarflares; the default holds the plain terracotta plus sixteen
        // colored variants.
        SOLAR_APOC_TERRACOTTA_MELT_VALUE = BUILDER
            .comment(
                "Terracotta blocks that melt into stone during Solar Flares.",
                "Default: all vanilla terracotta variants."
            )
            .defineList("terracottaMeltBlocks", Arrays.asList(
                "minecraft:terracotta",
                "minecraft:white_terracotta",
                "minecraft:orange_terracotta",
                "minecraft:magenta_terracotta",
                "minecraft:light_blue_terracotta",
                "minecraft:yellow_terracotta",
                "minecraft:lime_terracotta",
                "minecraft:pink_terracotta",
                "minecraft:gray_terracotta",
                "minecraft:light_gray_terracotta",
                "minecraft:cyan_terracotta",
                "minecraft:purple_terracotta",
                "minecraft:blue_terracotta",
                "minecraft:brown_terracotta",
                "minecraft:green_terracotta",
                "minecraft:red_terracotta",
                "minecraft:black_terracotta"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);

        // Default holds two cobblestone variants.
        SOLAR_APOC_COBBLE_FUSE_VALUE = BUILDER
            .comment(
                "Cobblestone-like blocks that fuse back into stone during Solar Flares.",
                "Default: minecraft:cobblestone and minecraft:mossy_cobblestone."
            )
            .defineList("cobbleFuseBlocks", Arrays.asList(
                "minecraft:cobblestone",
                "minecraft:mossy_cobblestone"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);
        // Closes solarflares.
        BUILDER.pop();

        // ── Stage 5: Scorching ────────────────────────────────────────────────
        BUILDER.push("scorching");
        // Under solarapocalypse.scorching.
        SOLAR_APOC_SOIL_SCORCH_VALUE = BUILDER
            .comment(
                "Soil blocks that scorch into coarse dirt during Scorching (and later stages).",
                "Blocks already in the hardcoded soil chain (grass, dirt, etc.) are ignored.",
                "Default: grass_block, mycelium, podzol."
            )
            .defineList("soilScorchBlocks", Arrays.asList(
                "minecraft:grass_block",
                "minecraft:mycelium",
                "minecraft:podzol"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);

        // Default holds ten leaf block IDs.
        SOLAR_APOC_LEAF_SCORCH_VALUE = BUILDER
            .comment(
                "Leaf blocks that burn away into air (50% chance of fire above) during Scorching.",
                "Default: all vanilla leaf types."
            )
            .defineList("leafScorchBlocks", Arrays.asList(
                "minecraft:oak_leaves",
                "minecraft:birch_leaves",
                "minecraft:spruce_leaves",
                "minecraft:jungle_leaves",
                "minecraft:acacia_leaves",
                "minecraft:dark_oak_leaves",
                "minecraft:mangrove_leaves",
                "minecraft:cherry_leaves",
                "minecraft:azalea_leaves",
                "minecraft:flowering_azalea_leaves"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);
        // Closes scorching.
        BUILDER.pop();

        // ── Stage 6: Igniting ─────────────────────────────────────────────────
        BUILDER.push("igniting");
        // Under solarapocalypse.igniting.
        SOLAR_APOC_IGNEOUS_MELT_VALUE = BUILDER
            .comment(
                "Igneous rock blocks that melt directly into lava during the Igniting stage.",
                "Default: diorite, granite, andesite."
            )
            .defineList("igneousMeltBlocks", Arrays.asList(
                "minecraft:diorite",
                "minecraft:granite",
                "minecraft:andesite"
            ), e -> e instanceof String s && net.minecraft.resources.ResourceLocation.m_135820_(s) != null);
        // Closes igniting; the biome key that follows sits directly in solarapocalypse.
        BUILDER.pop();

        // Plain define with no validator, so any string is kept as-is and copied into SOLAR_BIOME
        // on load.
        SOLAR_BIOME_VALUE = BUILDER
            .comment("Biome applied to all chunks during the Solar Apocalypse.", "Default: minecraft:plains.")
            .define("biome", "minecraft:plains");

        // Closes solarapocalypse.
        BUILDER.pop();

        // ── Apocalypse ────────────────────────────────────────────────────────
        // Experimental: all apocalypse types are experimental and may be changed in future versions.
        BUILDER.comment(
            "[EXPERIMENTAL] All apocalypse types are experimental. Their mechanics, weights, and triggers",
            "are subject to change in future versions."
        );
        // Opens apocalypse, which receives the experimental notice set just before it.
        BUILDER.push("apocalypse");

        // Default false, matching the field initializer.
        APOCALYPSE_AUTO_SPAWN_VALUE = BUILDER
            .comment(
                "Whether apocalypses can spawn automatically (not just via /endisaster spawn command).",
                "Disabled by default — apocalypses are global, rare, and very impactful. Default: false."
            )
            .define("autoSpawn", false);

        // Default true.
        APOCALYPSE_BIOME_CONVERSION_VALUE = BUILDER
            .comment(
                "When enabled, each apocalypse temporarily overrides all chunk biomes to a themed biome",
                "(configured per apocalypse type as 'biome'). This affects precipitation appearance, mob",
                "spawning, and other biome-dependent mechanics for the duration of the apocalypse.",
                "Disable if you experience chunk-biome related issues or just want default biome behavior.",
                "Default: true."
            )
            .define("biomeConversion", true);

        // Range 1 to Integer.MAX_VALUE ticks, default 1440000.
        APOCALYPSE_CHECK_INTERVAL_VALUE = BUILDER
            .comment(
                "Ticks between each apocalypse roll when autoSpawn is true.",
                "Default: 1440000 = 60 in-game days."
            )
            .defineInRange("checkInterval", 1_440_000, 1, Integer.MAX_VALUE);

        // Floor of 1 keeps the quiet-period option in the weighted roll.
        APOCALYPSE_NONE_WEIGHT_VALUE = BUILDER
            .comment(
                "Relative weight of Apocalypse_None (quiet period) in the shared roll.",
                "Higher = real apocalypses are rarer. Default: 90."
            )
            .defineInRange("noneWeight", 90, 1, Integer.MAX_VALUE);

        // Closes apocalypse.
        BUILDER.pop();

        // ── Flood Apocalypse ──────────────────────────────────────────────────
        BUILDER.comment("[EXPERIMENTAL] The Flood Apocalypse (water and lava) is experimental and may change significantly.");
        // Settings shared by the water and lava floods sit here; each flood's own weight and
        // height live in the two sections after this one.
        BUILDER.push("floodapocalypse");

        // Range 1–72000; the default 6000 replaces the field initializer of 10 on load.
        FLOOD_APOC_BLOCK_COOLDOWN_VALUE = BUILDER
            .comment(
                "Minimum ticks between each Y-level rise of the flood.",
                "The flood also waits for all loaded chunks to be filled before rising,",
                "so actual time per layer = max(this value, time to fill all chunks).",
                "Budget per tick = max(1, ceil(loadedChunks / blockCooldown)).",
                "Default: 6000 (5 minutes per layer at 20 TPS)."
            )
            .defineInRange("blockCooldown", 6000, 1, 72000);

        // Any string is accepted, with default minecraft:plains.
        FLOOD_BIOME_VALUE = BUILDER
            .comment(
                "Biome applied to all chunks during any Flood Apocalypse (water or lava).",
                "A warm biome causes precipitation to appear as rain on clients.",
                "Default: minecraft:plains."
            )
            .define("biome", "minecraft:plains");

        // Closes floodapocalypse.
        BUILDER.pop();

        // The builder comment attaches to the section pushed on the next line.
        BUILDER.comment("[EXPERIMENTAL] The Water Flood Apocalypse is experimental.");
        // Opens waterfloodapocalypse, whose keys weight and maxFloodY mirror the lava section.
        BUILDER.push("waterfloodapocalypse");

        // Floor of 1 keeps the water flood in the roll.
        FLOOD_WATER_WEIGHT_VALUE = BUILDER
            .comment(
                "Relative weight of the Water Flood Apocalypse in the shared apocalypse roll.",
                "Higher = more likely to be selected. Default: 5."
            )
            .defineInRange("weight", 5, 1, Integer.MAX_VALUE);

        // Range -64–320, default 300.
        FLOOD_WATER_MAX_Y_VALUE = BUILDER
            .comment(
                "Absolute Y level the water flood rises toward (starting from sea level).",
                "Default: 300."
            )
            .defineInRange("maxFloodY", 300, -64, 320);

        // Closes waterfloodapocalypse.
        BUILDER.pop();

        // The comment belongs to the lava section opened on the next line.
        BUILDER.comment("[EXPERIMENTAL] The Lava Flood Apocalypse is experimental.");
        // Opens lavafloodapocalypse.
        BUILDER.push("lavafloodapocalypse");

        // Floor of 1, default 3.
        FLOOD_LAVA_WEIGHT_VALUE = BUILDER
            .comment(
                "Relative weight of the Lava Flood Apocalypse in the shared apocalypse roll.",
                "Higher = more likely to be selected. Default: 3."
            )
            .defineInRange("weight", 3, 1, Integer.MAX_VALUE);

        // Range -64–320, default 300.
        FLOOD_LAVA_MAX_Y_VALUE = BUILDER
            .comment(
                "Absolute Y level the lava flood rises toward (starting from sea level).",
                "Default: 300."
            )
            .defineInRange("maxFloodY", 300, -64, 320);

        // Closes lavafloodapocalypse.
        BUILDER.pop();

        // ── Snow Apocalypse ───────────────────────────────────────────────────
        BUILDER.comment("[EXPERIMENTAL] The Snow Apocalypse is experimental.");
        // Opens snowapocalypse, carrying the notice set just above.
        BUILDER.push("snowapocalypse");

        // Floor of 1, default 4.
        SNOW_WEIGHT_VALUE = BUILDER
            .comment(
                "Relative weight of the Snow Apocalypse in the shared apocalypse roll.",
                "Higher = more likely to be selected. Default: 4."
            )
            .defineInRange("weight", 4, 1, Integer.MAX_VALUE);

        // Range 1–512 layer units, default 32.
        SNOW_MAX_DEPTH_VALUE = BUILDER
            .comment(
                "Maximum snow accumulation depth in snow-layer units (1/8 block each).",
                "8 = one full snow block; 32 = four full snow blocks. Default: 32."
            )
            .defineInRange("maxSnowDepth", 32, 1, 512);

        // Range 1 to Integer.MAX_VALUE; the default passed here is 2304000 ticks, which is 96 days
        // at 24000 ticks per day.
        SNOW_DURATION_TICKS_VALUE = BUILDER
            .comment(
                "Total duration of the Snow Apocalypse in ticks before it ends.",
                "Default: 144000 (2 in-game hours at 20 TPS)."
            )
            .defineInRange("durationTicks", 2_304_000, 1, Integer.MAX_VALUE);

        // Any string accepted, default minecraft:snowy_slopes.
        SNOW_BIOME_VALUE = BUILDER
            .comment(
                "Biome applied to all chunks during the Snow Apocalypse.",
                "A cold biome causes precipitation to appear as snow on clients.",
                "Default: minecraft:snowy_slopes."
            )
            .define("biome", "minecraft:snowy_slopes");

        // The validator checks only that each entry is a String, so #-prefixed tags and
        // unresolvable IDs both pass.
        SNOW_REPLACEABLE_BLOCKS_VALUE = BUILDER
            .comment(
                "Block IDs or block tags (prefix with #) that snow layers may replace.",
                "Example: [\"minecraft:air\", \"#minecraft:replaceable\"]",
                "Default: [\"minecraft:air\"] — snow only places into air."
            )
            .defineList("replaceableBlocks", Arrays.asList("minecraft:air"), s -> s instanceof String);

        // Closes snowapocalypse.
        BUILDER.pop();

        // ── Meteor ────────────────────────────────────────────────────────────
        BUILDER.push("meteor");

        // Uses the same 14-piece split check as bombTypes; MeteorTypeConfig.parse does the real
        // parsing on load.
        METEOR_TYPES_VALUE = BUILDER
            .comment(
                "List of meteor types. Same 14-field CSV format as bombTypes:",
                "  meteorBlock, weight, debrisBlock, debrisMin, debrisMax,",
                "  debrisMaxHorizVel, debrisMaxVertVel, explosionSize,",
                "  minHorizVel, maxHorizVel, minDownVel, maxDownVel,",
                "  trailParticle, trailCount",
                "",
                "Field notes:",
                "  meteorBlock        — block the falling entity is rendered as",
                "  weight             — relative frequency; higher = more common",
                "  minHorizVel/maxHorizVel — horizontal drift speed (blocks/tick); creates angled approach",
                "  minDownVel/maxDownVel   — downward entry speed (blocks/tick); larger = faster impact",
                "  explosionSize      — crater blast power (vanilla TNT = 4)",
                "  trailParticle      — particle ID emitted as a trail during flight (e.g. minecraft:flame)",
                "  trailCount         — number of trail particles emitted per tick",
                "",
                "Meteor spawns at spawnHeight and travels toward a random point within impactRadius of the",
                "disaster origin. Use minHorizVel=0/maxHorizVel=0 for perfectly vertical meteors."
            )
            .defineList("meteorTypes", Arrays.asList(
                "minecraft:stone,40,minecraft:gravel,5,12,1.0,1.5,6.0,0.3,1.5,3.0,6.0,extremenaturaldisasters:fire_trail,3",
                "minecraft:raw_iron_block,30,minecraft:gravel,8,15,0.8,1.2,8.0,0.2,1.0,4.0,8.0,extremenaturaldisasters:fire_trail,2",
                "minecraft:obsidian,20,minecraft:obsidian,3,8,0.5,1.0,10.0,0.1,0.8,5.0,10.0,extremenaturaldisasters:fire_trail,3",
                "minecraft:netherrack,10,minecraft:fire,2,5,1.2,2.0,12.0,0.4,2.0,6.0,12.0,extremenaturaldisasters:fire_trail,6"
            ), e -> e instanceof String s && s.split(",", 14).length == 14);

        // Range 1–100, default 15.
        METEOR_COUNT_MIN_VALUE = BUILDER
            .comment(
                "Minimum number of meteors spawned in a single shower event.",
                "Default: 15."
            )
            .defineInRange("countMin", 15, 1, 100);

        // Range 1–200, default 40.
        METEOR_COUNT_MAX_VALUE = BUILDER
            .comment(
                "Maximum number of meteors spawned in a single shower event.",
                "Default: 40."
            )
            .defineInRange("countMax", 40, 1, 200);

        // Range 1–72000 ticks, default 200.
        METEOR_INTERVAL_MIN_VALUE = BUILDER
            .comment(
                "Minimum ticks between each individual meteor launch within a shower.",
                "Default: 200 ticks (10 seconds at 20 TPS)."
            )
            .defineInRange("intervalMinTicks", 200, 1, 72000);

        // Range 1–72000 ticks, default 600.
        METEOR_INTERVAL_MAX_VALUE = BUILDER
            .comment(
                "Maximum ticks between each individual meteor launch within a shower.",
                "Default: 600 ticks (30 seconds at 20 TPS)."
            )
            .defineInRange("intervalMaxTicks", 600, 1, 72000);

        // Range 64–320, default 280.
        METEOR_SPAWN_HEIGHT_VALUE = BUILDER
            .comment(
                "Absolute Y level at which meteor entities are spawned.",
                "They fall downward from this point toward the target location.",
                "Must be above the world height of likely impact zones. Default: 280."
            )
            .defineInRange("spawnHeight", 280, 64, 320);

        // Range 1–1024, default 64.
        METEOR_IMPACT_RADIUS_VALUE = BUILDER
            .comment(
                "Radius in blocks around the disaster origin within which meteors can land.",
                "Larger values spread the shower over a wider area. Default: 64."
            )
            .defineInRange("impactRadius", 64, 1, 1024);

        // Range 0 to Integer.MAX_VALUE days, default 14.
        METEOR_MIN_DAYS_VALUE = BUILDER
            .comment(
                "Minimum number of in-game days that must have passed in the world save before",
                "meteor showers can begin to spawn. Meteors will not roll on younger worlds.",
                "Default: 14 days."
            )
            .defineInRange("minDaysRequired", 14, 0, Integer.MAX_VALUE);

        // Range 0–2048, default 64.
        METEOR_SPAWN_DIST_MIN_VALUE = BUILDER
            .comment(
                "Minimum distance in blocks from the triggering player at which a meteor shower origin spawns.",
                "Default: 64."
            )
            .defineInRange("spawnDistanceMin", 64, 0, 2048);

        // Range 1–4096, default 256.
        METEOR_SPAWN_DIST_MAX_VALUE = BUILDER
            .comment(
                "Maximum distance in blocks from the triggering player at which a meteor shower origin spawns.",
                "Default: 256."
            )
            .defineInRange("spawnDistanceMax", 256, 1, 4096);

        // Closes meteor.
        BUILDER.pop();

        // ── Tectonic Plate system ─────────────────────────────────────────────
        BUILDER.push("tectonicplates");

        // Range 1–1024; the default passed here is 64, replacing the field initializer of 32 on
        // load.
        TECTONIC_PROXIMITY_RADIUS_VALUE = BUILDER
            .comment(
                "Radius in blocks from a tectonic boundary or aquifer point within which loaded chunks",
                "are eligible to spawn their related disaster (if their inhabited time also meets the",
                "minimum age). This is also the radius used for tectonic zone entry/leave notifications.",
                "Default: 128 blocks (~8 chunks).",
                "Larger values allow more chunks to participate in each disaster roll."
            )
            .defineInRange("proximityRadius", 64, 1, 1024);

        // Range 1 to Integer.MAX_VALUE ticks, default 24000.
        TECTONIC_MIN_CHUNK_AGE_VALUE = BUILDER
            .comment(
                "Minimum vanilla chunk inhabited time (ticks) required before a tectonic disaster",
                "can spawn in that chunk. Inhabited time accumulates while any player is within",
                "simulation distance of the chunk (via vanilla's ChunkAccess#getInhabitedTime).",
                "Default: 24000 (1 Minecraft day = 24000 ticks).",
                "Set higher to require longer habitation; set lower for quicker disaster triggering."
            )
            .defineInRange("minChunkAgeTicks", 24000, 1, Integer.MAX_VALUE);

        // Range 100–30000, default 2400.
        TECTONIC_PLATE_CELL_SIZE_VALUE = BUILDER
            .comment(
                "Width and height in blocks of each tectonic plate grid cell.",
                "Smaller values produce tighter, denser plate boundaries closer together.",
                "Larger values spread boundaries further apart across the world.",
                "Original full-scale value: 6000. Default: 2400.",
                "Changing this value while using the same world seed will regenerate the plate layout."
            )
            .defineInRange("plateCellSize", 2400, 100, 30000);

        // Range 0–10000, so zero is allowed; default 40.
        TECTONIC_AQUIFER_COUNT_VALUE = BUILDER
            .comment(
                "Number of unstable aquifer points scattered across the world.",
                "Higher values = more points = sinkholes can form in more locations.",
                "Original default: 8. Default: 40 (5× more common).",
                "Changing this value while using the same world seed will regenerate aquifer positions."
            )
            .defineInRange("aquiferCount", 40, 0, 10000);

        // Range 0–10000, default 1.
        TECTONIC_HOTSPOT_COUNT_VALUE = BUILDER
            .comment(
                "Number of mantle-plume hotspot points out of every 4x4 (16) plate cells.",
                "Hotspots sit at the pole of inaccessibility of a plate (farthest from all boundaries).",
                "Like aquifers, hotspots trigger volcanoes only within the tectonic proximity radius.",
                "Default: 1 (≈6% of plates). Set to 0 to disable hotspots entirely.",
                "Changing this value while using the same world seed will regenerate hotspot positions."
            )
            .defineInRange("hotspotCount", 1, 0, 10000);

        // Local to buildSpec and captured by each color validator lambda, so all five color
        // entries accept the same fifteen names and nothing else.
        java.util.Set<String> validColors = java.util.Set.of(
            "purple", "blue", "red", "white", "black", "yellow", "green", "cyan",
            "orange", "pink", "brown", "gray", "light_gray", "magenta", "light_blue"
        );

        // A value outside validColors fails validation; the default yellow is in the set.
        TECTONIC_HOTSPOT_COLOR_VALUE = BUILDER
            .comment("Map color for hotspot points. Default: yellow.")
            .define("hotspotColor", "yellow", v -> v instanceof String s && validColors.contains(s));

        // Default purple, checked against validColors.
        TECTONIC_CONVERGENT_COLOR_VALUE = BUILDER
            .comment(
                "Map color for Convergent Boundary lines drawn by /endisaster tectonicmap.",
                "Valid values: purple, blue, red, white, black, yellow, green, cyan, orange,",
                "pink, brown, gray, light_gray, magenta, light_blue. Default: purple."
            )
            .define("convergentColor", "purple", v -> v instanceof String s && validColors.contains(s));

        // Default blue, checked against validColors.
        TECTONIC_DIVERGENT_COLOR_VALUE = BUILDER
            .comment("Map color for Divergent Boundary lines. Default: blue.")
            .define("divergentColor", "blue", v -> v instanceof String s && validColors.contains(s));

        // Default red, checked against validColors.
        TECTONIC_TRANSFORM_COLOR_VALUE = BUILDER
            .comment("Map color for Transform Boundary lines. Default: red.")
            .define("transformColor", "red", v -> v instanceof String s && validColors.contains(s));

        // Default cyan, checked against validColors.
        TECTONIC_AQUIFER_COLOR_VALUE = BUILDER
            .comment("Map color for Unstable Aquifer points. Default: cyan.")
            .define("aquiferColor", "cyan", v -> v instanceof String s && validColors.contains(s));

        // Closes tectonicplates.
        BUILDER.pop();

        // ── Disaster Spawn (global + per-disaster) ────────────────────────────
        BUILDER.push("disaster spawn");

        // Range 1 to Integer.MAX_VALUE, default 24000. With the formula given in this entry's
        // comment, 578 loaded chunks and chunkScaleBase 289 give 24000 × 289 / 578 = 12000 ticks.
        DISASTER_BASE_INTERVAL_VALUE = BUILDER
            .comment(
                "Base tick interval for the global chunk-based disaster spawn roll.",
                "The effective interval scales inversely with loaded chunks:",
                "  effectiveInterval = baseInterval × chunkScaleBase / max(1, loadedChunks).",
                "At exactly chunkScaleBase loaded chunks this equals the configured value.",
                "Lower = more frequent rolls. Default: 2400 ticks (2 Minecraft minutes)."
            )
            .defineInRange("baseInterval", 24000, 1, Integer.MAX_VALUE);

        // Range 1 to Integer.MAX_VALUE; the floor of 1 keeps it usable as a divisor.
        CHUNK_SCALE_BASE_VALUE = BUILDER
            .comment(
                "Loaded-chunk count that represents a 1× disaster roll rate.",
                "289 = 17×17 (default simulation distance of 8 produces a 17×17 loaded grid).",
                "Example: 600 chunks loaded → effectiveInterval ≈ baseInterval × 289/600 ≈ 0.48×.",
                "Change this if your server uses a non-standard simulation distance. Default: 289."
            )
            .defineInRange("chunkScaleBase", 289, 1, Integer.MAX_VALUE);

        // Range 0–65536, default 128.
        GLOBAL_MIN_SEP_VALUE = BUILDER
            .comment(
                "Minimum horizontal block distance a new disaster spawn must keep from any existing",
                "active disaster occurrence of any type (cross-type exclusion zone).",
                "Set to 0 to disable. Default: 128."
            )
            .defineInRange("globalMinSeparationBlocks", 128, 0, 65536);

        // Closes "disaster spawn"; the per-disaster sections that follow are built from
        // Disaster.DISASTERS rather than listed by hand.
        BUILDER.pop();

        // Section names here contain spaces, unlike the earlier sections.
        BUILDER.push("disaster enabled");
        // One boolean per disaster keyed by its toString(), so two disasters with the same string
        // would collide in one section.
        for (Disaster d : Disaster.DISASTERS) {
            // ApocalypseNone instances get no entry and are therefore absent from
            // DISASTER_ENABLED; isDisasterEnabled still reports them as enabled through its
            // default.
            if (d instanceof ApocalypseNone) continue;

            var value = BUILDER
                .comment("Whether " + d + " may spawn. Disabling this does not delete occurrences already in progress.")
                .define(d.toString(), true);
            // Stored so loadFromSpec can copy each value into DISASTER_ENABLED under the same key.
            CONFIG_ENABLED_VALUES.put(d, value);
        }
        BUILDER.pop();

        // Only disasters passing isAutoSpawnEligible get an entry here.
        BUILDER.push("disaster max concurrent count");
        for (Disaster d : Disaster.DISASTERS) {
            // Only disasters eligible for auto-spawn get a max-count entry
            if (!isAutoSpawnEligible(d)) continue;
            // Each disaster's default comes from defaultMaxCountFor and is written into the entry
            // comment.
            int defaultMax = defaultMaxCountFor(d);
            // With the scaling described in this entry's comment, max 2 and 600 loaded chunks give
            // ceil(2 × 600 / 289) = ceil(4.15) = 5 concurrent occurrences.
            var value = BUILDER
                .comment(
                    "Maximum concurrent active occurrences of " + d + " at 289 loaded chunks (1× reference).",
                    "Effective cap = ceil(max × loadedChunks / chunkScaleBase), minimum 1.",
                    "Set to 0 to allow unlimited. Default: " + defaultMax + "."
                )
                .defineInRange(d.toString(), defaultMax, 0, 1000);
            // Feeds DISASTER_MAX_COUNT on load.
            CONFIG_MAX_COUNT_VALUES.put(d, value);
        }
        BUILDER.pop();

        // Uses the same eligibility rule as the max-count section, so both sections cover the same
        // disasters.
        BUILDER.push("disaster min separation");
        for (Disaster d : Disaster.DISASTERS) {
            if (!isAutoSpawnEligible(d)) continue;
            // Default from defaultMinSeparationFor, written into the entry comment.
            int defaultSep = defaultMinSeparationFor(d);
            var value = BUILDER
                .comment(
                    "Minimum horizontal block distance between a new " + d + " spawn and any",
                    "existing active " + d + " occurrence. Set to 0 to disable. Default: " + defaultSep + "."
                )
                .defineInRange(d.toString(), defaultSep, 0, 65536);
            // Feeds DISASTER_MIN_SEPARATION on load.
            CONFIG_MIN_SEP_VALUES.put(d, value);
        }
        BUILDER.pop();

        // The eligibility here is narrower than for max count: the three fault types pass
        // isAutoSpawnEligible but get a chance entry only if they also report a non-null default
        // spawn interval.
        BUILDER.push("disaster spawn chances");
        for (Disaster d : Disaster.DISASTERS) {
            // Only disasters with a default spawn interval get a chance entry
            if (d.getDefaultTicksBetweenSpawns() == null) continue;
            // Default from defaultChanceFor, written into the entry comment.
            double defaultChance = defaultChanceFor(d);
            var value = BUILDER
                .comment(
                    "Chance (0.0–1.0) that " + d + " actually spawns when its interval check fires.",
                    "0.0 = never spawns, 1.0 = always spawns on each check. Default: " + defaultChance + "."
                )
                .defineInRange(d.toString(), defaultChance, 0.0, 1.0);
            // Feeds DISASTER_CHANCES on load.
            CONFIG_CHANCE_VALUES.put(d, value);
        }
        BUILDER.pop();

        // Built only after every define so all handles belong to this spec; until this runs SPEC
        // stays null.
        SPEC = BUILDER.build();
    }

    /**
     * Returns true if a disaster type gets max-count and min-separation entries:
     * disasters with a default spawn interval plus the three fault types.
     */
    private static boolean isAutoSpawnEligible(Disaster d) {
        // A non-null default spawn interval is enough on its own.
        if (d.getDefaultTicksBetweenSpawns() != null) return true;
        // The three fault types qualify by reference even without a spawn interval.
        return d == Disasters.FAULT_LINE
            || d == Disasters.CONVERGENT_FAULT
            || d == Disasters.DIVERGENT_FAULT;
    }

    /** Populates a block set target by reading a block-ID config list. Logs and skips invalid entries. */
    private static void populateBlockSet(
            net.minecraftforge.common.ForgeConfigSpec.ConfigValue<List<? extends String>> specValue,
            java.util.Set<Block> target) {
        // Cleared first so entries removed from the config leave the set; the set is reused in
        // place rather than replaced.
        target.clear();
        // specValue.get() returns the list as currently loaded, so this must run after the config
        // file has been read.
        for (String id : specValue.get()) {
            net.minecraft.resources.ResourceLocation rl =
                    net.minecraft.resources.ResourceLocation.m_135820_(id);
            // A null from ResourceLocation.m_135820_ means the entry is logged as invalid and
            // skipped, so one bad string does not stop the rest of the list.
            if (rl == null) {
                ExtremeDisasters.LOGGER.warn("[ExtremeDisasters] Invalid block ID '{}' in solar apocalypse config, skipping.", id);
                continue;
            }
            // The lookup goes through BuiltInRegistries.f_256975_.m_6612_, which yields an
            // Optional; an empty result is logged as an unknown block and skipped.
            java.util.Optional<Block> opt = net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_6612_(rl);
            if (opt.isPresent()) {
                // Adding to a HashSet collapses duplicate IDs in the list into one block.
                target.add(opt.get());
            } else {
                ExtremeDisasters.LOGGER.warn("[ExtremeDisasters] Unknown block '{}' in solar apocalypse config, skipping.", id);
            }
        }
    }

    /**
     * Reference checks against Disasters constants; volcanoes and the three faults default to 1,
     * earthquakes and meteors to 2, sinkholes to 3, and any other eligible disaster to 2.
     */
    private static int defaultMaxCountFor(Disaster d) {
        if (d == Disasters.VOLCANO)   return 1;
        if (d == Disasters.FAULT_LINE)         return 1;
        if (d == Disasters.CONVERGENT_FAULT)   return 1;
        if (d == Disasters.DIVERGENT_FAULT)    return 1;
        if (d == Disasters.EARTHQUAKE) return 2;
        if (d == Disasters.METEOR)    return 2;
        if (d == Disasters.SINKHOLE)  return 3;
        return 2;
    }

    /**
     * Volcanoes default to 1024 blocks, the faults, earthquakes and meteors to 512, sinkholes and
     * everything else to 256.
     */
    private static int defaultMinSeparationFor(Disaster d) {
        if (d == Disasters.VOLCANO)   return 1024;
        if (d == Disasters.FAULT_LINE)        return 512;
        if (d == Disasters.CONVERGENT_FAULT)  return 512;
        if (d == Disasters.DIVERGENT_FAULT)   return 512;
        if (d == Disasters.EARTHQUAKE) return 512;
        if (d == Disasters.METEOR)    return 512;
        if (d == Disasters.SINKHOLE)  return 256;
        return 256;
    }

    /**
     * Only sinkhole, earthquake, volcano and meteor have specific values; every other disaster
     * with a spawn interval gets 0.05.
     */
    private static double defaultChanceFor(Disaster d) {
        if (d == Disasters.SINKHOLE)   return 0.05;
        if (d == Disasters.EARTHQUAKE) return 0.05;
        if (d == Disasters.VOLCANO)   return 0.03;
        if (d == Disasters.METEOR)    return 0.02;
        return 0.05;
    }

    /**
     * Copies current Forge config spec values into the static fields.
     */
    public static void loadFromSpec() {
        // Cleared and refilled from the handle map, so the map's key set decides which disasters
        // appear.
        DISASTER_ENABLED.clear();
        for (var entry : CONFIG_ENABLED_VALUES.entrySet()) {
            DISASTER_ENABLED.put(entry.getKey(), entry.getValue().get());
        }

        // Every scalar below requires buildSpec to have assigned its handle, otherwise get() is
        // called on null.
        DISABLE_SERVER_WATCHDOG = DISABLE_WATCHDOG_VALUE.get();

        DEFAULT_DISASTER_Y = DEFAULT_Y_VALUE.get();


        SINKHOLE_RADIUS_MIN = SINKHOLE_RADIUS_MIN_VALUE.get();
        SINKHOLE_RADIUS_MAX = SINKHOLE_RADIUS_MAX_VALUE.get();
        SINKHOLE_SPAWN_DIST_MIN = SINKHOLE_SPAWN_DIST_MIN_VALUE.get();
        SINKHOLE_SPAWN_DIST_MAX = SINKHOLE_SPAWN_DIST_MAX_VALUE.get();
        SINKHOLE_WATER_MIN_Y = SINKHOLE_WATER_MIN_Y_VALUE.get();
        SINKHOLE_WATER_MAX_Y = SINKHOLE_WATER_MAX_Y_VALUE.get();
        SINKHOLE_WATER_COLUMNS_PER_TICK = SINKHOLE_WATER_COLUMNS_PER_TICK_VALUE.get();

        EARTHQUAKE_RADIUS_MIN = EARTHQUAKE_RADIUS_MIN_VALUE.get();
        EARTHQUAKE_RADIUS_MAX = EARTHQUAKE_RADIUS_MAX_VALUE.get();
        EARTHQUAKE_DURATION_MIN = EARTHQUAKE_DURATION_MIN_VALUE.get();
        EARTHQUAKE_DURATION_MAX = EARTHQUAKE_DURATION_MAX_VALUE.get();
        EARTHQUAKE_FALLING_BLOCK_MIN = EARTHQUAKE_FALLING_BLOCK_MIN_VALUE.get();
        EARTHQUAKE_FALLING_BLOCK_MAX = EARTHQUAKE_FALLING_BLOCK_MAX_VALUE.get();
        EARTHQUAKE_SPAWN_DIST_MIN = EARTHQUAKE_SPAWN_DIST_MIN_VALUE.get();
        EARTHQUAKE_SPAWN_DIST_MAX = EARTHQUAKE_SPAWN_DIST_MAX_VALUE.get();
        // Cleared before parsing so profiles from an earlier load don't pile up.
        EARTHQUAKE_MAGNITUDES.clear();
        for (String entry : EARTHQUAKE_MAGNITUDES_VALUE.get()) {
            // Parse failures return null and are skipped individually.
            EarthquakeMagnitudeConfig profile = EarthquakeMagnitudeConfig.parse(entry);
            if (profile != null) EARTHQUAKE_MAGNITUDES.add(profile);
        }
        if (EARTHQUAKE_MAGNITUDES.isEmpty()) {
            // Fallback profile: magnitude 3 with weight 100.0, radius 32, duration 100 and 2
            // falling blocks, which matches the third default profile apart from its weight.
            EARTHQUAKE_MAGNITUDES.add(new EarthquakeMagnitudeConfig(3, 100.0, 32, 100, 2));
        }

        // Bomb types are cleared here but refilled only after the volcano types, so both lists are
        // empty in between.
        VOLCANO_BOMB_TYPES.clear();
        VOLCANO_TYPES.clear();
        for (String entry : VOLCANO_TYPES_VALUE.get()) {
            VolcanoTypeConfig type = VolcanoTypeConfig.parse(entry);
            // An entry named large (any case) whose widths are exactly 151–240 and heights exactly
            // 121–180 is rewritten with widths 101–160 and heights 81–120, keeping its chance and
            // storing the name in lower case.
            if (type != null && type.name().equalsIgnoreCase("large")
                    && type.minWidth() == 151 && type.maxWidth() == 240
                    && type.minHeight() == 121 && type.maxHeight() == 180) {
                // Example: "large,15,151,240,121,180" becomes large with chance 15 and ranges
                // 101–160 and 81–120.
                type = new VolcanoTypeConfig("large", type.chance(), 101, 160, 81, 120);
            }
            // Null parses are dropped; the rewritten type is added in place of the original.
            if (type != null) VOLCANO_TYPES.add(type);
        }
        if (VOLCANO_TYPES.isEmpty()) {
            // Fallback "normal" type, weight 100.0, widths 61–150, heights 61–120, used when every
            // entry fails to parse or the list is empty.
            VOLCANO_TYPES.add(new VolcanoTypeConfig("normal", 100.0, 61, 150, 61, 120));
        }
        // Parses each bombTypes string in order, so list order also fixes the walk order in
        // randomBombType.
        for (String entry : VOLCANO_BOMB_TYPES_VALUE.get()) {
            BombTypeConfig cfg = BombTypeConfig.parse(entry);
            if (cfg != null) VOLCANO_BOMB_TYPES.add(cfg);
        }
        // Ensures at least one bomb type, so randomBombType's empty branch is used only before the
        // first load.
        if (VOLCANO_BOMB_TYPES.isEmpty()) VOLCANO_BOMB_TYPES.add(fallbackBombType());
        // The remaining volcano scalars are plain copies; each range was enforced by its spec
        // entry.
        MAX_BOMB_LIFETIME_TICKS = MAX_BOMB_LIFETIME_VALUE.get();
        VOLCANO_SMOKE_SPACING = VOLCANO_SMOKE_SPACING_VALUE.get();
        VOLCANO_SMOKE_HEIGHT = VOLCANO_SMOKE_HEIGHT_VALUE.get();
        VOLCANO_GROUND_THRESHOLD = VOLCANO_GROUND_THRESHOLD_VALUE.get();
        VOLCANO_CONE_THRESHOLD = VOLCANO_CONE_THRESHOLD_VALUE.get();
        VOLCANO_CONE_WALL_SCAN_HEIGHT = VOLCANO_CONE_WALL_SCAN_HEIGHT_VALUE.get();
        VOLCANO_CONE_WALL_SCAN_THICKNESS = VOLCANO_CONE_WALL_SCAN_THICKNESS_VALUE.get();
        VOLCANO_CONE_WALL_MAX_AIR_RATIO = VOLCANO_CONE_WALL_MAX_AIR_RATIO_VALUE.get();
        VOLCANO_ERUPTION_EXTRA_LAYERS = VOLCANO_ERUPTION_EXTRA_LAYERS_VALUE.get();
        VOLCANO_SPAWN_DIST_MIN = VOLCANO_SPAWN_DIST_MIN_VALUE.get();
        VOLCANO_SPAWN_DIST_MAX = VOLCANO_SPAWN_DIST_MAX_VALUE.get();
        VOLCANO_WIDTH_MIN = VOLCANO_WIDTH_MIN_VALUE.get();
        VOLCANO_WIDTH_MAX = VOLCANO_WIDTH_MAX_VALUE.get();
        VOLCANO_HEIGHT_MIN = VOLCANO_HEIGHT_MIN_VALUE.get();
        VOLCANO_HEIGHT_MAX = VOLCANO_HEIGHT_MAX_VALUE.get();
        VOLCANO_CRATER_RADIUS_MIN = VOLCANO_CRATER_RADIUS_MIN_VALUE.get();
        VOLCANO_CRATER_RADIUS_MAX = VOLCANO_CRATER_RADIUS_MAX_VALUE.get();
        VOLCANO_MAGMA_CHAMBER_MIN_Y = VOLCANO_MAGMA_CHAMBER_MIN_Y_VALUE.get();
        VOLCANO_SEAGRASS_DRY_Y_OFFSET = VOLCANO_SEAGRASS_DRY_Y_OFFSET_VALUE.get();
        VOLCANO_MIN_EXTRA_SEPARATION = VOLCANO_MIN_EXTRA_SEPARATION_VALUE.get();
        VOLCANO_COLUMNS_PER_TICK = VOLCANO_COLUMNS_PER_TICK_VALUE.get();
        VOLCANO_LAVA_RINGS_PER_STEP = VOLCANO_LAVA_RINGS_PER_STEP_VALUE.get();
        VOLCANO_ERUPTING_DURATION_MIN_DAYS = VOLCANO_ERUPTING_DURATION_MIN_DAYS_VALUE.get();
        VOLCANO_ERUPTING_DURATION_MAX_DAYS = VOLCANO_ERUPTING_DURATION_MAX_DAYS_VALUE.get();
        VOLCANO_DORMANT_DURATION_MIN_DAYS = VOLCANO_DORMANT_DURATION_MIN_DAYS_VALUE.get();
        VOLCANO_DORMANT_DURATION_MAX_DAYS = VOLCANO_DORMANT_DURATION_MAX_DAYS_VALUE.get();

        // Fault-line, convergent and divergent values are copied one to one from their sections.
        FAULT_LINE_MAX_LIFT               = FAULT_LINE_MAX_LIFT_VALUE.get();
        FAULT_LINE_MIN_LIFT               = FAULT_LINE_MIN_LIFT_VALUE.get();
        FAULT_LINE_CURVE_WIDTH_MIN        = FAULT_LINE_CURVE_WIDTH_MIN_VALUE.get();
        FAULT_LINE_CURVE_WIDTH_MAX        = FAULT_LINE_CURVE_WIDTH_MAX_VALUE.get();
        FAULT_LINE_SPAWN_DIST_MIN         = FAULT_LINE_SPAWN_DIST_MIN_VALUE.get();
        FAULT_LINE_SPAWN_DIST_MAX         = FAULT_LINE_SPAWN_DIST_MAX_VALUE.get();
        FAULT_LINE_MAX_LENGTH             = FAULT_LINE_MAX_LENGTH_VALUE.get();
        FAULT_LINE_COLUMNS_PER_TICK       = FAULT_LINE_COLUMNS_PER_TICK_VALUE.get();

        CONVERGENT_FAULT_MAX_LIFT          = CONVERGENT_FAULT_MAX_LIFT_VALUE.get();
        CONVERGENT_FAULT_MIN_LIFT          = CONVERGENT_FAULT_MIN_LIFT_VALUE.get();
        CONVERGENT_FAULT_CURVE_WIDTH_MIN   = CONVERGENT_FAULT_CURVE_WIDTH_MIN_VALUE.get();
        CONVERGENT_FAULT_CURVE_WIDTH_MAX   = CONVERGENT_FAULT_CURVE_WIDTH_MAX_VALUE.get();
        CONVERGENT_FAULT_MAX_LENGTH        = CONVERGENT_FAULT_MAX_LENGTH_VALUE.get();
        CONVERGENT_FAULT_SPAWN_DIST_MIN    = CONVERGENT_FAULT_SPAWN_DIST_MIN_VALUE.get();
        CONVERGENT_FAULT_SPAWN_DIST_MAX    = CONVERGENT_FAULT_SPAWN_DIST_MAX_VALUE.get();
        CONVERGENT_FAULT_COLUMNS_PER_TICK  = CONVERGENT_FAULT_COLUMNS_PER_TICK_VALUE.get();

        DIVERGENT_FAULT_MAX_SINK           = DIVERGENT_FAULT_MAX_SINK_VALUE.get();
        DIVERGENT_FAULT_MIN_SINK           = DIVERGENT_FAULT_MIN_SINK_VALUE.get();
        DIVERGENT_FAULT_CURVE_WIDTH_MIN    = DIVERGENT_FAULT_CURVE_WIDTH_MIN_VALUE.get();
        DIVERGENT_FAULT_CURVE_WIDTH_MAX    = DIVERGENT_FAULT_CURVE_WIDTH_MAX_VALUE.get();
        DIVERGENT_FAULT_MAX_LENGTH         = DIVERGENT_FAULT_MAX_LENGTH_VALUE.get();
        DIVERGENT_FAULT_SPAWN_DIST_MIN     = DIVERGENT_FAULT_SPAWN_DIST_MIN_VALUE.get();
        DIVERGENT_FAULT_SPAWN_DIST_MAX     = DIVERGENT_FAULT_SPAWN_DIST_MAX_VALUE.get();
        DIVERGENT_FAULT_COLUMNS_PER_TICK   = DIVERGENT_FAULT_COLUMNS_PER_TICK_VALUE.get();
        DIVERGENT_FAULT_FISSURE_WIDTH_MIN  = DIVERGENT_FAULT_FISSURE_WIDTH_MIN_VALUE.get();
        DIVERGENT_FAULT_FISSURE_WIDTH_MAX  = DIVERGENT_FAULT_FISSURE_WIDTH_MAX_VALUE.get();
        DIVERGENT_FAULT_LAVA_MIN_SIZE      = DIVERGENT_FAULT_LAVA_MIN_SIZE_VALUE.get();

        // Solar Apocalypse
        SOLAR_APOC_DURATION_WARNING      = SOLAR_APOC_DURATION_WARNING_VALUE.get();
        SOLAR_APOC_DURATION_HEAT_WAVE    = SOLAR_APOC_DURATION_HEAT_WAVE_VALUE.get();
        SOLAR_APOC_DURATION_DRYING       = SOLAR_APOC_DURATION_DRYING_VALUE.get();
        SOLAR_APOC_DURATION_SOLAR_FLARES = SOLAR_APOC_DURATION_SOLAR_FLARES_VALUE.get();
        SOLAR_APOC_DURATION_SCORCHING    = SOLAR_APOC_DURATION_SCORCHING_VALUE.get();
        SOLAR_APOC_DURATION_IGNITING     = SOLAR_APOC_DURATION_IGNITING_VALUE.get();
        SOLAR_APOC_DURATION_MELTING      = SOLAR_APOC_DURATION_MELTING_VALUE.get();
        SOLAR_APOC_DURATION_INFERNO      = SOLAR_APOC_DURATION_INFERNO_VALUE.get();
        SOLAR_APOC_CONVERSIONS_PER_TICK   = SOLAR_APOC_CONVERSIONS_PER_TICK_VALUE.get();
        SOLAR_APOC_WATER_BUBBLE_MIN_RADIUS = SOLAR_APOC_WATER_BUBBLE_MIN_RADIUS_VALUE.get();
        SOLAR_APOC_WATER_BUBBLE_MAX_RADIUS = SOLAR_APOC_WATER_BUBBLE_MAX_RADIUS_VALUE.get();
        SOLAR_APOC_WATER_BUBBLE_INTERVAL   = SOLAR_APOC_WATER_BUBBLE_INTERVAL_VALUE.get();
        SOLAR_APOC_WATER_BUBBLE_CHANCE_PER_CHUNK = SOLAR_APOC_WATER_BUBBLE_CHANCE_PER_CHUNK_VALUE.get();
        SOLAR_APOC_WEIGHT                 = SOLAR_APOC_WEIGHT_VALUE.get();
        SOLAR_APOC_MIN_DAYS               = SOLAR_APOC_MIN_DAYS_VALUE.get();
        // Stored as the raw string; nothing here checks that the biome exists.
        SOLAR_BIOME                       = SOLAR_BIOME_VALUE.get();

        // Solar apocalypse block conversion lists
        populateBlockSet(SOLAR_APOC_ICE_MELT_VALUE,          SOLAR_APOC_ICE_MELT_BLOCKS);
        populateBlockSet(SOLAR_APOC_SNOW_MELT_VALUE,         SOLAR_APOC_SNOW_MELT_BLOCKS);
        populateBlockSet(SOLAR_APOC_CLAY_FIRE_VALUE,         SOLAR_APOC_CLAY_FIRE_BLOCKS);
        populateBlockSet(SOLAR_APOC_EVAPORATE_VALUE,         SOLAR_APOC_EVAPORATE_BLOCKS);
        populateBlockSet(SOLAR_APOC_GRAVEL_COMPACT_VALUE,    SOLAR_APOC_GRAVEL_COMPACT_BLOCKS);
        populateBlockSet(SOLAR_APOC_TERRACOTTA_MELT_VALUE,   SOLAR_APOC_TERRACOTTA_MELT_BLOCKS);
        populateBlockSet(SOLAR_APOC_COBBLE_FUSE_VALUE,       SOLAR_APOC_COBBLE_FUSE_BLOCKS);
        populateBlockSet(SOLAR_APOC_SOIL_SCORCH_VALUE,       SOLAR_APOC_SOIL_SCORCH_BLOCKS);
        populateBlockSet(SOLAR_APOC_LEAF_SCORCH_VALUE,       SOLAR_APOC_LEAF_SCORCH_BLOCKS);
        populateBlockSet(SOLAR_APOC_IGNEOUS_MELT_VALUE,      SOLAR_APOC_IGNEOUS_MELT_BLOCKS);

        // Rebuild the solar conversion tree from the refreshed block sets
        ApocalypseSolar.rebuildConversionTree();

        // Apocalypse
        APOCALYPSE_AUTO_SPAWN             = APOCALYPSE_AUTO_SPAWN_VALUE.get();
        APOCALYPSE_BIOME_CONVERSION       = APOCALYPSE_BIOME_CONVERSION_VALUE.get();
        APOCALYPSE_CHECK_INTERVAL         = APOCALYPSE_CHECK_INTERVAL_VALUE.get();
        APOCALYPSE_NONE_WEIGHT            = APOCALYPSE_NONE_WEIGHT_VALUE.get();
        FLOOD_APOC_BLOCK_COOLDOWN         = FLOOD_APOC_BLOCK_COOLDOWN_VALUE.get();

        FLOOD_BIOME                       = FLOOD_BIOME_VALUE.get();
        FLOOD_WATER_WEIGHT                = FLOOD_WATER_WEIGHT_VALUE.get();
        FLOOD_WATER_MAX_Y                 = FLOOD_WATER_MAX_Y_VALUE.get();

        FLOOD_LAVA_WEIGHT                 = FLOOD_LAVA_WEIGHT_VALUE.get();
        FLOOD_LAVA_MAX_Y                  = FLOOD_LAVA_MAX_Y_VALUE.get();
        SNOW_WEIGHT                       = SNOW_WEIGHT_VALUE.get();
        SNOW_MAX_DEPTH                    = SNOW_MAX_DEPTH_VALUE.get();
        SNOW_DURATION_TICKS               = SNOW_DURATION_TICKS_VALUE.get();
        SNOW_BIOME                        = SNOW_BIOME_VALUE.get();
        // A new ArrayList copy is stored each load, so code that kept the previous list object
        // keeps the old contents.
        SNOW_REPLACEABLE_BLOCKS           = new ArrayList<>(SNOW_REPLACEABLE_BLOCKS_VALUE.get());
        // Keep this after the assignment above so the invalidation comes after the new list is in
        // place.
        ApocalypseSnow.invalidateReplaceableCache();

        // Tectonic values are copied as loaded; the colors were already limited to validColors by
        // their validators.
        TECTONIC_PROXIMITY_RADIUS = TECTONIC_PROXIMITY_RADIUS_VALUE.get();
        TECTONIC_MIN_CHUNK_AGE    = TECTONIC_MIN_CHUNK_AGE_VALUE.get();
        TECTONIC_PLATE_CELL_SIZE  = TECTONIC_PLATE_CELL_SIZE_VALUE.get();
        TECTONIC_AQUIFER_COUNT    = TECTONIC_AQUIFER_COUNT_VALUE.get();
        TECTONIC_HOTSPOT_COUNT    = TECTONIC_HOTSPOT_COUNT_VALUE.get();
        TECTONIC_HOTSPOT_COLOR    = TECTONIC_HOTSPOT_COLOR_VALUE.get();
        TECTONIC_CONVERGENT_COLOR = TECTONIC_CONVERGENT_COLOR_VALUE.get();
        TECTONIC_DIVERGENT_COLOR  = TECTONIC_DIVERGENT_COLOR_VALUE.get();
        TECTONIC_TRANSFORM_COLOR  = TECTONIC_TRANSFORM_COLOR_VALUE.get();
        TECTONIC_AQUIFER_COLOR    = TECTONIC_AQUIFER_COLOR_VALUE.get();

        // These announcement flags are only the fallbacks; a set runtime override still takes
        // precedence in the getters.
        ANNOUNCE_DISASTERS                = ANNOUNCE_DISASTERS_VALUE.get();
        ANNOUNCE_APOCALYPSES              = ANNOUNCE_APOCALYPSES_VALUE.get();
        CONSTRUCTION_SPEED_MULTIPLIER     = CONSTRUCTION_SPEED_MULTIPLIER_VALUE.get();
        DISASTER_ZONE_NOTIFICATION_RADIUS = DISASTER_ZONE_NOTIFICATION_RADIUS_VALUE.get();
        MAX_COLUMNS_PER_TICK              = MAX_COLUMNS_PER_TICK_VALUE.get();
        // Changing this does not touch RUNTIME_COLUMNS_PER_TICK, so an active command override
        // survives a reload.
        DEFAULT_COLUMNS_PER_TICK          = DEFAULT_COLUMNS_PER_TICK_VALUE.get();

        // Same clear, parse, skip-null and fallback sequence as the bomb types.
        METEOR_TYPES.clear();
        for (String entry : METEOR_TYPES_VALUE.get()) {
            MeteorTypeConfig cfg = MeteorTypeConfig.parse(entry);
            if (cfg != null) METEOR_TYPES.add(cfg);
        }
        // Guarantees a non-empty list so randomMeteorType always rolls over real entries after a
        // load.
        if (METEOR_TYPES.isEmpty()) METEOR_TYPES.add(fallbackMeteorType());
        METEOR_COUNT_MIN           = METEOR_COUNT_MIN_VALUE.get();
        METEOR_COUNT_MAX           = METEOR_COUNT_MAX_VALUE.get();
        METEOR_INTERVAL_MIN_TICKS  = METEOR_INTERVAL_MIN_VALUE.get();
        METEOR_INTERVAL_MAX_TICKS  = METEOR_INTERVAL_MAX_VALUE.get();
        METEOR_SPAWN_HEIGHT        = METEOR_SPAWN_HEIGHT_VALUE.get();
        METEOR_IMPACT_RADIUS       = METEOR_IMPACT_RADIUS_VALUE.get();
        METEOR_MIN_DAYS            = METEOR_MIN_DAYS_VALUE.get();
        METEOR_SPAWN_DIST_MIN      = METEOR_SPAWN_DIST_MIN_VALUE.get();
        METEOR_SPAWN_DIST_MAX      = METEOR_SPAWN_DIST_MAX_VALUE.get();

        // These two feed the interval scaling described in the baseInterval entry.
        DISASTER_BASE_INTERVAL         = DISASTER_BASE_INTERVAL_VALUE.get();
        CHUNK_SCALE_BASE               = CHUNK_SCALE_BASE_VALUE.get();
        GLOBAL_DISASTER_MIN_SEPARATION = GLOBAL_MIN_SEP_VALUE.get();

        // Only disasters with a chance handle appear here; nothing in this class supplies a value
        // for the others.
        DISASTER_CHANCES.clear();
        for (var entry : CONFIG_CHANCE_VALUES.entrySet()) {
            DISASTER_CHANCES.put(entry.getKey(), entry.getValue().get());
        }

        // Rebuilt from the max-count handles, so the keys match the isAutoSpawnEligible set.
        DISASTER_MAX_COUNT.clear();
        for (var entry : CONFIG_MAX_COUNT_VALUES.entrySet()) {
            DISASTER_MAX_COUNT.put(entry.getKey(), entry.getValue().get());
        }

        // Rebuilt from the min-separation handles with the same key set as DISASTER_MAX_COUNT.
        DISASTER_MIN_SEPARATION.clear();
        for (var entry : CONFIG_MIN_SEP_VALUES.entrySet()) {
            DISASTER_MIN_SEPARATION.put(entry.getKey(), entry.getValue().get());
        }
    }

    /**
     * Returns whether a disaster is enabled for automatic spawning.
     */
    public static boolean isDisasterEnabled(Disaster disaster) {
        // Missing keys count as enabled, which covers ApocalypseNone and any call made before the
        // first loadFromSpec.
        return DISASTER_ENABLED.getOrDefault(disaster, true);
    }

}
