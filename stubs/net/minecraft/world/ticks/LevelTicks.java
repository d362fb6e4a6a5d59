// Stand-in for Minecraft's net.minecraft.world.ticks.LevelTicks (the game is not served here): scheduled block ticks,
// of which the mods only clear areas; nothing here schedules any.
package net.minecraft.world.ticks;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class LevelTicks<T> {
    public int cleared;

    /** clearArea */
    public void m_193234_(BoundingBox box) {
        cleared++;
    }
}
