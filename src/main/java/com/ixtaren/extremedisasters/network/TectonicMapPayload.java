/*
 * Carries the tectonic settings and the active event markers from server to client. encode writes
 * the fields in a fixed order, and the buffer constructor reads them back through read in that
 * same order, so a field must be added, removed or reordered in both places together.
 */
package com.ixtaren.extremedisasters.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Runtime tectonic descriptor plus active-disaster markers for a Xaero map overlay. */
public record TectonicMapPayload(
        long seed,
        int cellSize,
        int proximityRadius,
        int aquiferCount,
        int hotspotCount,
        int convergentColor,
        int divergentColor,
        int transformColor,
        int aquiferColor,
        int hotspotColor,
        List<ActiveDisaster> activeDisasters
) {
    /**
     * One map marker. faultSide goes over the wire as a single byte and is read back
     * sign-extended, so only values from -128 to 127 arrive unchanged; for example, 200 arrives as
     * -56.
     */
    public record ActiveDisaster(
            String name,
            int x,
            int z,
            int color,
            boolean fault,
            int radius,
            int width,
            int faultSide,
            boolean alwaysVisible,
            // Fault-trace polyline around the event. Non-empty only for fault-line
            // events (each point an x,z block coordinate). Clipped server-side to the
            // event's configured maximum length to keep the packet small.
            List<int[]> waypoints
    ) {
    }

    /**
     * A record constructor must begin with this(...), so the decoded record from read is unpacked
     * through the private copy constructor below.
     */
    public TectonicMapPayload(FriendlyByteBuf buffer) {
        this(read(buffer));
    }

    private TectonicMapPayload(TectonicMapPayload source) {
        this(source.seed, source.cellSize, source.proximityRadius,
                source.aquiferCount, source.hotspotCount,
                source.convergentColor, source.divergentColor, source.transformColor,
                source.aquiferColor, source.hotspotColor, source.activeDisasters);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeLong(seed);
        // Counts, sizes, radii and widths use m_130130_, while seed and colors use fixed-width
        // writes; read must call m_130242_ at each position where m_130130_ is written here.
        buffer.m_130130_(cellSize);
        buffer.m_130130_(proximityRadius);
        buffer.m_130130_(aquiferCount);
        buffer.m_130130_(hotspotCount);
        buffer.writeInt(convergentColor);
        buffer.writeInt(divergentColor);
        buffer.writeInt(transformColor);
        buffer.writeInt(aquiferColor);
        buffer.writeInt(hotspotColor);
        buffer.m_130130_(activeDisasters.size());
        for (ActiveDisaster disaster : activeDisasters) {
            // The 128 limit matches the m_130136_(128) call in read.
            buffer.m_130072_(disaster.name, 128);
            buffer.writeInt(disaster.x);
            buffer.writeInt(disaster.z);
            buffer.writeInt(disaster.color);
            buffer.writeBoolean(disaster.fault);
            buffer.m_130130_(disaster.radius);
            buffer.m_130130_(disaster.width);
            buffer.writeByte(disaster.faultSide);
            buffer.writeBoolean(disaster.alwaysVisible);
            buffer.m_130130_(disaster.waypoints.size());
            for (int[] point : disaster.waypoints) {
                buffer.writeInt(point[0]);
                buffer.writeInt(point[1]);
            }
        }
    }

    private static TectonicMapPayload read(FriendlyByteBuf buffer) {
        long seed = buffer.readLong();
        int cellSize = buffer.m_130242_();
        int proximityRadius = buffer.m_130242_();
        int aquiferCount = buffer.m_130242_();
        int hotspotCount = buffer.m_130242_();
        int convergentColor = buffer.readInt();
        int divergentColor = buffer.readInt();
        int transformColor = buffer.readInt();
        int aquiferColor = buffer.readInt();
        int hotspotColor = buffer.readInt();
        // The cap limits how many entries are read and allocated. A count of 10000 gives 4096
        // markers.
        int count = Math.min(buffer.m_130242_(), 4096);
        List<ActiveDisaster> disasters = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            String label = buffer.m_130136_(128);
            int x = buffer.readInt();
            int z = buffer.readInt();
            int color = buffer.readInt();
            boolean faultModel = buffer.readBoolean();
            int vectorRadius = buffer.m_130242_();
            int vectorWidth = buffer.m_130242_();
            int vectorSide = buffer.readByte();
            boolean alwaysVisible = buffer.readBoolean();
            // The same 4096 cap applies to each marker's polyline points.
            int pointCount = Math.min(buffer.m_130242_(), 4096);
            List<int[]> waypoints = new ArrayList<>(pointCount);
            for (int j = 0; j < pointCount; j++) {
                waypoints.add(new int[]{buffer.readInt(), buffer.readInt()});
            }
            // List.copyOf gives the decoded record unmodifiable lists.
            disasters.add(new ActiveDisaster(label, x, z, color, faultModel, vectorRadius,
                    vectorWidth, vectorSide, alwaysVisible, List.copyOf(waypoints)));
        }
        return new TectonicMapPayload(
                seed, cellSize, proximityRadius, aquiferCount, hotspotCount,
                convergentColor, divergentColor, transformColor, aquiferColor, hotspotColor,
                List.copyOf(disasters));
    }
}
