// Stand-in for Minecraft's net.minecraft.world.entity.LightningBolt (the game is not served here): a bolt that sets
// fire where it strikes and is gone after a few ticks.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class LightningBolt extends Entity {
    private int life = 2;

    public LightningBolt(Level level) {
        super(level, 0.0F, 0.0F);
    }

    @Override
    public void m_8119_() {
        if (life-- == 2) {
            BlockPos pos = m_20183_();
            if (level.m_8055_(pos).m_60795_() && !level.m_8055_(pos.m_7495_()).m_60795_()) {
                level.m_7731_(pos, Blocks.f_50083_.m_49966_(), 3);
            }
        } else if (life < 0) {
            m_146870_();
        }
    }
}
