// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess (the game is not served here): a chunk's
// sections from y -64 to 319; heights are read from the stored blocks.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * Stores blocks in 24 fixed sections starting at y -64, while the game takes the height range from
 * the level. getHeight scans the column's stored blocks from the top on every call, not stored
 * heightmaps, and the set of block-entity positions is always empty.
 */
public abstract class ChunkAccess implements BlockGetter {
    public static final int MIN_Y = -64;
    public static final int SECTIONS = 24;
    protected final ChunkPos pos;
    protected final LevelChunkSection[] sections;
    protected boolean unsaved;
    protected boolean lightCorrect = true;
    protected long inhabitedTime;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);

    protected ChunkAccess(ChunkPos pos, LevelChunkSection[] sections) {
        this.pos = pos;
        this.sections = sections;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return pos;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return MIN_Y;
    }

    /** getMaxBuildHeight */
    public int m_151558_() {
        return MIN_Y + SECTIONS * 16;
    }

    /** getSectionsCount */
    public int m_151559_() {
        return SECTIONS;
    }

    /** getSectionIndex */
    public int m_151564_(int y) {
        return (y >> 4) - (MIN_Y >> 4);
    }

    /** getSection */
    public LevelChunkSection m_183278_(int index) {
        return sections[index];
    }

    /** getSections */
    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        int i = m_151564_(pos.m_123342_());
        if (i < 0 || i >= SECTIONS) {
            return Blocks.f_50016_.m_49966_();
        }
        return sections[i].m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    /** setBlockState: the old state, or null when nothing changed */
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        int i = m_151564_(pos.m_123342_());
        if (i < 0 || i >= SECTIONS) {
            return null;
        }
        BlockState old = sections[i].m_62991_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state, false);
        if (old == state) {
            return null;
        }
        unsaved = true;
        return old;
    }

    /** getHeight(type, localX, localZ): the y of the column's top block of that type, or one below the floor */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        for (int i = SECTIONS - 1; i >= 0; i--) {
            LevelChunkSection section = sections[i];
            if (section.m_188008_()) {
                continue;
            }
            for (int y = 15; y >= 0; y--) {
                if (type.counts(section.m_62982_(x & 15, y, z & 15))) {
                    return MIN_Y + (i << 4) + y;
                }
            }
        }
        return MIN_Y - 1;
    }

    /** getOrCreateHeightmapUnprimed */
    public Heightmap m_6005_(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap());
    }

    /** setUnsaved */
    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /** isUnsaved */
    public boolean m_6344_() {
        return unsaved;
    }

    /** setLightCorrect */
    public void m_8094_(boolean lightCorrect) {
        this.lightCorrect = lightCorrect;
    }

    /** getInhabitedTime */
    public long m_6319_() {
        return inhabitedTime;
    }

    /** incrementInhabitedTime */
    public void m_187632_(long amount) {
        inhabitedTime += amount;
    }

    /** getBlockEntitiesPos: no block entities stand in these chunks */
    public Set<BlockPos> m_5928_() {
        return Collections.emptySet();
    }
}
