// Stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity (the game is not served here): a block
// that falls under gravity each tick, places itself where it lands and is then removed.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    /** time */
    public int f_31942_;
    /** dropItem */
    public boolean f_31943_ = true;
    private final BlockState blockState;

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        super(level, 0.98F, 0.98F);
        this.blockState = state;
        m_6034_(x, y, z);
    }

    /** fall: the block leaves its place (its fluid stays) and falls from there */
    public static FallingBlockEntity m_201971_(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, state);
        level.m_7731_(pos, state.m_60819_().m_76188_(), 3);
        level.m_7967_(entity);
        return entity;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_31942_++;
        Vec3 v = m_20184_();
        double vx = v.f_82479_, vy = v.f_82480_ - 0.04, vz = v.f_82481_;
        if (y + vy < level.m_141937_() || f_31942_ > 600) {
            m_146870_();
            return;
        }
        // Moves in steps of at most half a block: a wall stops the sideways motion, and a block
        // under it stops the fall, where it lands.
        int steps = (int) Math.ceil(Math.max(Math.abs(vx), Math.max(Math.abs(vy), Math.abs(vz))) / 0.5);
        for (int i = 0; i < steps; i++) {
            if (blocked(x + vx / steps, y + vy / steps, z + vz / steps)) {
                if (vy < 0 && blocked(x, y + vy / steps, z)) {
                    land();
                    return;
                }
                vx = 0;
                vz = 0;
            }
            m_6034_(x + vx / steps, y + vy / steps, z + vz / steps);
        }
        m_20334_(vx * 0.98, vy * 0.98, vz * 0.98);
    }

    private boolean blocked(double px, double py, double pz) {
        return level.m_8055_(BlockPos.m_274561_(px, py, pz)).m_280555_();
    }

    /** Places its block in the cell it stands in when that cell is free or liquid, then is removed. */
    private void land() {
        BlockPos landing = m_20183_();
        BlockState there = level.m_8055_(landing);
        if (there.m_60795_() || !there.m_60819_().m_76178_() || !there.m_280555_()) {
            level.m_7731_(landing, blockState, 3);
        }
        m_146870_();
    }
}
