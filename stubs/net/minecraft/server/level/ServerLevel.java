// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (the game is not served here): a server dimension of
// flat chunks (bedrock at -64, stone to 59, dirt 60..62, grass at 63), loaded around its players and kept in memory,
// with its players, entities, weather, forced chunks and saved data. Changed chunks are written to
// <dimension folder>/chunks on save and read back on the next start.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.ticks.LevelTicks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ChunkWatchEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final long seed;
    private final Map<Long, LevelChunk> allChunks = new HashMap<>();
    private final Map<Long, LevelChunk> loaded = new LinkedHashMap<>();
    private final Set<Long> forced = new HashSet<>();
    private final Map<ServerPlayer, Set<Long>> watched = new HashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final Path chunkFolder;
    private final LevelTicks<BlockState> blockTicks = new LevelTicks<>();
    public int clearWeatherTime;
    public int rainTime;
    public boolean raining;
    public boolean thundering;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, Path dimensionFolder, long gameTime) {
        super(dimension, false, seed);
        this.server = server;
        this.seed = seed;
        this.gameTime = gameTime;
        this.chunkSource = new ServerChunkCache(this);
        this.dataStorage = new DimensionDataStorage(dimensionFolder.resolve("data"));
        this.chunkFolder = dimensionFolder.resolve("chunks");
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /** getSeed */
    public long m_7328_() {
        return seed;
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** getGameRules */
    public GameRules m_46469_() {
        return server.m_129900_();
    }

    /** getBlockTicks */
    public LevelTicks<BlockState> m_183324_() {
        return blockTicks;
    }

    /** getSharedSpawnPos */
    public BlockPos m_220360_() {
        // Always the fixed point 0, 64, 0; the game reads the shared spawn from the level's saved
        // data.
        return new BlockPos(0, 64, 0);
    }

    /** setWeatherParameters */
    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // Kept only in these fields, so save never writes them; the game stores weather in the
        // saved level data.
        this.clearWeatherTime = clearTime;
        this.rainTime = weatherTime;
        this.raining = raining;
        this.thundering = thundering;
    }

    /** setChunkForced */
    public boolean m_8602_(int chunkX, int chunkZ, boolean add) {
        // Forced chunks live only in this set and are not saved, while the game keeps them in
        // saved data.
        boolean changed = add ? forced.add(ChunkPos.m_45589_(chunkX, chunkZ)) : forced.remove(ChunkPos.m_45589_(chunkX, chunkZ));
        if (add) m_6325_(chunkX, chunkZ);
        return changed;
    }

    /** sendParticles to one player */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean longDistance, double x, double y,
                                                        double z, int count, double xDist, double yDist, double zDist, double speed) {
        // Always sends and returns true; the game returns false and sends nothing when the player
        // is in another level or too far from the position.
        player.f_8906_.m_9829_(new ClientboundLevelParticlesPacket(particle, longDistance, x, y, z, (float) xDist, (float) yDist,
                (float) zDist, (float) speed, count));
        return true;
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return loaded.containsKey(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    @Override
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        long key = ChunkPos.m_45589_(chunkX, chunkZ);
        LevelChunk chunk = loaded.get(key);
        if (chunk != null) {
            return chunk;
        }
        chunk = allChunks.get(key);
        if (chunk == null) {
            chunk = readChunk(new ChunkPos(chunkX, chunkZ));
        }
        boolean fresh = chunk == null;
        if (fresh) {
            chunk = generate(new ChunkPos(chunkX, chunkZ));
        }
        allChunks.put(key, chunk);
        loaded.put(key, chunk);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, fresh));
        return chunk;
    }

    private Path chunkFile(ChunkPos pos) {
        return chunkFolder.resolve("c." + pos.f_45578_ + "." + pos.f_45579_ + ".dat");
    }

    /** Writes each changed or inhabited chunk: its inhabited time, a palette of block states and each block's index. */
    public void saveChunks() {
        for (LevelChunk chunk : allChunks.values()) {
            if (!chunk.m_6344_() && chunk.m_6319_() == 0) continue;
            List<BlockState> palette = new ArrayList<>();
            Map<BlockState, Integer> index = new HashMap<>();
            try {
                Files.createDirectories(chunkFolder);
                // Uses one gzip file per chunk in this stub's own layout, not the game's region
                // files.
                try (DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(chunkFile(chunk.m_7697_())))))) {
                    out.writeLong(chunk.m_6319_());
                    short[] ids = new short[ChunkAccess.SECTIONS * 4096];
                    for (int i = 0; i < ids.length; i++) {
                        BlockState state = chunk.m_183278_(i >> 12).m_62982_(i & 15, (i >> 8) & 15, (i >> 4) & 15);
                        ids[i] = (short) (int) index.computeIfAbsent(state, st -> { palette.add(st); return palette.size() - 1; });
                    }
                    out.writeShort(palette.size());
                    for (BlockState state : palette) {
                        out.writeUTF(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
                        out.writeByte(state.values().size());
                        for (Map.Entry<Property<?>, Comparable<?>> e : state.values().entrySet()) {
                            out.writeUTF(e.getKey().m_61708_());
                            out.writeUTF(e.getValue().toString());
                        }
                    }
                    for (short id : ids) out.writeShort(id);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            chunk.m_8092_(false);
        }
    }

    private LevelChunk readChunk(ChunkPos pos) {
        Path file = chunkFile(pos);
        if (!Files.exists(file)) return null;
        LevelChunk chunk = generate(pos);
        try (DataInputStream in = new DataInputStream(new java.io.BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
            chunk.m_187632_(in.readLong());
            BlockState[] palette = new BlockState[in.readShort()];
            for (int p = 0; p < palette.length; p++) {
                BlockState state = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(in.readUTF())).m_49966_();
                for (int n = in.readByte(); n > 0; n--) {
                    String name = in.readUTF(), value = in.readUTF();
                    for (Property<?> property : state.values().keySet()) {
                        if (property.m_61708_().equals(name)) state = withValue(state, property, value);
                    }
                }
                palette[p] = state;
            }
            for (int i = 0; i < ChunkAccess.SECTIONS * 4096; i++) {
                chunk.m_183278_(i >> 12).m_62991_(i & 15, (i >> 8) & 15, (i >> 4) & 15, palette[in.readShort()], false);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        chunk.m_8092_(false);
        return chunk;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        for (T v : property.m_6908_()) {
            if (v.toString().equals(value)) return state.m_61124_(property, v);
        }
        return state;
    }

    public List<LevelChunk> loadedChunks() {
        return new ArrayList<>(loaded.values());
    }

    /**
     * Every dimension gets the same flat plains terrain whatever the seed, unlike the game's
     * per-dimension generators.
     */
    private LevelChunk generate(ChunkPos pos) {
        Registry<Biome> biomes = RegistryAccess.INSTANCE.m_175515_(Registries.f_256952_);
        Holder<Biome> plains = biomes.m_203636_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains"))).orElseThrow();
        LevelChunkSection[] sections = new LevelChunkSection[ChunkAccess.SECTIONS];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new LevelChunkSection(new PalettedContainer<>(biomes.m_206115_(), plains, PalettedContainer.Strategy.f_188138_));
        }
        LevelChunk chunk = new LevelChunk(this, pos, sections);
        for (int y = m_141937_(); y <= 63; y++) {
            BlockState state = y == m_141937_() ? Blocks.f_50752_.m_49966_() : y <= 59 ? Blocks.f_50069_.m_49966_()
                    : y <= 62 ? Blocks.f_50493_.m_49966_() : Blocks.f_50440_.m_49966_();
            LevelChunkSection section = sections[chunk.m_151564_(y)];
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    section.m_62991_(x, y & 15, z, state, false);
                }
            }
        }
        chunk.m_8092_(false);
        return chunk;
    }

    public void addPlayer(ServerPlayer player) {
        // No EntityJoinLevelEvent is posted here, unlike the game, which lets Forge listeners
        // cancel the join.
        players.add(player);
        entities.add(player);
        updateChunks();
    }

    public void removePlayer(ServerPlayer player) {
        players.remove(player);
        entities.remove(player);
        watched.remove(player);
        updateChunks();
    }

    /** Loads the chunks within view distance of each player and the forced ones, unloads the rest, and sends new ones to players. */
    public void updateChunks() {
        int view = server.m_6846_().m_11312_();
        Set<Long> wanted = new HashSet<>(forced);
        for (ServerPlayer player : players) {
            ChunkPos centre = player.m_146902_();
            Set<Long> seen = watched.computeIfAbsent(player, p -> new HashSet<>());
            Set<Long> inView = new HashSet<>();
            for (int dx = -view; dx <= view; dx++) {
                for (int dz = -view; dz <= view; dz++) {
                    long key = ChunkPos.m_45589_(centre.f_45578_ + dx, centre.f_45579_ + dz);
                    inView.add(key);
                    wanted.add(key);
                    LevelChunk chunk = m_6325_(centre.f_45578_ + dx, centre.f_45579_ + dz);
                    if (seen.add(key)) {
                        MinecraftForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(chunk, this));
                    }
                }
            }
            // Chunks leaving view are dropped without the ChunkWatchEvent.UnWatch that the game
            // posts.
            seen.retainAll(inView);
        }
        for (Long key : new ArrayList<>(loaded.keySet())) {
            if (!wanted.contains(key)) {
                // Unloaded at once and not saved; the game saves a changed chunk as it unloads it.
                LevelChunk chunk = loaded.remove(key);
                MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
            }
        }
    }

    /** One game tick: time, chunk loading, inhabited time near players, entities. */
    public void tick() {
        // Unlike the game, no weather, random ticks or scheduled block ticks run, and the block
        // tick list is never drained.
        gameTime++;
        updateChunks();
        for (ServerPlayer player : players) {
            ChunkPos centre = player.m_146902_();
            for (int dx = -8; dx <= 8; dx++) {
                for (int dz = -8; dz <= 8; dz++) {
                    LevelChunk chunk = loaded.get(ChunkPos.m_45589_(centre.f_45578_ + dx, centre.f_45579_ + dz));
                    if (chunk != null) chunk.m_187632_(1);
                }
            }
        }
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.m_213877_()) entity.m_8119_();
        }
        entities.removeIf(Entity::m_213877_);
    }

    /** Unloads every chunk, as on stop. */
    public void unloadAll() {
        for (LevelChunk chunk : new ArrayList<>(loaded.values())) {
            loaded.remove(ChunkPos.m_45589_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_));
            MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk, this));
        }
    }
}
