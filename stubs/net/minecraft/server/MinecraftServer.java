// Stand-in for Minecraft's net.minecraft.server.MinecraftServer (the game is not served here): the overworld, nether
// and end of one world folder, its players, game rules and tick; the seed and game time live in level.dat, and the
// view distance in server.properties beside the world folder, as in the game's server folder.
package net.minecraft.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameRules gameRules = new GameRules();
    private long seed = 20231;
    private long gameTime;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        playerList = new PlayerList(viewDistance(worldDir.toAbsolutePath().resolveSibling("server.properties")));
        Path levelDat = worldDir.resolve("level.dat");
        if (Files.exists(levelDat)) {
            try (DataInputStream in = new DataInputStream(Files.newInputStream(levelDat))) {
                CompoundTag tag = CompoundTag.read(in);
                seed = tag.m_128454_("seed");
                gameTime = tag.m_128454_("time");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** view-distance, 10 by default as in the game. */
    private static int viewDistance(Path serverProperties) {
        Properties properties = new Properties();
        if (Files.exists(serverProperties)) {
            try (var in = Files.newBufferedReader(serverProperties)) {
                properties.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return Integer.parseInt(properties.getProperty("view-distance", "10").trim());
    }

    /** Creates the three levels; their folders follow the game's layout. */
    public void createLevels() {
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, seed, worldDir, gameTime));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, seed, worldDir.resolve("DIM-1"), gameTime));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, seed, worldDir.resolve("DIM1"), gameTime));
    }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getGameRules */
    public GameRules m_129900_() {
        return gameRules;
    }

    /** isDedicatedServer */
    public boolean m_6982_() {
        return false;
    }

    /** One server tick: each level's tick between its START and END tick events. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, TickEvent.Phase.END, level));
        }
        gameTime++;
    }

    /** Writes level.dat and each level's dirty saved data. */
    public void saveAll() {
        try {
            Files.createDirectories(worldDir);
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("seed", seed);
            tag.m_128356_("time", gameTime);
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(worldDir.resolve("level.dat")))) {
                tag.write(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ServerLevel level : levels.values()) {
            level.m_8895_().m_78151_();
            level.saveChunks();
        }
    }
}
