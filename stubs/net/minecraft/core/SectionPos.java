// Stand-in for Minecraft's net.minecraft.core.SectionPos (the game is not served here): a 16-cube section position.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

public class SectionPos extends Vec3i {
    private SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    /** of(ChunkPos, sectionY) */
    public static SectionPos m_123196_(ChunkPos pos, int sectionY) {
        return new SectionPos(pos.f_45578_, sectionY, pos.f_45579_);
    }
}
