// Stand-in for Minecraft's net.minecraft.world.level.Level (the game is not served here): a dimension of chunks,
// read and written through their sections, with its entities, time, random, rules and heights.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    /** random */
    public final RandomSource f_46441_;
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected final List<Entity> entities = new ArrayList<>();
    protected final LevelLightEngine lightEngine = new LevelLightEngine();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** getGameTime */
    public long m_46467_() {
        return gameTime;
    }

    /** getServer */
    public abstract MinecraftServer m_7654_();

    /** hasChunk: the chunk is loaded */
    public abstract boolean m_7232_(int chunkX, int chunkZ);

    /** getChunk: loads or generates it when needed */
    public abstract LevelChunk m_6325_(int chunkX, int chunkZ);

    /** isLoaded(BlockPos) */
    public boolean m_46749_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            return Blocks.f_50016_.m_49966_();
        }
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }

    /** setBlock: false outside the build height or when nothing changed */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            return false;
        }
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_6978_(pos, state, false) != null;
    }

    /** getHeight(type, x, z): the first free y above the column's top block of that type */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return m_6325_(x >> 4, z >> 4).m_5885_(type, x & 15, z & 15) + 1;
    }

    /** getHeightmapPos */
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** canSeeSky: nothing but air above */
    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_());
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return -64;
    }

    /** getMaxBuildHeight */
    public int m_151558_() {
        return 320;
    }

    /** getMinSection */
    public int m_151560_() {
        return m_141937_() >> 4;
    }

    /** getMaxSection (exclusive) */
    public int m_151561_() {
        return ((m_151558_() - 1) >> 4) + 1;
    }

    /** getSeaLevel */
    public int m_5736_() {
        return 63;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** explode: with block interaction, clears the blocks within the power's radius except bedrock */
    public Explosion m_254849_(Entity source, double x, double y, double z, float power, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(x, y, z, power);
        if (interaction != ExplosionInteraction.NONE && power > 0) {
            int r = (int) Math.ceil(power);
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (dx * dx + dy * dy + dz * dz > power * power) continue;
                        BlockPos p = BlockPos.m_274561_(x + dx, y + dy, z + dz);
                        BlockState s = m_8055_(p);
                        if (!s.m_60795_() && !s.m_60713_(Blocks.f_50752_) && s.m_60819_().m_76178_()) {
                            m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                            explosion.destroyed++;
                        }
                    }
                }
            }
        }
        return explosion;
    }

    /** blockUpdated: neighbours would react; nothing here reacts to them */
    public void m_6289_(BlockPos pos, Block block) {
    }

    /** sendBlockUpdated: the client reads the same blocks, so there is nothing to send */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** scheduleTick for a fluid: no fluid flows here, the tick is kept as scheduled */
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
    }

    /** getMapData: maps live in the overworld's storage */
    public net.minecraft.world.level.saveddata.maps.MapItemSavedData m_7489_(String id) {
        return m_7654_().m_129783_().m_8895_().m_164858_(t -> null, id);
    }

    /** damageSources */
    public DamageSources m_269111_() {
        return DamageSources.INSTANCE;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return RegistryAccess.INSTANCE;
    }

    /** getLightEngine */
    public LevelLightEngine m_5518_() {
        return lightEngine;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}
