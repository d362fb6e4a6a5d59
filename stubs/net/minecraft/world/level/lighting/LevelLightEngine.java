// Stand-in for Minecraft's net.minecraft.world.level.lighting.LevelLightEngine (the game is not served here): no light
// is computed; the positions it is asked to check are counted.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    public long checks;

    /** checkBlock */
    public void m_7174_(BlockPos pos) {
        checks++;
    }
}
