/*
 * Checks road generation against a tectonic map made for the test: it regenerates the map with a
 * plate cell size of 256 in place of the configured one, picks a boundary whose ninth waypoint
 * lies well inside the test area, moves the player there and reads the blocks at heights 63 and
 * 62. It then looks for a loaded chunk with no boundary in reach and requires its surface to be
 * untouched. The finally block rebuilds the map from the configured values and returns the player
 * to the origin, so later tests that share the host see the usual map.
 */
package com.ixtaren.immersiveinfrastructure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ixtaren.extremedisasters.ConfigManager;
import com.ixtaren.extremedisasters.TectonicManager;

import host.Host;
import host.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;

/** R1: newly generated overworld chunks get a road along the tectonic boundaries (area x -1500..-1000, z 7000..8000). */
class RoadsTest {
    private final Host host = TestHost.get();
    private final ServerLevel overworld = host.server.m_129783_();

    /**
     * Reads the block at the fixed height 63, the level the road surface is expected on in this
     * area.
     */
    private Block top(int x, int z) {
        return overworld.m_8055_(new BlockPos(x, 63, z)).m_60734_();
    }

    @Test
    void freshChunksOnABoundaryGetItsRoadAndOthersAreUntouched() {
        TectonicManager.generate(overworld.m_7328_(), 256, ConfigManager.TECTONIC_AQUIFER_COUNT, ConfigManager.TECTONIC_HOTSPOT_COUNT);
        try {
            // Waypoint 8 must sit more than 50 blocks inside each edge of the searched area, e.g.
            // x strictly between -1450 and -1050; a boundary with fewer than nine waypoints makes
            // get(8) throw, and no match at all fails the test through orElseThrow.
            TectonicManager.TectonicBoundary boundary = TectonicManager.getBoundariesInArea(-1500, -1000, 7000, 8000).stream()
                    .filter(b -> b.waypoints.get(8)[0] > -1450 && b.waypoints.get(8)[0] < -1050
                            && b.waypoints.get(8)[1] > 7050 && b.waypoints.get(8)[1] < 7950).findFirst().orElseThrow();
            int x = boundary.waypoints.get(8)[0], z = boundary.waypoints.get(8)[1];
            // The +0.5 puts the player in the middle of the waypoint's block.
            host.teleport(x + 0.5, 64, z + 0.5, Level.f_46428_);

            // The switch expression has no default, so a new BoundaryType constant stops this from
            // compiling until it gets its own surface block.
            Block surface = switch (boundary.type) {
                case CONVERGENT -> Blocks.f_50652_;
                case DIVERGENT -> Blocks.f_49994_;
                case TRANSFORM -> Blocks.f_50069_;
            };
            // Five wide around the waypoint, on the surface, with its fill below.
            for (int d = -2; d <= 2; d++) {
                // Together the two checks cover a plus shape of nine blocks, five along x and five
                // along z, with the centre read twice.
                assertEquals(surface, top(x + d, z), "at " + (x + d) + ", " + z);
                assertEquals(surface, top(x, z + d), "at " + x + ", " + (z + d));
            }
            // Under the centre, a divergent road has the convergent surface block and the other
            // two types have the transform surface block.
            assertEquals(boundary.type == TectonicManager.BoundaryType.DIVERGENT ? Blocks.f_50652_ : Blocks.f_50069_,
                    overworld.m_8055_(new BlockPos(x, 62, z)).m_60734_());

            // A chunk whose middle is 30 blocks from every boundary keeps its grass.
            ChunkPos far = overworld.loadedChunks().stream().map(LevelChunk::m_7697_)
                    .filter(c -> TectonicManager.nearestBoundary(c.m_151390_(), c.m_151393_(), 30 * 30) == null).findFirst().orElseThrow();
            // nearestBoundary gets its limit squared, 30 * 30 = 900; a null answer means no
            // boundary is that close, and every column of the chosen chunk must then read the same
            // block at height 63.
            for (int bx = far.m_45604_(); bx <= far.m_45608_(); bx++) {
                for (int bz = far.m_45605_(); bz <= far.m_45609_(); bz++) {
                    assertEquals(Blocks.f_50440_, top(bx, bz));
                }
            }
        } finally {
            // Runs even after a failed assertion, so other tests get the map built from the
            // configured cell size.
            TectonicManager.generate(overworld.m_7328_(), ConfigManager.TECTONIC_PLATE_CELL_SIZE,
                    ConfigManager.TECTONIC_AQUIFER_COUNT, ConfigManager.TECTONIC_HOTSPOT_COUNT);
            host.teleport(0.5, 64, 0.5, Level.f_46428_);
        }
    }
}
