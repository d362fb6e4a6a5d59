package com.ixtaren.extremedisasters.client;

import com.ixtaren.extremedisasters.ExtremeDisasters;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;
import xaero.map.highlight.AbstractHighlighter;
import xaero.map.highlight.DimensionHighlighterHandler;
import xaero.map.highlight.HighlighterRegistry;
import xaero.map.region.MapTileChunk;
import xaero.map.world.MapDimension;

/**
 * Optional Xaero's World Map integration. When Xaero's is installed we add a
 * {@link XaeroTectonicHighlighter} to its highlighter registry so the plate/fault
 * overlay is drawn as one of Xaero's {@link AbstractHighlighter} layers.
 */
@Mod.EventBusSubscriber(modid = "extremenaturaldisasters", value = Dist.CLIENT)
public final class XaeroWorldMapCompat {

    /**
     * Cached result of the mod-list check. While it is false, the mod list is queried again on
     * every tick.
     */
    private static boolean installed;
    /** The registry instance we last registered into; rebuilt registries are re-hooked. */
    private static Object registeredRegistry;
    /**
     * Counts ticks only while a registry is hooked. Every 20th such tick runs tryRegister again.
     */
    private static int registrationCheckTick;

    // A small persistent record, per world, of every chunk we have seen as explored.
    // It is kept in a side file under the config directory.
    private static final Set<Long> DISCOVERED = ConcurrentHashMap.newKeySet();
    /**
     * The world id whose discoveries DISCOVERED holds. A different id clears the set and loads
     * that world's file.
     */
    private static String discoveryWorld;
    /**
     * Null until a world has been selected. Until then discoveries are kept in memory and nothing
     * is written.
     */
    private static Path discoveryFile;

    private XaeroWorldMapCompat() {}

    /** Registers the overlay once a usable Xaero map session exists. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acts once per client tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!installed) {
            installed = ModList.get().isLoaded("xaeroworldmap");
        }
        if (!installed) {
            return;
        }
        // Once the registry is wired we only re-check periodically, so that a new
        // registry instance gets hooked as well.
        if (registeredRegistry != null && ++registrationCheckTick % 20 != 0) {
            return;
        }
        tryRegister();
    }

    private static void tryRegister() {
        try {
            WorldMapSession session = WorldMapSession.getCurrentSession();
            if (session == null || !session.isUsable() || session.getMapProcessor() == null) {
                return;
            }
            HighlighterRegistry registry = session.getMapProcessor().getHighlighterRegistry();
            // This runs before the identity check, so a world change is noticed even when the
            // registry instance has not changed.
            selectDiscoveryWorld(session.getMapProcessor().getCurrentWorldId());
            if (registry == registeredRegistry) {
                return;
            }
            // The registry holds an unmodifiable list, so replace the field via reflection.
            Field field = registry.getClass().getDeclaredField("highlighters");
            field.setAccessible(true);
            // Copy, append, then write back an unmodifiable list, so the field keeps the same kind
            // of list Xaero put there.
            ArrayList<AbstractHighlighter> mutable = new ArrayList<>(registry.getHighlighters());
            mutable.add(new XaeroTectonicHighlighter());
            field.set(registry, Collections.unmodifiableList(mutable));
            // Set only after the field write succeeds, so a failed attempt leaves the registry to
            // be tried again.
            registeredRegistry = registry;

            // Xaero caches per-region highlight hashes; clear them so the freshly added
            // layer is scanned for regions that were already cached.
            invalidateHighlights();
        } catch (ReflectiveOperationException | LinkageError e) {
            ExtremeDisasters.LOGGER.warn("Could not register Xaero tectonic overlay", e);
            installed = false;
        }
    }

    /** Force Xaero to re-scan highlights for every cached region. */
    public static void invalidateHighlights() {
        if (!installed) {
            return;
        }
        try {
            WorldMapSession session = WorldMapSession.getCurrentSession();
            if (session != null && session.getMapProcessor() != null && session.getMapProcessor().getMapWorld() != null) {
                session.getMapProcessor().getMapWorld().clearAllCachedHighlightHashes();
            }
        } catch (LinkageError ignored) {
        }
    }

    /**
     * Clear Xaero's cached overworld highlight hash for just {@code regionKeys}, so those
     * regions are re-scanned. Each key packs the region x in the high 32 bits and the
     * region z in the low 32 bits.
     */
    public static void invalidateRegions(Set<Long> regionKeys) {
        if (!installed || regionKeys.isEmpty()) {
            return;
        }
        try {
            WorldMapSession session = WorldMapSession.getCurrentSession();
            if (session == null || session.getMapProcessor() == null
                    || session.getMapProcessor().getMapWorld() == null) {
                return;
            }
            MapDimension dim = session.getMapProcessor().getMapWorld()
                    .getDimension(Level.f_46428_); // overworld only
            if (dim == null) {
                return;
            }
            DimensionHighlighterHandler handler = dim.getHighlightHandler();
            for (long key : regionKeys) {
                // Example: key 0x00000002FFFFFFFD gives region x 2 and region z -3.
                handler.clearCachedHash((int) (key >> 32), (int) key);
            }
        } catch (LinkageError ignored) {
        }
    }

    /** True once this chunk is known to be explored for the current world. */
    public static boolean isChunkDiscovered(int chunkX, int chunkZ) {
        // Chunk x goes in the high 32 bits and chunk z in the low 32. The mask stops a negative z
        // from sign-extending over x. Example: (1, -1) gives 0x00000001FFFFFFFF.
        long key = (((long) chunkX) << 32) ^ (chunkZ & 0xFFFFFFFFL);
        // Remembered chunks are answered from memory without touching Xaero or the disk.
        if (DISCOVERED.contains(key)) {
            return true;
        }
        try {
            WorldMapSession session = WorldMapSession.getCurrentSession();
            if (session == null || session.getMapProcessor() == null) {
                // Without a map session we can only consult the currently loaded chunks.
                return isClientChunkLoaded(chunkX, chunkZ);
            }
            MapProcessor processor = session.getMapProcessor();
            // The map's tile chunks hold 4x4 chunks, and a region holds 8x8 tile chunks.
            MapTileChunk tileChunk = processor.getMapChunk(0, chunkX >> 2, chunkZ >> 2);
            if (tileChunk == null) {
                // The leaf region may be on disk; load it so a previously saved map reports
                // its explored chunks too.
                int regionX = Math.floorDiv(chunkX, 32);
                int regionZ = Math.floorDiv(chunkZ, 32);
                if (processor.regionDetectionExists(0, regionX, regionZ)) {
                    processor.getLeafMapRegion(0, regionX, regionZ, true);
                    tileChunk = processor.getMapChunk(0, chunkX >> 2, chunkZ >> 2);
                }
            }
            // A loaded client chunk also counts, so chunks in view are recorded before Xaero has
            // mapped them.
            boolean discovered = (tileChunk != null && tileChunk.hasHadTerrain()) || isClientChunkLoaded(chunkX, chunkZ);
            if (discovered) {
                rememberDiscovered(key);
            }
            return discovered;
        } catch (LinkageError ignored) {
            // If Xaero's classes fail to link, only loaded chunks count and nothing is remembered.
            return isClientChunkLoaded(chunkX, chunkZ);
        }
    }

    /** Load (once per world) our small explored-chunk memory. */
    private static void selectDiscoveryWorld(String worldId) {
        // Repeated calls for the same world do nothing, so the file is read only when the world
        // changes.
        if (worldId == null || worldId.equals(discoveryWorld)) {
            return;
        }
        discoveryWorld = worldId;
        DISCOVERED.clear();
        discoveryFile = Minecraft.m_91087_().f_91069_.toPath()
                .resolve("config").resolve("extremenaturaldisasters")
                .resolve("xaero-discovery-" + Integer.toHexString(worldId.hashCode()) + ".bin");
        // No file means nothing has been recorded for this world yet, so the set stays empty.
        if (!Files.isRegularFile(discoveryFile)) {
            return;
        }
        try (DataInputStream input = new DataInputStream(Files.newInputStream(discoveryFile))) {
            // Records are fixed 8-byte longs, and a trailing partial record is ignored. A read
            // error keeps whatever was read before it.
            while (input.available() >= Long.BYTES) {
                DISCOVERED.add(input.readLong());
            }
        } catch (IOException ignored) {
        }
    }

    private static void rememberDiscovered(long key) {
        // Only the first add of a key reaches the file. Keys that are already known return here.
        if (!DISCOVERED.add(key) || discoveryFile == null) {
            return;
        }
        try {
            Files.createDirectories(discoveryFile.getParent());
            // APPEND writes one long per new chunk, matching the reader's 8-byte records. If the
            // write fails, the key stays in memory only.
            try (DataOutputStream output = new DataOutputStream(Files.newOutputStream(
                    discoveryFile, StandardOpenOption.CREATE, StandardOpenOption.APPEND))) {
                output.writeLong(key);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * True when a client level exists and its chunk source returns non-null for these coordinates.
     */
    private static boolean isClientChunkLoaded(int chunkX, int chunkZ) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91073_ != null && mc.f_91073_.m_7726_().m_7131_(chunkX, chunkZ) != null;
    }
}
