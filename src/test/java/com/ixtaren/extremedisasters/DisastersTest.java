/*
 * Spawns each disaster with the endisaster command in the flat area east of the origin, ticks the
 * server until it ends, and reads the terrain it left through the surface heightmap. An untouched
 * column has its top at 63. Config is narrowed first, by set for one field and by only for a list
 * of types, and each change queues an undo action. back() clears the host, runs those actions
 * newest first, then returns the player to the origin. spawn raises the column budget so terrain
 * work ends quickly; scan and sunk sum up a disc of columns around a point.
 */
package com.ixtaren.extremedisasters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import host.TestHost;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** D1-D8 and S12: each disaster from its spawn command to its end (area x 2000..6000, z -3000..3000). */
class DisastersTest {
    private final Host host = TestHost.get();
    private final ServerLevel level = host.server.m_129783_();
    /**
     * Actions that put back each config change, in the order the changes were made.
     */
    private final List<Runnable> undo = new ArrayList<>();

    @AfterEach
    void back() {
        TestHost.clear();
        // Newest first, so a field changed twice ends with its value from before the test.
        Collections.reverse(undo);
        undo.forEach(Runnable::run);
        host.teleport(0.5, 64, 0.5, Level.f_46428_);
    }

    private void set(String field, Object value) throws ReflectiveOperationException {
        var f = ConfigManager.class.getField(field);
        // The old value is read before the write, so the undo action restores exactly it.
        Object old = f.get(null);
        f.set(null, value);
        undo.add(() -> {
            try {
                f.set(null, old);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private <T> void only(List<T> list, T item) {
        // The list object itself is refilled, not replaced, so code holding a reference to it sees
        // the one item. The copy lets the undo bring back the old entries.
        List<T> old = new ArrayList<>(list);
        list.clear();
        list.add(item);
        undo.add(() -> {
            list.clear();
            list.addAll(old);
        });
    }

    /** Spawns with the command (near the player where the disaster needs loaded chunks), fast. */
    private void spawn(String name, int x, int z, boolean near) {
        // A disaster that needs loaded chunks gets the player beside it first.
        if (near) host.teleport(x + 0.5, 64, z + 0.5, Level.f_46428_);
        // Lifts the per-tick column budget to 5000 so the disaster's terrain work finishes in few
        // ticks.
        host.command("endisaster columnsPerTick 5000");
        // Always uses the xyz form, at y 64.
        assertEquals(1, host.command("endisaster spawn " + name + " " + x + " 64 " + z));
    }

    private java.util.Set<Disaster.Occurence> running(Disaster d) {
        return DisasterWorldData.get(level).getOccurenceMap().getOrDefault(d, new java.util.HashSet<>());
    }

    private void runToEnd(Disaster d, int maxTicks) {
        // Stops as soon as no occurrence remains, or after maxTicks.
        for (int i = 0; i < maxTicks && !running(d).isEmpty(); i++) host.tick(1);
        assertTrue(running(d).isEmpty(), d + " still running after " + maxTicks + " ticks");
        host.tick(40); // what is still falling lands
    }

    private int top(int x, int z) {
        // The WORLD_SURFACE height is the first free y above the column, so minus 1 gives its top
        // block: 63 on the flat ground.
        return level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
    }

    private Block block(int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    /** {min top, max top, columns whose top is the given block} within r of (x, z). */
    private int[] scan(int x, int z, int r, Block topBlock) {
        // Starts at the extremes so the first column sets both the minimum and the maximum.
        int[] s = {Integer.MAX_VALUE, Integer.MIN_VALUE, 0};
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Only columns within the disc of radius r count: r = 3 covers 29 columns.
                if (dx * dx + dz * dz > r * r) continue;
                int t = top(x + dx, z + dz);
                s[0] = Math.min(s[0], t);
                s[1] = Math.max(s[1], t);
                if (block(x + dx, t, z + dz) == topBlock) s[2]++;
            }
        }
        return s;
    }

    @Test
    void sinkholeSinksAPitWithWaterOnItsFloor() throws ReflectiveOperationException {
        set("SINKHOLE_RADIUS_MIN", 3);
        set("SINKHOLE_RADIUS_MAX", 3);
        spawn("Sinkhole", 4000, -2500, true);
        runToEnd(Disasters.SINKHOLE, 3000);
        // Below y 0, far under the flat ground's 63.
        assertTrue(top(4000, -2500) < 0, "the pit is deep");
        // Five blocks east lies outside the radius of 3.
        assertEquals(63, top(4005, -2500), "the ground beside it stays");
        assertTrue(scan(4000, -2500, 3, Blocks.f_49990_)[2] > 0, "water lies on the pit's floor");
    }

    @Test
    void earthquakeDropsOverhangsAndLeavesFlatGround() {
        // A shake of radius 2 reaches the columns within one block of its origin; an overhang covers half of them.
        only(ConfigManager.EARTHQUAKE_MAGNITUDES, new EarthquakeMagnitudeConfig(1, 1.0, 2, 60, 16));
        for (int dx = 0; dx <= 1; dx++) {
            // The overhang sits at y 66 over x 4000 to 4001 and z -1502 to -1498, with air at 64
            // and 65 between it and the ground.
            for (int dz = -2; dz <= 2; dz++) level.m_7731_(new BlockPos(4000 + dx, 66, -1500 + dz), Blocks.f_50652_.m_49966_(), 3);
        }
        spawn("Earthquake", 4000, -1500, true);
        runToEnd(Disasters.EARTHQUAKE, 100);
        for (int dz = -1; dz <= 1; dz++) {
            assertEquals(Blocks.f_50016_, block(4000, 66, -1500 + dz), "the overhang fell");
            assertEquals(Blocks.f_50652_, block(4001, 64, -1500 + dz), "and landed on the ground");
            assertEquals(63, top(3999, -1500 + dz), "flat ground stays");
        }
        // At x 4000, z -1498 is two blocks out, beyond the one-block reach.
        assertEquals(Blocks.f_50652_, block(4000, 66, -1498), "out of the shake's reach");
    }

    @Test
    void volcanoRisesErupts_thenSkipsToItsEnd() throws ReflectiveOperationException {
        // A single volcano type, so the outcome does not depend on which type is picked.
        only(ConfigManager.VOLCANO_TYPES, new VolcanoTypeConfig("small", 1, 10, 12, 8, 10));
        set("VOLCANO_CRATER_RADIUS_MIN", 3);
        set("VOLCANO_CRATER_RADIUS_MAX", 3);
        spawn("Volcano", 4200, 2500, true);
        Disaster.Occurence volcano = running(Disasters.VOLCANO).iterator().next();
        // Two ticks in, the volcano still waits on the tremor it started.
        host.tick(2);
        assertEquals("TREMORS", volcano.getStatusInfo(), "it waits for the tremor it started");
        // Up to 2000 ticks for the tremors to end, then up to 2000 more for the eruption to begin.
        for (int i = 0; i < 2000 && "TREMORS".equals(volcano.getStatusInfo()); i++) host.tick(1);
        assertTrue(running(DisasterVolcano.TREMOR_DISASTER).isEmpty(), "and builds once that has finished");
        for (int i = 0; i < 2000 && !"ERUPTING".equals(volcano.getStatusInfo()); i++) host.tick(1);
        host.tick(20);
        assertEquals("ERUPTING", volcano.getStatusInfo());
        // Top of the origin column, which the next checks expect to be the lava in the shaft.
        int origin = top(4200, 2500);
        // Eight blocks out, beyond the crater radius of 3, the ground is raised above 63.
        assertTrue(top(4200, 2508) > 63, "the cone is lifted");
        assertEquals(Blocks.f_49991_, block(4200, 0, 2500), "a lava shaft runs through it");
        assertEquals(Blocks.f_49991_, block(4200, origin, 2500));
        // Five blocks out, past the crater's edge, lava tops the column.
        assertEquals(Blocks.f_49991_, block(4205, top(4205, 2500), 2500), "lava overflows the crater");
        // Each skip advances one stage and 40 ticks let its changes run; 40 rounds bound the loop.
        for (int i = 0; i < 40 && !running(Disasters.VOLCANO).isEmpty(); i++) {
            host.command("endisaster skip Volcano");
            host.tick(40);
            if ("DORMANT".equals(volcano.getStatusInfo())) {
                assertEquals(Blocks.f_50137_, block(4200, top(4200, 2500), 2500), "a dormant volcano is capped with basalt");
            }
        }
        assertTrue(running(Disasters.VOLCANO).isEmpty(), "the volcano became extinct");
        // Once the volcano is extinct, the shaft at y 0 is empty again.
        assertEquals(Blocks.f_50016_, block(4200, 0, 2500), "its lava drained away");
    }

    @Test
    void volcanicBombsBlowCratersAndThrowDebris() {
        only(ConfigManager.VOLCANO_BOMB_TYPES, BombTypeConfig.parse("minecraft:obsidian,1,minecraft:basalt,4,4,0.3,0.6,3.0,0.2,0.4,0.6,0.8,,0"));
        spawn("VolcanoBombTest", 3000, 2500, false);
        runToEnd(Disasters.VOLCANIC_BOMB, 400);
        // In a disc of radius 40, the lowest top shows the craters and basalt tops show the debris
        // named in the parsed type.
        int[] s = scan(3000, 2500, 40, Blocks.f_50137_);
        assertTrue(s[0] < 62, "craters");
        assertTrue(s[2] > 0, "debris landed");

        // Bombs in neighbouring chunks share forced chunks: the first to land keeps the other's loaded.
        List<DisasterVolcanicBomb.BombTracker> trackers = new ArrayList<>();
        // z -2500 and -2484 are 16 blocks apart, in the neighbouring chunk rows -157 and -156.
        FallingBlockEntity landed = FallingBlockEntity.m_201971_(level, new BlockPos(3000, 200, -2500), Blocks.f_50080_.m_49966_());
        FallingBlockEntity flying = FallingBlockEntity.m_201971_(level, new BlockPos(3000, 200, -2484), Blocks.f_50080_.m_49966_());
        DisasterVolcanicBomb.trackBomb(level, landed, trackers, 0);
        DisasterVolcanicBomb.trackBomb(level, flying, trackers, 0);
        // The first bomb is removed, as if it had landed.
        landed.m_146870_();
        DisasterVolcanicBomb.tickBombTrackers(level, trackers, 1);
        level.updateChunks();
        assertTrue(level.m_7232_(3000 >> 4, -2484 >> 4), "the bomb in flight keeps its chunk");
        // The second bomb is removed too, and the trackers are ticked again with both bombs gone.
        flying.m_146870_();
        DisasterVolcanicBomb.tickBombTrackers(level, trackers, 2);
    }

    @Test
    void meteorShowerStrikesAroundItsOrigin() throws ReflectiveOperationException {
        // A single meteor type, parsed from its config line.
        only(ConfigManager.METEOR_TYPES, MeteorTypeConfig.parse("minecraft:obsidian,1,minecraft:gravel,6,6,0.6,0.8,5.0,0.0,0.0,10.0,10.0,,0"));
        set("METEOR_COUNT_MIN", 2);
        set("METEOR_COUNT_MAX", 2);
        set("METEOR_INTERVAL_MIN_TICKS", 20);
        set("METEOR_INTERVAL_MAX_TICKS", 20);
        set("METEOR_IMPACT_RADIUS", 0);
        // Two meteors fall 20 ticks apart with an impact radius of 0, and the crater is expected
        // within 2 blocks of the origin.
        spawn("MeteorShower", 5200, 2000, false);
        runToEnd(Disasters.METEOR, 1000);
        // The lowest top within radius 2 is below 60.
        assertTrue(scan(5200, 2000, 2, Blocks.f_50016_)[0] < 60, "a crater at the impact point");
        assertTrue(scan(5200, 2000, 60, Blocks.f_50080_)[2] > 0, "the meteors landed");
        assertTrue(scan(5200, 2000, 40, Blocks.f_49994_)[2] > 0, "debris was thrown out");
    }

    /** An interior waypoint of a boundary of that type in this area: the nearest boundary there is that one. */
    private static int[] waypoint(TectonicManager.BoundaryType type) {
        // Boundaries in this class's area: x 2000 to 6000, z -3000 to 3000.
        for (TectonicManager.TectonicBoundary b : TectonicManager.getBoundariesInArea(2000, 6000, -3000, 3000)) {
            // The first and last waypoints are skipped, and for a boundary of another type this
            // inner loop ends at once.
            for (int i = 1; b.type == type && i < b.waypoints.size() - 1; i++) {
                int[] w = b.waypoints.get(i);
                TectonicManager.TectonicBoundary nearest = TectonicManager.nearestBoundary(w[0], w[1], 1);
                // The point must lie at least 300 blocks inside the area's edges and have this
                // boundary as its nearest.
                if (w[0] > 2300 && w[0] < 5700 && Math.abs(w[1]) < 2700 && nearest != null && nearest.key == b.key) return w;
            }
        }
        // Fails the test when the layout has no boundary of this type that fits.
        throw new IllegalStateException("no " + type + " boundary in the area");
    }

    @Test
    void faultLineLiftsOneSideOfTheBoundary() throws ReflectiveOperationException {
        set("FAULT_LINE_CURVE_WIDTH_MIN", 6);
        set("FAULT_LINE_CURVE_WIDTH_MAX", 6);
        set("FAULT_LINE_MIN_LIFT", 3);
        set("FAULT_LINE_MAX_LIFT", 3);
        int[] w = waypoint(TectonicManager.BoundaryType.TRANSFORM);
        spawn("FaultLine", w[0], w[1], false);
        runToEnd(Disasters.FAULT_LINE, 600);
        int[] s = scan(w[0], w[1], 4, Blocks.f_50016_);
        // A lift of 3 over the flat 63 gives a highest top of 66 within 4 blocks.
        assertEquals(66, s[1], "the scarp rises by its lift at the line");
        assertEquals(63, s[0], "the other side stays");
    }

    @Test
    void convergentFaultRaisesARidgeOnBothSides() throws ReflectiveOperationException {
        set("CONVERGENT_FAULT_CURVE_WIDTH_MIN", 6);
        set("CONVERGENT_FAULT_CURVE_WIDTH_MAX", 6);
        set("CONVERGENT_FAULT_MIN_LIFT", 3);
        set("CONVERGENT_FAULT_MAX_LIFT", 3);
        int[] w = waypoint(TectonicManager.BoundaryType.CONVERGENT);
        spawn("ConvergentFault", w[0], w[1], false);
        runToEnd(Disasters.CONVERGENT_FAULT, 600);
        assertEquals(66, top(w[0], w[1]), "the ridge's crest");
        // Every column within 2 blocks rose to at least 65.
        assertTrue(scan(w[0], w[1], 2, Blocks.f_50016_)[0] >= 65, "both sides rise");
        // Within 12 blocks the lowest top is back at 63.
        assertEquals(63, scan(w[0], w[1], 12, Blocks.f_50016_)[0], "the plain beyond stays");
    }

    @Test
    void divergentFaultSinksATroughWithLavaInItsSlot() throws ReflectiveOperationException {
        set("DIVERGENT_FAULT_CURVE_WIDTH_MIN", 6);
        set("DIVERGENT_FAULT_CURVE_WIDTH_MAX", 6);
        set("DIVERGENT_FAULT_MIN_SINK", 3);
        set("DIVERGENT_FAULT_MAX_SINK", 3);
        set("DIVERGENT_FAULT_LAVA_MIN_SIZE", 2);
        int[] w = waypoint(TectonicManager.BoundaryType.DIVERGENT);
        spawn("DivergentFault", w[0], w[1], false);
        runToEnd(Disasters.DIVERGENT_FAULT, 600);
        // The top block there is at -63, so the column is open all the way down.
        assertEquals(-63, top(w[0], w[1]), "the slot is open down to its floor");
        assertEquals(Blocks.f_49991_, block(w[0], -63, w[1]), "where lava lies");
        int[] s = scan(w[0], w[1], 4, Blocks.f_50016_);
        // Within 4 blocks the highest top lies strictly between 58 and 63.
        assertTrue(s[1] < 63 && s[1] > 58, "the trough's sides sank");
        assertEquals(63, scan(w[0], w[1], 12, Blocks.f_50016_)[1], "the plain beyond stays");
    }

    /** The lowered blocks of the 13 columns of a radius-2 sinkhole. */
    private int sunk(int x, int z) {
        // Sums, for each column, the blocks below the flat top of 63. The columns with dx^2 + dz^2
        // <= 4 are 13: 5 at dx 0, 3 at each of dx 1 and -1, and 1 at each of dx 2 and -2.
        int n = 0;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) if (dx * dx + dz * dz <= 4) n += 63 - top(x + dx, z + dz);
        }
        return n;
    }

    @Test
    void occurencesShareTheColumnBudget() throws ReflectiveOperationException {
        set("SINKHOLE_RADIUS_MIN", 2);
        set("SINKHOLE_RADIUS_MAX", 2);
        set("MAX_COLUMNS_PER_TICK", 0);
        // 40 blocks apart, so the two radius-2 pits do not overlap.
        spawn("Sinkhole", 4000, -2000, true);
        spawn("Sinkhole", 4040, -2000, true);
        // Each asks for one column a tick; with no cap both get it, so together they edit more than one a tick.
        host.command("endisaster columnsPerTick 1");
        host.tick(200);
        int a = sunk(4000, -2000), b = sunk(4040, -2000);
        // Both pits sank, and together by more than 200 blocks over 200 ticks.
        assertTrue(a > 0 && b > 0 && a + b > 200, a + " + " + b);
        // A cap of one column a tick bounds the sum, and the round robin lets both go on.
        ConfigManager.MAX_COLUMNS_PER_TICK = 1;
        // A high per-occurrence budget, so only the cap limits the columns.
        host.command("endisaster columnsPerTick 5000");
        host.tick(200);
        // Counts only what sank in this second stretch of 200 ticks.
        int a2 = sunk(4000, -2000) - a, b2 = sunk(4040, -2000) - b;
        // Both pits advanced, and their sum stays within 200.
        assertTrue(a2 > 0 && b2 > 0 && a2 + b2 <= 200, a2 + " + " + b2);
    }
}
