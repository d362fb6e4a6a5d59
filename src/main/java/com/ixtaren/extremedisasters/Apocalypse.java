package com.ixtaren.extremedisasters;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * A global mega-event.
 *
 * <h3>Key behaviour:</h3>
 * <ul>
 *   <li>Only ever one active apocalypse at a time (enforced by
 *       {@link #canSpawnHere}).</li>
 *   <li>Effects are <em>global</em> — the disaster occurence controls which chunks
 *       or dimensions are affected.</li>
 * </ul>
 *
 * Concrete sub-classes:
 * <ul>
 *   <li>{@link ApocalypseFlood} — rising water or lava</li>
 *   <li>{@link ApocalypseNone}  — nothing happens</li>
 * </ul>
 */
public abstract class Apocalypse extends Disaster {

    // Apocalypses have no spawn interval of their own.
    @Override
    public final Integer getDefaultTicksBetweenSpawns() { return null; }

    /**
     * Relative probability weight within the apocalypse selection pool.
     */
    public abstract int getApocalypseWeight();

    /**
     * Returns false as soon as any apocalypse type, this one included, has a non-empty occurrence
     * list in this level. A missing list counts as none running, and the position is never
     * consulted.
     */
    @Override
    public boolean canSpawnHere(Level level, BlockPos pos) {
        // Never allow two apocalypses to run at the same time.
        var map = DisasterWorldData.get(level).getOccurenceMap();
        for (Disaster d : Disaster.DISASTERS) {
            if (!(d instanceof Apocalypse)) continue;
            var occurrences = map.get(d);
            if (occurrences != null && !occurrences.isEmpty()) return false;
        }
        return true;
    }

    /**
     * Final, so no apocalypse subclass can turn itself into a local disaster.
     */
    @Override
    public final boolean isGlobal() { return true; }
}
