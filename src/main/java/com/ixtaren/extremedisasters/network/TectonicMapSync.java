/*
 * Builds the overworld tectonic payload for a player and sends it. sendIfChanged hashes the
 * level's current event markers and calls send for each player in that level, but only when the
 * hash differs from the one last stored for that level. send adds every occurrence whose type has
 * a nonzero color, attaches a clipped boundary polyline for the three fault types, and includes
 * the seed and config settings. LAST_SENT_SIGNATURE is the only shared state and is guarded by its
 * own lock.
 */
package com.ixtaren.extremedisasters.network;

import com.ixtaren.extremedisasters.CommandTectonicMap;
import com.ixtaren.extremedisasters.ConfigManager;
import com.ixtaren.extremedisasters.Disaster;
import com.ixtaren.extremedisasters.DisasterWorldData;
import com.ixtaren.extremedisasters.Disasters;
import com.ixtaren.extremedisasters.TectonicManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;

/** Streams the overworld tectonic descriptor and current event markers to Xaero. */
public final class TectonicMapSync {
    private TectonicMapSync() {
    }

    /**
     * Last event signature sent for each running level, so a server tick can skip
     * the resend when nothing a player could see has changed.
     */
    private static final Map<ServerLevel, Long> LAST_SENT_SIGNATURE = new WeakHashMap<>();

    /** Resend only when the visible event set changes. */
    public static void sendIfChanged(ServerLevel level) {
        // The hash is computed outside the lock. Only the compare-and-store step is synchronized.
        long signature = markerSignature(level);
        synchronized (LAST_SENT_SIGNATURE) {
            // put stores the new signature before the comparison. The first call for a level finds
            // null and always sends.
            Long previous = LAST_SENT_SIGNATURE.put(level, signature);
            if (previous != null && previous == signature) {
                return;
            }
        }
        // send builds a separate payload for each player.
        for (ServerPlayer player : level.m_6907_()) {
            send(player);
        }
    }

    /**
     * Position/kind fingerprint of the event markers the map draws. This is not a
     * dirty flag; it is a cheap enough content hash to catch spawns, moves, fires,
     * and ends without depending on every event-writing call site.
     */
    private static long markerSignature(ServerLevel level) {
        long h = 0xCBF29CE484222325L;
        int count = 0;
        for (Map.Entry<Disaster, HashSet<Disaster.Occurence>> typeEntry : DisasterWorldData.get(level).getOccurenceMap().entrySet()) {
            for (Disaster.Occurence occurrence : typeEntry.getValue()) {
                // Each token folds the packed origin, the label hash, the radius, the width and
                // the fault side. Type, color and isMapAlwaysVisible are not part of it, so a
                // change to only those does not trigger a resend.
                long token = occurrence.getOriginPos().m_121878_();
                token = 31 * token + occurrence.getMapLabel().hashCode();
                token = 31 * token + occurrence.getMapRadius();
                token = 31 * token + occurrence.getMapWidth();
                token = 31 * token + occurrence.getMapFaultSide();
                // Rotating by the running index makes two equal tokens at different positions add
                // different amounts, so the sum also depends on iteration order.
                h += Long.rotateLeft(token, (count++) & 63);
            }
        }
        // Fold in the count so add+remove pairs that sum-cancel still register a change.
        return h ^ count;
    }

    public static void send(ServerPlayer player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        ResourceKey<Level> dimension = level.m_46472_();
        // Players in any other dimension get no payload.
        if (!dimension.equals(Level.f_46428_)) {
            return;
        }

        List<TectonicMapPayload.ActiveDisaster> disasters = new ArrayList<>();
        for (Map.Entry<Disaster, HashSet<Disaster.Occurence>> typeEntry : DisasterWorldData.get(level).getOccurenceMap().entrySet()) {
            Disaster disaster = typeEntry.getKey();
            boolean faultTrace = disaster == Disasters.FAULT_LINE
                    || disaster == Disasters.CONVERGENT_FAULT
                    || disaster == Disasters.DIVERGENT_FAULT;
            int color = disasterColor(disaster);
            // disasterColor returns 0 for types it does not list, and those occurrences are left
            // out of the payload.
            if (color == 0) {
                continue;
            }
            for (Disaster.Occurence occurrence : typeEntry.getValue()) {
                BlockPos origin = occurrence.getOriginPos();
                // Fault events carry a trace-following polyline; point events carry none.
                List<int[]> waypoints = faultTrace ? faultWaypoints(disaster, origin) : List.of();
                disasters.add(new TectonicMapPayload.ActiveDisaster(
                        occurrence.getMapLabel(),
                        origin.m_123341_(),
                        origin.m_123343_(),
                        color,
                        faultTrace,
                        occurrence.getMapRadius(),
                        occurrence.getMapWidth(),
                        occurrence.getMapFaultSide(),
                        occurrence.isMapAlwaysVisible(),
                        waypoints
                ));
            }
        }

        TectonicMapPayload payload = new TectonicMapPayload(
                level.m_7328_(),
                ConfigManager.TECTONIC_PLATE_CELL_SIZE,
                ConfigManager.TECTONIC_PROXIMITY_RADIUS,
                ConfigManager.TECTONIC_AQUIFER_COUNT,
                ConfigManager.TECTONIC_HOTSPOT_COUNT,
                CommandTectonicMap.mapColorNameToRgb(ConfigManager.TECTONIC_CONVERGENT_COLOR),
                CommandTectonicMap.mapColorNameToRgb(ConfigManager.TECTONIC_DIVERGENT_COLOR),
                CommandTectonicMap.mapColorNameToRgb(ConfigManager.TECTONIC_TRANSFORM_COLOR),
                CommandTectonicMap.mapColorNameToRgb(ConfigManager.TECTONIC_AQUIFER_COLOR),
                CommandTectonicMap.mapColorNameToRgb(ConfigManager.TECTONIC_HOTSPOT_COLOR),
                List.copyOf(disasters)
        );
        // The payload is built either way. It is only sent when the player's connection has the
        // channel.
        if (ModNetworking.canSendTo(player)) {
            ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
        }
    }

    /**
     * The polyline of the nearest tectonic boundary around a fault event's origin,
     * clipped to the event type's configured maximum length. Empty when there is no
     * boundary.
     */
    private static List<int[]> faultWaypoints(Disaster disaster, BlockPos origin) {
        // Integer.MAX_VALUE is passed as the third argument to nearestBoundary. A null result
        // gives an empty polyline.
        TectonicManager.TectonicBoundary boundary =
                TectonicManager.nearestBoundary(origin.m_123341_(), origin.m_123343_(), Integer.MAX_VALUE);
        if (boundary == null) {
            return List.of();
        }
        // Any type other than the two named faults uses FAULT_LINE_MAX_LENGTH.
        int maxLength;
        if (disaster == Disasters.CONVERGENT_FAULT) {
            maxLength = ConfigManager.CONVERGENT_FAULT_MAX_LENGTH;
        } else if (disaster == Disasters.DIVERGENT_FAULT) {
            maxLength = ConfigManager.DIVERGENT_FAULT_MAX_LENGTH;
        } else {
            maxLength = ConfigManager.FAULT_LINE_MAX_LENGTH;
        }
        return clipWaypoints(boundary.waypoints, origin.m_123341_(), origin.m_123343_(), maxLength);
    }

    /** Keeps roughly maxLength centered on the origin, walking outward segment by segment. */
    private static List<int[]> clipWaypoints(List<int[]> points, int x, int z, int maxLength) {
        // With fewer than two points, or a nonpositive length, the points come back as an
        // unclipped copy.
        if (points.size() < 2 || maxLength <= 0) {
            return List.copyOf(points);
        }
        // The point closest to the origin is found by squared distance. On a tie, the earliest
        // index is kept.
        int nearest = 0;
        double nearestSq = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double dx = points.get(i)[0] - x;
            double dz = points.get(i)[1] - z;
            double sq = dx * dx + dz * dz;
            if (sq < nearestSq) {
                nearestSq = sq;
                nearest = i;
            }
        }
        int lo = nearest;
        int hi = nearest;
        // Each side may take half the length, rounded down. For example, 101 gives 50.
        int half = maxLength / 2;
        double walked = 0.0;
        // The loop extends hi while the walked total stays at or below half. With points 16 blocks
        // apart and half 50, it accepts 16, 32 and 48 and stops at 64, so hi is nearest+3. The
        // backward loop below likewise sets lo to nearest-3, giving 7 points over 96 blocks.
        for (int i = nearest; i + 1 < points.size(); i++) {
            double len = Math.hypot(points.get(i + 1)[0] - points.get(i)[0], points.get(i + 1)[1] - points.get(i)[1]);
            if (walked + len > half) {
                break;
            }
            walked += len;
            hi = i + 1;
        }
        walked = 0.0;
        for (int i = nearest; i > 0; i--) {
            double len = Math.hypot(points.get(i)[0] - points.get(i - 1)[0], points.get(i)[1] - points.get(i - 1)[1]);
            if (walked + len > half) {
                break;
            }
            walked += len;
            lo = i - 1;
        }
        // hi is inclusive, hence hi + 1. If the first segment on both sides already exceeds half,
        // only the nearest point is returned.
        return List.copyOf(points.subList(lo, hi + 1));
    }

    /**
     * Returns a 24-bit RGB color per marker type, or 0 to exclude the type from the map.
     */
    private static int disasterColor(Disaster disaster) {
        if (disaster == Disasters.CONVERGENT_FAULT) {
            return 0xF9801D;
        }
        if (disaster == Disasters.DIVERGENT_FAULT) {
            return 0xF38BAA;
        }
        if (disaster == Disasters.FAULT_LINE) {
            return 0xB02E26;
        }
        if (disaster == Disasters.VOLCANO) {
            return 0x7B2CBF;
        }
        if (disaster == Disasters.SINKHOLE) {
            return 0x169C9C;
        }
        if (disaster == Disasters.EARTHQUAKE) {
            return 0xFED83D;
        }
        if (disaster == Disasters.METEOR) {
            return 0xF9FFFE;
        }
        return 0;
    }
}
