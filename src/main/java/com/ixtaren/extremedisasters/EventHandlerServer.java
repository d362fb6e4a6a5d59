/*
 * Drives the mod's server-side disaster scheduling and player notifications from Forge events. On
 * each level tick at the START phase it advances deferred lighting and a per-dimension roll
 * counter. When the counter reaches its interval in the overworld, loaded chunks are sorted into
 * buckets by nearby tectonic features, and one spawn attempt per bucket goes through
 * trySpawnAtChunk or trySpawnAtBoundaryPos. Running occurrences are then ticked, and in the
 * overworld players get tectonic and active-disaster zone messages while apocalypses are rolled.
 * Procedures queued in PROCEDURE_BUS run and are cleared at the END phase. Four per-player caches
 * keyed by UUID remember the last chunk and zone, so messages fire only on change; logout and
 * dimension change clear them.
 */
package com.ixtaren.extremedisasters;

import com.ixtaren.extremedisasters.network.TectonicMapSync;
import com.ixtaren.extremedisasters.utils.Procedure;
import com.ixtaren.extremedisasters.utils.Random223;
import com.ixtaren.extremedisasters.utils.TimeTick;
import com.ixtaren.extremedisasters.utils.World223;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.dedicated.DedicatedServerProperties;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Static handlers registered on the Forge event bus under the mod id extremenaturaldisasters. All
 * state below is static, so every level and player on the server shares it.
 */
@Mod.EventBusSubscriber(
        modid = "extremenaturaldisasters"
)
public class EventHandlerServer {

    /**
     * Any code may add procedures here. They run in insertion order and the list is emptied by
     * worldTickEnd after the next level's END phase.
     */
    public static final ArrayList<Procedure> PROCEDURE_BUS = new ArrayList<>();

    /**
     * Per-dimension count of START ticks since the last disaster roll. merge creates the entry at
     * 1 on first use, and it goes back to 0 whenever the dimension's effective interval is
     * reached.
     */
    private static final HashMap<ResourceKey<Level>, Integer> globalDisasterTickers = new HashMap<>();

    // Apocalypse auto-spawn ticker
    private static int apocalypseTicker = 0;

    // Tectonic zone a player can be in
    private enum TectonicZone { NONE, CONVERGENT, DIVERGENT, TRANSFORM, AQUIFER, HOTSPOT }

    // Player tectonic zone / chunk caches
    private static final HashMap<UUID, TectonicZone> playerZoneCache = new HashMap<>();
    /**
     * Last chunk in which each player's tectonic zone was evaluated. A missing entry never equals
     * the current chunk, so a new or reset player is always evaluated on the next overworld tick.
     */
    private static final HashMap<UUID, ChunkPos>     playerChunkCache = new HashMap<>();

    // Active-disaster zone caches
    private static final HashMap<UUID, String>    playerDisasterZoneCache = new HashMap<>();
    /**
     * The zone cache holds a key of the form name@x,z for the nearest active occurrence, or null
     * when none is in range. The chunk cache gates these checks the same way playerChunkCache
     * does, but independently of it.
     */
    private static final HashMap<UUID, ChunkPos>  playerDisasterChunkCache = new HashMap<>();

    // Disable the vanilla server watchdog on startup — only when opted-in via config.
    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Runtime overrides are reset before anything else runs. Per the log text below, a
        // columns-per-tick change made by command lasts only until the server stops.
        ConfigManager.resetRuntimeColumnsPerTick();
        ConfigManager.resetRuntimeAnnouncements();
        ExtremeDisasters.LOGGER.warn(
                "[ExtremeDisasters] defaultColumnsPerTick is {}. This is the number of " +
                  "queued terrain columns each disaster may edit per tick; " +
                  "/endisaster columnsPerTick changes it only until this server stops.",
                ConfigManager.DEFAULT_COLUMNS_PER_TICK);

        // Everything below is opt-in: without DISABLE_SERVER_WATCHDOG the server properties are
        // left untouched.
        if (!ConfigManager.DISABLE_SERVER_WATCHDOG) return;
        MinecraftServer server = event.getServer();
        // Only a dedicated server is changed; any other server type skips the change silently.
        if (server instanceof DedicatedServer dedicated) {
            try {
                DedicatedServerProperties props = dedicated.m_7913_(); // getProperties()
                // The field is found by its declared name, and setAccessible(true) lifts Java
                // access checks before -1 is written as a long. If the name is absent or access is
                // refused, the exception is caught and only a warning is logged, so startup
                // continues.
                Field maxTickTimeField = DedicatedServerProperties.class.getDeclaredField("maxTickTime");
                maxTickTimeField.setAccessible(true);
                maxTickTimeField.setLong(props, -1L);
                ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Server watchdog disabled " +
                        "(max-tick-time=-1). Disable via the 'disableServerWatchdog' config option if unwanted.");
            } catch (Exception e) {
                ExtremeDisasters.LOGGER.warn("[ExtremeDisasters] Could not disable server watchdog: {}",
                        e.getMessage());
            }
        }
    }

    @SubscribeEvent
    public static void worldTick(TickEvent.LevelTickEvent event) {
        // Only the START phase is handled here; END is handled by worldTickEnd, so each tick's
        // work runs once per phase.
        if (event.phase != TickEvent.Phase.START) return;
        Level level = event.level;
        if (level.m_5776_()) return; // server-side guard
        ResourceKey<Level> levelKey = level.m_46472_();
        // Lighting and the roll counter advance for every server level, not just the overworld.
        // tickGlobalDisasterRoll itself returns before bucketing outside the overworld.
        if (level instanceof ServerLevel sl) {
            DeferredChunkLighting.tick(sl);
            tickGlobalDisasterRoll(sl);
            // The tectonic map is offered to clients only in the overworld, and only when
            // sl.m_46467_() is a multiple of 40. sendIfChanged decides whether anything is
            // actually sent.
            if (levelKey.equals(Level.f_46428_) && sl.m_46467_() % 40L == 0L) {
                TectonicMapSync.sendIfChanged(sl);
            }
        }
        // Called for every level that passed the side guard, after lighting and the spawn roll of
        // this tick.
        Disaster.tickOccurences(level);

        // Tectonic zone messages only once the tectonic map is ready
        if (levelKey.equals(Level.f_46428_) && level instanceof ServerLevel sl) {
            // Tectonic zone messages wait for the map, because the zone lookups depend on it.
            if (TectonicManager.isGenerated()) {
                tickTectonicZoneNotifications(sl);
            }
        }

        // Active-disaster zone messages do not wait for the tectonic map, unlike the block above.
        if (levelKey.equals(Level.f_46428_) && level instanceof ServerLevel sl) {
            tickActiveDisasterZoneNotifications(sl);
        }

        // Apocalypse auto-spawn ticker
        if (ConfigManager.APOCALYPSE_AUTO_SPAWN && levelKey.equals(Level.f_46428_)
                && level instanceof ServerLevel sl) {
            // The counter is a single static value but only advances on overworld ticks. With an
            // interval of 1200, a roll happens on every 1200th overworld START tick; an interval
            // of 1 or less rolls every tick.
            apocalypseTicker++;
            if (apocalypseTicker >= ConfigManager.APOCALYPSE_CHECK_INTERVAL) {
                apocalypseTicker = 0;
                rollApocalypseSpawn(sl);
            }
        }
    }

    // Per-player tectonic zone transition notifications
    private static void tickTectonicZoneNotifications(ServerLevel sl) {
        // When announcements are off, the chunk and zone caches are not updated either. Turning
        // announcements back on compares against whatever was stored before.
        if (!ConfigManager.areDisasterAnnouncementsEnabled()) return;
        // Squared radius, so the lookups can compare squared distances without a square root; for
        // example, a radius of 64 passes 4096.
        int radiusSq = ConfigManager.TECTONIC_PROXIMITY_RADIUS
                       * ConfigManager.TECTONIC_PROXIMITY_RADIUS;
        for (ServerPlayer player : sl.m_6907_()) {
            UUID id = player.m_20148_();
            ChunkPos cp = player.m_146902_();
            ChunkPos last = playerChunkCache.get(id);
            // On a player's first check last is null and equals returns false, so every player is
            // evaluated once.
            if (cp.equals(last)) continue; // player hasn't moved to a new chunk
            playerChunkCache.put(id, cp);

            int px = player.m_146903_();
            int pz = player.m_146907_();

            // Compute zone
            TectonicZone zone = TectonicZone.NONE;
            // Boundaries take priority over aquifers, and aquifers over hotspots. A position near
            // several features reports only the first one found in that order.
            TectonicManager.TectonicBoundary boundary = TectonicManager.nearestBoundary(px, pz, radiusSq);
            if (boundary != null) {
                zone = switch (boundary.type) {
                    case CONVERGENT -> TectonicZone.CONVERGENT;
                    case DIVERGENT  -> TectonicZone.DIVERGENT;
                    case TRANSFORM  -> TectonicZone.TRANSFORM;
                };
            } else {
                TectonicManager.TectonicAquifer aquifer = TectonicManager.nearestAquifer(px, pz, radiusSq);
                if (aquifer != null) {
                    zone = TectonicZone.AQUIFER;
                } else {
                    TectonicManager.TectonicHotspot hotspot = TectonicManager.nearestHotspot(px, pz, radiusSq);
                    if (hotspot != null) zone = TectonicZone.HOTSPOT;
                }
            }

            // A player with no stored zone counts as NONE, so a first check in open ground sends
            // nothing.
            TectonicZone prev = playerZoneCache.getOrDefault(id, TectonicZone.NONE);
            if (zone == prev) continue;
            playerZoneCache.put(id, zone);

            // On a direct switch between two zones, for example CONVERGENT to AQUIFER, the player
            // gets a leave message for the old zone and then an enter message for the new one.
            if (prev != TectonicZone.NONE) {
                player.m_213846_(tectonicZoneMessage(prev, false));
            }
            if (zone != TectonicZone.NONE) {
                player.m_213846_(tectonicZoneMessage(zone, true));
            }
        }
    }

    private static Component tectonicZoneMessage(TectonicZone zone, boolean entering) {
        // Builds a translation key from the direction and the lower-cased enum name. For example,
        // entering HOTSPOT gives message.extremenaturaldisasters.tectonic_enter_hotspot, with the
        // English text "Entering tectonic hotspot zone" passed alongside.
        String key = "message.extremenaturaldisasters.tectonic_"
                + (entering ? "enter_" : "leave_") + zone.name().toLowerCase();
        String fallback = (entering ? "Entering " : "Leaving ")
                + switch (zone) {
                    case CONVERGENT -> "convergent plate boundary";
                    case DIVERGENT  -> "divergent plate boundary";
                    case TRANSFORM  -> "transform plate boundary";
                    case AQUIFER    -> "unstable aquifer";
                    case HOTSPOT    -> "tectonic hotspot";
                    // The only caller never passes NONE, so this branch just keeps the switch
                    // complete.
                    default         -> "tectonic";
                }
                + " zone";
        return Component.m_264568_(key, fallback);
    }

    private static void tickActiveDisasterZoneNotifications(ServerLevel sl) {
        // Respect the announcement toggle — prompts are informational, not critical
        if (!ConfigManager.areDisasterAnnouncementsEnabled()) return;

        // Only check players that entered a new chunk
        int radius = ConfigManager.DISASTER_ZONE_NOTIFICATION_RADIUS;
        // The cast to long comes before the multiply, so a large configured radius cannot overflow
        // int.
        long radiusSq = (long) radius * radius;
        // Fetched once per tick and shared by every player's scan below.
        DisasterWorldData wdata = DisasterWorldData.get(sl);

        for (ServerPlayer player : sl.m_6907_()) {
            UUID id = player.m_20148_();
            ChunkPos cp = player.m_146902_();
            ChunkPos last = playerDisasterChunkCache.get(id);
            if (cp.equals(last)) continue;
            playerDisasterChunkCache.put(id, cp);

            int px = player.m_146903_();
            int pz = player.m_146907_();

            // Find nearest active disaster in this player's radius
            String nearestKey = null;
            Disaster.Occurence nearestOcc = null;
            Disaster nearestDisaster = null;
            // Starting one past the squared radius lets the first occurrence inside the radius
            // always win. Later ones replace it only when strictly closer, so ties keep the first
            // one found in map iteration order.
            long nearestDistSq = radiusSq + 1;

            for (Map.Entry<Disaster, HashSet<Disaster.Occurence>> entry : wdata.getOccurenceMap().entrySet()) {
                Disaster dis = entry.getKey();
                for (Disaster.Occurence occ : entry.getValue()) {
                    BlockPos origin = occ.getOriginPos();
                    long dx = px - origin.m_123341_();
                    long dz = pz - origin.m_123343_();
                    // Distance is horizontal only; y is ignored. A player at (100, 50) and an
                    // origin at (70, 10) give 900 + 1600 = 2500, which is inside a radius of 50
                    // because the test is <=.
                    long dsq = dx * dx + dz * dz;
                    if (dsq <= radiusSq && dsq < nearestDistSq) {
                        nearestDistSq = dsq;
                        // The key includes the origin, so two occurrences of the same disaster
                        // count as different zones. Moving from one to the other sends a leave
                        // message and then an enter message.
                        nearestKey = dis.toString() + "@" + origin.m_123341_() + "," + origin.m_123343_();
                        nearestOcc = occ;
                        nearestDisaster = dis;
                    }
                }
            }

            String prev = playerDisasterZoneCache.get(id);
            // Objects.equals treats two nulls as equal, so a player who stays out of every zone
            // gets nothing.
            if (Objects.equals(nearestKey, prev)) continue;
            playerDisasterZoneCache.put(id, nearestKey);

            if (prev != null) {
                // Extract disaster name from prev key (everything before '@')
                String prevName = prev.contains("@") ? prev.substring(0, prev.indexOf('@')) : prev;
                player.m_213846_(Component.m_237113_("\u2714 Leaving " + prevName + " zone")
                        .m_130948_(Style.f_131099_.m_178520_(0xAAAAAA)));
            }
            if (nearestKey != null) {
                // nearestOcc is set together with nearestKey, so it is non-null here.
                BlockPos origin = nearestOcc.getOriginPos();
                String status = nearestOcc.getStatusInfo();
                String statusStr = status != null ? " — " + status : "";
                // Volcanoes: suppress status entirely
                if (nearestDisaster == Disasters.VOLCANO) statusStr = "";
                player.m_213846_(Component.m_237113_("\u26a0 Entering " + nearestOcc.getMapLabel()
                        + " zone" + statusStr + " (origin: " + origin.m_123341_() + ", " + origin.m_123343_() + ")")
                        .m_130948_(Style.f_131099_.m_178520_(disasterZoneColor(nearestDisaster))));
            }
        }
    }

    // Per-disaster color: red for volcano, orange for faults, yellow for earthquake, white for meteor, gray for others
    private static int disasterZoneColor(Disaster d) {
        if (d == Disasters.VOLCANO)          return 0xFF5500;
        // Convergent and divergent faults share one color, so players cannot tell them apart by
        // color alone.
        if (d == Disasters.CONVERGENT_FAULT) return 0xFF8844;
        if (d == Disasters.DIVERGENT_FAULT)  return 0xFF8844;
        if (d == Disasters.FAULT_LINE)       return 0xFFAA00;
        if (d == Disasters.SINKHOLE)         return 0x44CCFF;  // cool blue — water/ground collapse
        if (d == Disasters.EARTHQUAKE)       return 0xFFFF44;
        if (d == Disasters.METEOR)           return 0xFFFFFF;
        return 0xDDDDDD;
    }

    // Weighted roll for an apocalypse spawn
    private static void rollApocalypseSpawn(ServerLevel level) {
        // Build weighted pool of available (enabled) apocalypses
        List<Apocalypse> pool = new ArrayList<>();
        List<Integer> weights = new ArrayList<>();
        // Only Apocalypse instances in Disaster.DISASTERS are considered. ApocalypseNone joins
        // whatever the config says, so the nothing-happens outcome keeps its weight even when
        // every other apocalypse is disabled.
        for (Disaster d : Disaster.DISASTERS) {
            if (d instanceof Apocalypse a) {
                if (a instanceof ApocalypseNone || ConfigManager.isDisasterEnabled(a)) {
                    pool.add(a);
                    weights.add(a.getApocalypseWeight());
                }
            }
        }
        // An empty pool means no ApocalypseNone is registered and no apocalypse is enabled, so
        // this interval passes without a roll.
        if (pool.isEmpty()) return;
        int total = weights.stream().mapToInt(Integer::intValue).sum();
        // Example: weights 5, 3 and 2 give a total of 10. A roll of 6 is not below 5 but is below
        // 8, so the second entry is chosen.
        int roll = Random223.range(0, total);
        int cumulative = 0;
        // The last entry is kept if the roll never falls below a cumulative sum, for example when
        // every weight is 0 and the roll is 0.
        Apocalypse chosen = pool.get(pool.size() - 1);
        for (int i = 0; i < pool.size(); i++) {
            cumulative += weights.get(i);
            if (roll < cumulative) { chosen = pool.get(i); break; }
        }
        // ApocalypseNone is the "nothing happens" entry and never spawns
        if (chosen instanceof ApocalypseNone) return;

        // The candidate origin comes from level.m_220360_(). When canSpawnHere refuses, nothing is
        // spawned and the next attempt waits a full check interval.
        BlockPos origin = level.m_220360_();
        if (chosen.canSpawnHere(level, origin)) {
            DisasterWorldData.get(level).spawnOccurence(chosen, level, origin);
            ExtremeDisasters.LOGGER.info("Spawning apocalypse {} (auto-roll)", chosen);
            EventHandlerServer.broadcastApocalypseStart(level, chosen);
        } else {
            ExtremeDisasters.LOGGER.debug("Apocalypse {} cannot spawn yet (eligibility check failed)", chosen);
        }
    }

    private static void broadcastApocalypseStart(ServerLevel level, Apocalypse apocalypse) {
        // Nothing is broadcast when apocalypse announcements are off or the level has no server.
        // The apocalypse's toString is the only argument of the translated message.
        if (!ConfigManager.areApocalypseAnnouncementsEnabled()) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        server.m_6846_().m_240416_(
                Component.m_237110_("message.extremenaturaldisasters.apocalypse_start", apocalypse.toString()),
                false);
    }

    private static void broadcastDisasterSpawn(Level level, Disaster disaster, Disaster.Occurence occurrence, BlockPos pos) {
        // The broadcast carries the occurrence's map label when spawnOccurence returned one,
        // otherwise the disaster's toString, plus the x and z of the position.
        if (!ConfigManager.areDisasterAnnouncementsEnabled()) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        server.m_6846_().m_240416_(
                Component.m_237110_(
                        "message.extremenaturaldisasters.disaster_spawn",
                        occurrence != null ? occurrence.getMapLabel() : disaster.toString(),
                        pos.m_123341_(),
                        pos.m_123343_()
                ),
                false);
    }

    /**
     * Chunk-age-based disaster rolls. On each roll, loaded chunks are sorted into buckets by the
     * nearby tectonic feature (convergent, divergent or transform boundary, aquifer, hotspot),
     * plus an ambient bucket of all chunks with any InhabitedTime.
     * Each chunk uses its OWN InhabitedTime as the age score — chunks younger than
     * TECTONIC_MIN_CHUNK_AGE are not eligible near features.
     * One random eligible chunk of each bucket is picked for a spawn attempt.
     */
    private static void tickGlobalDisasterRoll(ServerLevel sl) {
        // Cache the loaded chunks once per dimension tick — used for counter scaling
        // and the chunk buckets below.
        java.util.Set<ChunkPos> loadedSet = LoadedChunkTracker.getLoadedChunks(sl);
        // A loaded count of 0 is clamped to 1 in the division below.
        int loaded = loadedSet.size();

        // Scale the ROLL FREQUENCY with loaded chunk count: more loaded = faster roll cycles.
        // CHUNK_SCALE_BASE acts as the reference loaded-chunk count at which the base interval applies exactly.
        int effectiveInterval = (int) Math.max(1L,
                (long) ConfigManager.DISASTER_BASE_INTERVAL * ConfigManager.CHUNK_SCALE_BASE / Math.max(1, loaded));
        // Example: a base interval of 6000, CHUNK_SCALE_BASE 400 and 800 loaded chunks give 6000 ×
        // 400 / 800 = 3000 ticks. Doubling the loaded chunks halves the interval, and it never
        // drops below 1.
        int ticks = globalDisasterTickers.merge(sl.m_46472_(), 1, Integer::sum);
        // Every dimension counts and resets, but only the overworld continues past the check
        // below.
        if (ticks < effectiveInterval) return;
        globalDisasterTickers.put(sl.m_46472_(), 0);
        if (!sl.m_46472_().equals(Level.f_46428_)) return;

        // ── Bucket loaded chunks by registered feature (chunk-InhabitedTime filter) ────
        // Also collect all "ambient" chunks with any InhabitedTime > 0 for the
        // meteor roll below, which doesn't depend on tectonic features.
        java.util.List<ChunkPos> convergentChunks = new java.util.ArrayList<>();
        java.util.List<ChunkPos> divergentChunks  = new java.util.ArrayList<>();
        java.util.List<ChunkPos> transformChunks  = new java.util.ArrayList<>();
        java.util.List<ChunkPos> aquiferChunks    = new java.util.ArrayList<>();
        java.util.List<ChunkPos> hotspotChunks    = new java.util.ArrayList<>();
        java.util.List<ChunkPos> ambientChunks    = new java.util.ArrayList<>();

        // Until the tectonic map exists, chunks only feed the ambient bucket, so only meteors can
        // roll.
        boolean tectonicReady = TectonicManager.isGenerated();
        int radius = ConfigManager.TECTONIC_PROXIMITY_RADIUS;
        int radiusSq = radius * radius;
        int blockedByAge   = 0; // diagnostic: chunks near feature but too young
        long maxInhabitedNearFeature = 0; // tracks highest InhabitedTime seen near a feature among blocked chunks

        for (ChunkPos cp : loadedSet) {
            LevelChunk chunk = sl.m_7726_().m_7131_(cp.f_45578_, cp.f_45579_);
            // A chunk for which the lookup returns null is skipped entirely and counts for no
            // bucket.
            if (chunk == null) continue;
            long inhabited = chunk.m_6319_();
            if (inhabited > 0) ambientChunks.add(cp);
            if (!tectonicReady) continue;
            int cx = cp.m_151390_();
            int cz = cp.m_151393_();
            // The three feature checks are independent, so one chunk can land in a boundary
            // bucket, the aquifer bucket and the hotspot bucket at once. blockedByAge counts it
            // once for each feature it is near.
            TectonicManager.TectonicBoundary boundary = TectonicManager.nearestBoundary(cx, cz, radiusSq);
            if (boundary != null) {
                // The age test is strict: with a minimum of 72000, a chunk at exactly 72000 is
                // eligible and one at 71999 is blocked.
                if (inhabited < ConfigManager.TECTONIC_MIN_CHUNK_AGE) {
                    blockedByAge++;
                    if (inhabited > maxInhabitedNearFeature) maxInhabitedNearFeature = inhabited;
                } else {
                    switch (boundary.type) {
                        case CONVERGENT -> convergentChunks.add(cp);
                        case DIVERGENT  -> divergentChunks.add(cp);
                        case TRANSFORM  -> transformChunks.add(cp);
                    }
                }
            }
            TectonicManager.TectonicAquifer aquifer = TectonicManager.nearestAquifer(cx, cz, radiusSq);
            if (aquifer != null) {
                if (inhabited < ConfigManager.TECTONIC_MIN_CHUNK_AGE) {
                    blockedByAge++;
                    if (inhabited > maxInhabitedNearFeature) maxInhabitedNearFeature = inhabited;
                } else {
                    aquiferChunks.add(cp);
                }
            }
            TectonicManager.TectonicHotspot hotspot = TectonicManager.nearestHotspot(cx, cz, radiusSq);
            if (hotspot != null) {
                if (inhabited < ConfigManager.TECTONIC_MIN_CHUNK_AGE) {
                    blockedByAge++;
                    if (inhabited > maxInhabitedNearFeature) maxInhabitedNearFeature = inhabited;
                } else {
                    hotspotChunks.add(cp);
                }
            }
        }

        // Logged at info on every overworld roll. The day shown is sl.m_46467_() divided by the
        // tick length of a Minecraft day, using integer division.
        ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Disaster roll | day={} | convergent={} divergent={} transform={} aquifer={} hotspot={} ambient={} | blockedByAge={} (max={}/{} ticks)",
                sl.m_46467_() / TimeTick.MINECRAFT_DAY.ticks,
                convergentChunks.size(), divergentChunks.size(),
                transformChunks.size(), aquiferChunks.size(), hotspotChunks.size(), ambientChunks.size(),
                blockedByAge,
                maxInhabitedNearFeature,
                ConfigManager.TECTONIC_MIN_CHUNK_AGE);

        // ── Convergent boundary ─────────────────────────────────────────────────────
        // 70% chance to spawn a ConvergentFault at a waypoint of the nearest boundary (each boundary only once);
        // otherwise a normal Volcano near the chosen chunk.
        if (!convergentChunks.isEmpty()) {
            // One chunk is drawn per bucket, so each feature type gets at most one spawn attempt
            // per roll, however many chunks qualify.
            ChunkPos cp = Random223.randomItem(convergentChunks);
            int cvx = cp.m_151390_(), cvz = cp.m_151393_();
            TectonicManager.TectonicBoundary convergentBoundary =
                    TectonicManager.nearestBoundary(cvx, cvz, Integer.MAX_VALUE);
            DisasterWorldData wdataConv = DisasterWorldData.get(sl);
            if (Random223.chance(0.7)
                    && convergentBoundary != null
                    && !wdataConv.isFaultLineBoundaryUsed(convergentBoundary.key)) {
                // The boundary is marked before the spawn checks run, so it is used up even if
                // trySpawnAtBoundaryPos rejects the position.
                wdataConv.markFaultLineBoundaryUsed(convergentBoundary.key);
                int[] wp = convergentBoundary.waypoints.get(Random223.RANDOM.nextInt(convergentBoundary.waypoints.size()));
                // The waypoint's x and z are kept; the y of 64 is replaced by the heightmap lookup
                // for that column.
                BlockPos boundaryPos = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(wp[0], 64, wp[1]));
                ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Attempting CONVERGENT spawn: ConvergentFault on boundary at {}", boundaryPos);
                trySpawnAtBoundaryPos(Disasters.CONVERGENT_FAULT, sl, boundaryPos);
            } else {
                ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Attempting CONVERGENT spawn: Volcano at chunk {}", cp);
                // true skips the chance roll for this fallback volcano. The divergent volcano
                // below passes false and must win its DISASTER_CHANCES roll.
                trySpawnAtChunk(Disasters.VOLCANO, sl, cp, true);
            }
        }

        // ── Volcano from divergent boundary (subject to the chance roll) ─────────────
        if (!divergentChunks.isEmpty()) {
            ChunkPos cp = Random223.randomItem(divergentChunks);
            ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Attempting DIVERGENT spawn: Volcano at chunk {}", cp);
            trySpawnAtChunk(Disasters.VOLCANO, sl, cp, false);
        }

        // ── Fault line from transform boundary (80%) ─────────────────────────────────
        // 80% chance to spawn a FaultLine directly at a boundary waypoint (each boundary only once);
        // otherwise a normal Earthquake at the chunk.
        if (!transformChunks.isEmpty()) {
            ChunkPos cp = Random223.randomItem(transformChunks);
            int cx = cp.m_151390_(), cz = cp.m_151393_();
            TectonicManager.TectonicBoundary transformBoundary =
                    TectonicManager.nearestBoundary(cx, cz, Integer.MAX_VALUE);
            DisasterWorldData wdata = DisasterWorldData.get(sl);
            // Same pattern as the convergent case, at 0.8 with a FaultLine. The Earthquake
            // fallback also skips the chance roll.
            if (Random223.chance(0.8)
                    && transformBoundary != null
                    && !wdata.isFaultLineBoundaryUsed(transformBoundary.key)) {
                wdata.markFaultLineBoundaryUsed(transformBoundary.key);
                int[] wp = transformBoundary.waypoints.get(Random223.RANDOM.nextInt(transformBoundary.waypoints.size()));
                BlockPos boundaryPos = sl.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                        new BlockPos(wp[0], 64, wp[1]));
                ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Attempting TRANSFORM spawn: FaultLine on boundary at {}", boundaryPos);
                EventHandlerServer.trySpawnAtBoundaryPos(Disasters.FAULT_LINE, sl, boundaryPos);
            } else {
                ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Attempting TRANSFORM spawn: Earthquake at chunk {}", cp);
                EventHandlerServer.trySpawnAtChunk(Disasters.EARTHQUAKE, sl, cp, true);
            }
        }

        // ── Sinkhole from aquifer ────────────────────────────────────────────────────
        // Chunk age controls eligibility; just let canSpawnHere check terrain conditions.
        if (!aquiferChunks.isEmpty()) {
            ChunkPos cp = Random223.randomItem(aquiferChunks);
            ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Attempting AQUIFER spawn: Sinkhole at chunk {}", cp);
            EventHandlerServer.trySpawnAtChunk(Disasters.SINKHOLE, sl, cp, false);
        }

        // ── Volcano from hotspot ─────────────────────────────────────────────────────
        // alwaysEligible=true — chunk age gates it.
        if (!hotspotChunks.isEmpty()) {
            ChunkPos cp = Random223.randomItem(hotspotChunks);
            ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Attempting HOTSPOT spawn: Volcano at chunk {}", cp);
            EventHandlerServer.trySpawnAtChunk(Disasters.VOLCANO, sl, cp, true); // alwaysEligible: hotspot chunks bypass chance roll
        }

        // ── Meteor from any ambient chunk ─────────────────────────────────────────────
        // Only once the world is at least METEOR_MIN_DAYS old.
        long worldDay = sl.m_46467_() / TimeTick.MINECRAFT_DAY.ticks;
        // Integer division floors the day. With METEOR_MIN_DAYS 5, day 4 is logged as blocked and
        // day 5 may roll.
        if (!ambientChunks.isEmpty() && worldDay >= ConfigManager.METEOR_MIN_DAYS) {
            ChunkPos cp = Random223.randomItem(ambientChunks);
            ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Attempting AMBIENT spawn: MeteorShower at chunk {}", cp);
            EventHandlerServer.trySpawnAtChunk(Disasters.METEOR, sl, cp, false);
        } else if (!ambientChunks.isEmpty()) {
            // Log why meteor didn't even roll
            ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Meteor blocked: world day {} < minDays {}",
                    worldDay, ConfigManager.METEOR_MIN_DAYS);
        }
    }

    private static void trySpawnAtBoundaryPos(Disaster disaster, ServerLevel sl, BlockPos pos) {
        // Boundary spawns skip the chance roll and the spawn-position search. The given position
        // is checked against the cap, per-type separation, global separation and canSpawnHere, in
        // that order.
        if (!ConfigManager.isDisasterEnabled(disaster)) return;
        DisasterWorldData worldData = DisasterWorldData.get(sl);
        // getOrDefault gives an empty set when no occurrences of this disaster are active. The
        // count then starts at zero and no per-type separation conflict can occur.
        HashSet<Disaster.Occurence> activeSet = worldData.getOccurenceMap().getOrDefault(disaster, new HashSet<>());
        // Cap scales linearly with loaded chunk count relative to CHUNK_SCALE_BASE
        Integer baseMax = ConfigManager.DISASTER_MAX_COUNT.get(disaster);
        if (baseMax != null && baseMax > 0) {
            int loaded = LoadedChunkTracker.getLoadedChunks(sl).size();
            // Example: baseMax 2, 300 loaded chunks and CHUNK_SCALE_BASE 400 give ceil(600 / 400)
            // = 2. With no loaded chunks the ceiling is 0, and the floor of 1 still allows one
            // occurrence.
            int effectiveMax = (int) Math.max(1L,
                    (long) Math.ceil((double) baseMax * loaded / Math.max(1, ConfigManager.CHUNK_SCALE_BASE)));
            if (activeSet.size() >= effectiveMax) {
                ExtremeDisasters.LOGGER.info("[ExtremeDisasters] {} REJECTED (boundary pos): concurrent cap reached ({}/{})",
                        disaster, activeSet.size(), effectiveMax);
                return;
            }
        }
        // Separation check per-instance
        Integer minSep = ConfigManager.DISASTER_MIN_SEPARATION.get(disaster);
        if (minSep != null && minSep > 0) {
            // Squared horizontal distances and a strict < mean exactly minSep blocks apart is
            // allowed. For example, minSep 100 with dx 60 and dz 80 gives 10000, which is not
            // below 10000.
            long minSepSq = (long) minSep * minSep;
            for (Disaster.Occurence occ : activeSet) {
                BlockPos origin = occ.getOriginPos();
                long dx = pos.m_123341_() - origin.m_123341_();
                long dz = pos.m_123343_() - origin.m_123343_();
                if (dx * dx + dz * dz < minSepSq) {
                    ExtremeDisasters.LOGGER.info("[ExtremeDisasters] {} REJECTED (boundary pos): too close to existing {} at {} (need {} blocks)",
                            disaster, disaster, origin, minSep);
                    return;
                }
            }
        }
        // Global separation across ALL disaster types
        int globalSep = ConfigManager.GLOBAL_DISASTER_MIN_SEPARATION;
        if (globalSep > 0) {
            long globalSepSq = (long) globalSep * globalSep;
            for (Map.Entry<Disaster, HashSet<Disaster.Occurence>> entry : worldData.getOccurenceMap().entrySet()) {
                // Same-type occurrences are skipped here, so only DISASTER_MIN_SEPARATION limits
                // them. If that is unset, same-type spawns have no distance limit.
                if (entry.getKey() == disaster) continue; // already checked above
                for (Disaster.Occurence occ : entry.getValue()) {
                    BlockPos origin = occ.getOriginPos();
                    long dx = pos.m_123341_() - origin.m_123341_();
                    long dz = pos.m_123343_() - origin.m_123343_();
                    if (dx * dx + dz * dz < globalSepSq) {
                        ExtremeDisasters.LOGGER.info("[ExtremeDisasters] {} REJECTED (boundary pos): global separation — too close to {} at {} (need {} blocks)",
                                disaster, entry.getKey(), origin, globalSep);
                        return;
                    }
                }
            }
        }
        // canSpawnHere is checked last, after the counting and distance checks.
        if (!disaster.canSpawnHere(sl, pos)) {
            ExtremeDisasters.LOGGER.info("[ExtremeDisasters] {} REJECTED (boundary pos): canSpawnHere returned false at {}", disaster, pos);
            return;
        }
        // The returned occurrence goes to the broadcast, which also accepts null.
        Disaster.Occurence occurrence = worldData.spawnOccurence(disaster, sl, pos);
        ExtremeDisasters.LOGGER.info("Spawning {} at {} (boundary waypoint)", disaster, pos);
        EventHandlerServer.broadcastDisasterSpawn(sl, disaster, occurrence, pos);
    }

    private static void trySpawnAtChunk(Disaster disaster, ServerLevel sl, ChunkPos cp, boolean alwaysEligible) {
        // Checks run in this order: enabled, chance, concurrent cap, spawn-position search,
        // per-type separation, global separation, volcano history. The first failure returns, and
        // only info logs record why.
        if (!ConfigManager.isDisasterEnabled(disaster)) return;
        // alwaysEligible skips the chance roll
        if (!alwaysEligible) {
            Double chance = ConfigManager.DISASTER_CHANCES.get(disaster);
            // A disaster with no configured chance is always rejected unless alwaysEligible is
            // set.
            if (chance == null || !Random223.chance(chance)) {
                ExtremeDisasters.LOGGER.info("[ExtremeDisasters] {} REJECTED: chance roll failed (chance={})",
                        disaster, chance);
                return;
            }
        }
        DisasterWorldData worldData = DisasterWorldData.get(sl);
        HashSet<Disaster.Occurence> activeSet = worldData.getOccurenceMap().getOrDefault(disaster, new HashSet<>());
        // Cap scales linearly with loaded chunk count relative to CHUNK_SCALE_BASE
        Integer baseMax = ConfigManager.DISASTER_MAX_COUNT.get(disaster);
        if (baseMax != null && baseMax > 0) {
            int loaded = LoadedChunkTracker.getLoadedChunks(sl).size();
            int effectiveMax = (int) Math.max(1L,
                    (long) Math.ceil((double) baseMax * loaded / Math.max(1, ConfigManager.CHUNK_SCALE_BASE)));
            if (activeSet.size() >= effectiveMax) {
                ExtremeDisasters.LOGGER.info("[ExtremeDisasters] {} REJECTED: concurrent cap reached ({}/{})",
                        disaster, activeSet.size(), effectiveMax);
                return;
            }
        }
        int cx = cp.m_151390_(), cz = cp.m_151393_();
        int maxDist = ConfigManager.getSpawnDistMax(disaster);
        // Separation is measured from the found position, not the chunk, so the position search
        // has to run before those checks.
        BlockPos spawnPos = World223.spawnPosNearPoint(disaster, sl, cx, cz, 0, maxDist);
        if (spawnPos == null) {
            ExtremeDisasters.LOGGER.info("[ExtremeDisasters] {} REJECTED: no valid spawn position near ({}, {})",
                    disaster, cx, cz);
            return;
        }
        // Separation check per-instance
        Integer minSep = ConfigManager.DISASTER_MIN_SEPARATION.get(disaster);
        if (minSep != null && minSep > 0) {
            long minSepSq = (long) minSep * minSep;
            for (Disaster.Occurence occ : activeSet) {
                BlockPos origin = occ.getOriginPos();
                long dx = spawnPos.m_123341_() - origin.m_123341_();
                long dz = spawnPos.m_123343_() - origin.m_123343_();
                if (dx * dx + dz * dz < minSepSq) {
                    ExtremeDisasters.LOGGER.info("[ExtremeDisasters] {} REJECTED: too close to existing {} at {} (need {} blocks)",
                            disaster, disaster, origin, minSep);
                    return;
                }
            }
        }
        // Global separation across ALL disaster types (uses GLOBAL_DISASTER_MIN_SEPARATION)
        int globalSep = ConfigManager.GLOBAL_DISASTER_MIN_SEPARATION;
        if (globalSep > 0) {
            long globalSepSq = (long) globalSep * globalSep;
            for (Map.Entry<Disaster, HashSet<Disaster.Occurence>> entry : worldData.getOccurenceMap().entrySet()) {
                if (entry.getKey() == disaster) continue; // already checked above
                for (Disaster.Occurence occ : entry.getValue()) {
                    BlockPos origin = occ.getOriginPos();
                    long dx = spawnPos.m_123341_() - origin.m_123341_();
                    long dz = spawnPos.m_123343_() - origin.m_123343_();
                    if (dx * dx + dz * dz < globalSepSq) {
                        ExtremeDisasters.LOGGER.info("[ExtremeDisasters] {} REJECTED: global separation — too close to {} at {} (need {} blocks)",
                                disaster, entry.getKey(), origin, globalSep);
                        return;
                    }
                }
            }
        }
        // For volcanoes: enforce minimum radius-based gap from historical volcanoes
        if (disaster == Disasters.VOLCANO) {
            // A new volcano is assumed to be VOLCANO_WIDTH_MAX wide. Each record holds a position
            // in rec[0], read with BlockPos.m_122022_, and a radius in rec[1]. Example: width 40,
            // stored radius 30 and extra 20 need 90 blocks. A spawn 60 blocks off in both x and z
            // gives 7200, below 8100, so it is rejected.
            int newRadius = ConfigManager.VOLCANO_WIDTH_MAX;
            int extra = ConfigManager.VOLCANO_MIN_EXTRA_SEPARATION;
            for (long[] rec : worldData.getVolcanoRecords()) {
                BlockPos recPos = BlockPos.m_122022_(rec[0]);
                int storedRadius = (int) rec[1];
                long minDist = newRadius + storedRadius + extra;
                long dx = spawnPos.m_123341_() - recPos.m_123341_();
                long dz = spawnPos.m_123343_() - recPos.m_123343_();
                if (dx * dx + dz * dz < minDist * minDist) {
                    ExtremeDisasters.LOGGER.info("[ExtremeDisasters] Volcano REJECTED: too close to historical volcano at {} (need {} blocks)",
                            recPos, minDist);
                    return;
                }
            }
        }
        Disaster.Occurence occurrence = worldData.spawnOccurence(disaster, sl, spawnPos);
        ExtremeDisasters.LOGGER.info("Spawning {} at {} (chunk-age roll, chunk {})", disaster, spawnPos, cp);
        EventHandlerServer.broadcastDisasterSpawn(sl, disaster, occurrence, spawnPos);
    }

    // Process the procedure queue at the END of the level tick
    @SubscribeEvent
    public static void worldTickEnd(TickEvent.LevelTickEvent event) {
        // Runs at END for every non-client level, so the first level to finish its tick runs
        // procedures queued from any level.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_()) return;
        for (Procedure procedure : PROCEDURE_BUS) {
            Procedure.handleProcedure(procedure);
        }
        // The list is cleared only after the loop, so the whole batch is dropped at once.
        PROCEDURE_BUS.clear();
    }

    // Initialize DisasterWorldData when a world loads so it exists before the first tick
    @SubscribeEvent
    public static void worldLoad(LevelEvent.Load event) {
        // Calling get at load means the world data exists before any tick reads it.
        if (event.getLevel() instanceof ServerLevel sl) {
            DisasterWorldData.get(sl);
            // Generate tectonic map on overworld load
            if (sl.m_46472_().equals(net.minecraft.world.level.Level.f_46428_)) {
                // The map is generated on every overworld load from sl.m_7328_() and the
                // configured plate cell size, aquifer count and hotspot count. isGenerated gates
                // the notification and bucketing code until then.
                TectonicManager.generate(sl.m_7328_(),
                        ConfigManager.TECTONIC_PLATE_CELL_SIZE,
                        ConfigManager.TECTONIC_AQUIFER_COUNT,
                        ConfigManager.TECTONIC_HOTSPOT_COUNT);
            }
        }
    }

    @SubscribeEvent
    public static void worldUnload(LevelEvent.Unload event) {
        // Only server levels hold a snow level entry, so only they remove one.
        if (event.getLevel() instanceof ServerLevel sl) {
            // Drop the stored snow level for this dimension
            ApocalypseSnow.DIM_SNOW_LEVEL.remove(sl.m_46472_());
        }
    }

    // Clean up tectonic zone caches on dimension change
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        UUID id = event.getEntity().m_20148_();
        // With both caches cleared, the next overworld tick recomputes the zone against NONE, so
        // no leave message is sent. The disaster zone is recomputed in the new dimension too, so
        // a player back in the same chunk is told again.
        playerZoneCache.remove(id);
        playerChunkCache.remove(id);
        playerDisasterChunkCache.remove(id);
        // If entering the Overworld, send the map immediately
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp
                && sp.m_9236_().m_46472_().equals(net.minecraft.world.level.Level.f_46428_)) {
            // Sent straight away, so the client does not wait for the next 40-tick sendIfChanged
            // check, which may send nothing if the map is unchanged.
            TectonicMapSync.send(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // A player who logs in outside the overworld gets no map until a dimension change brings
        // them there.
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer sp
                && sp.m_9236_().m_46472_().equals(net.minecraft.world.level.Level.f_46428_)) {
            TectonicMapSync.send(sp);
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // All four caches are cleared, so a returning player starts from NONE and null and gets
        // fresh enter messages.
        UUID id = event.getEntity().m_20148_();
        playerZoneCache.remove(id);
        playerChunkCache.remove(id);
        playerDisasterZoneCache.remove(id);
        playerDisasterChunkCache.remove(id);
    }

}
